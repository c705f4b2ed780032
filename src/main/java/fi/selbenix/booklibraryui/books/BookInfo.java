package fi.selbenix.booklibraryui.books;

/**
 * What the renderer returns for a book it could open (see ReadingContext.getBookInfo); a null
 * result means it could not.
 */
class BookInfo {
    BookInfo() {
    }
}
