package fi.selbenix.booklibraryui

/**
 * Denotes the type of the book. It doesn't necessarily reflect the type of the content. Rather, it
 * describes how the book should be presented to the user.
 */
enum class BookType {
    /** Should be treated as either full-text EPUB document or PDF file if the original file was PDF and
     * should be presented in the E-book viewer.
     */
    EPUB,

    /** Should be treated as an audiobook. */
    AUDIOBOOK,

    /** Should be treated as a meta book referencing multiple editions of a content item. Such meta books
     * should be presented as a list of links to particular editions (EPUB, specific audiobook format, etc.).
     */
    EDITION
}
