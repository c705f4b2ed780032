package fi.selbenix.booklibraryui.model

/**
 * The host's reading list: the library reads the list from it and reports each change back.
 */
interface ReadingListHost {
    data class EmptyListPlaceholderStrings(val description: String?, val buttonTitle: String?)

    fun readingList(): ReadingList?

    fun onDidUpdateReadingList(list: ReadingList, previousList: ReadingList?)

    fun emptyListPlaceholder(): EmptyListPlaceholderStrings?

    fun onEmptyListPlaceholderButtonClicked()
}
