/*
 * Pairs an optional ebook position with an optional audio position.
 */
package fi.selbenix.booklibraryui.position

data class Position(val epub: EpubPosition? = null, val audio: AudioPosition? = null)
{
}
