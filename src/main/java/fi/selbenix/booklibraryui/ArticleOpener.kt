package fi.selbenix.booklibraryui

/**
 * Host hook that opens the article (for example a review) linked to a book.
 */
interface ArticleOpener {
    fun openArticle(articleId: String?)
}
