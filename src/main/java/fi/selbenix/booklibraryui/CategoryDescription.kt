package fi.selbenix.booklibraryui

/**
 * One row of the category list: the title shown, the book list it stands for and the composition
 * opened when it is selected. The composition name also identifies the category's icon.
 */
data class CategoryDescription(
    val title: String,
    val bookListName: String,
    val compositionName: String,
) {
    val iconIdentifier: String
        get() = compositionName
}
