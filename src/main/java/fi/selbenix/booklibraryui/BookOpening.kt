package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.library.Book

/**
 * Host hooks around opening content: the host may change the opening policy before a book opens
 * and is told which format was opened.
 */
interface BookOpening {
    fun onWillOpenBook(book: Book, currentPolicy: BookOpeningPolicy, callback: (BookOpeningPolicy) -> Unit)
    fun onDidOpenBook(book: Book, mediaType: BookType)
}
