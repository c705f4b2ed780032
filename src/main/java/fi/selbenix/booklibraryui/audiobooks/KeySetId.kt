/*
 * Key set ID bytes tagged with the Source they were derived from.
 */
package fi.selbenix.booklibraryui.audiobooks

class KeySetId(
    val bytes: ByteArray,
    val source: Source,
) {
    enum class Source {
        TRACK,
        KEY_ID,
    }
}
