/*
 * Kinds of audio content: book, music or podcast.
 */
package fi.selbenix.booklibraryui.audiobooks

enum class Kind {
    BOOK, MUSIC, PODCAST
}
