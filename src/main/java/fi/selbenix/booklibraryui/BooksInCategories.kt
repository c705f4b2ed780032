/*
 * Read-only lookup over categories grouped by name, where missing groups or categories yield null
 * or an empty list.
 */
package fi.selbenix.booklibraryui

data class BooksInCategories(private val books: Map<String, Map<String, CategoryDescription>>) {
    companion object {
        fun empty() = BooksInCategories(emptyMap())
    }

    val groups: Collection<String> = books.keys

    /**
     * The keys are non-null strings, so a null group finds nothing and returns null.
     */
    fun category(group: String?, categoryName: String): CategoryDescription? = books[group]?.get(categoryName)

    fun categories(group: String?): List<CategoryDescription> = books[group]?.values.orEmpty().toList()
}
