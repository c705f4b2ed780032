/*
 * Lists the audio formats; their declaration order fixes the indices that AudioAsset decodes.
 */
package fi.selbenix.booklibraryui.feed

public enum class AudioFormat {
    DASH,
    MP3
}
