package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.library.Book

/**
 * Default used when the host gives no BookOpening: the current policy is kept unchanged.
 */
class BookOpeningImpl : BookOpening {
    override fun onWillOpenBook(book: Book, currentPolicy: BookOpeningPolicy, callback: (BookOpeningPolicy) -> Unit) {
        callback(currentPolicy)
    }

    override fun onDidOpenBook(book: Book, mediaType: BookType) {
    }
}
