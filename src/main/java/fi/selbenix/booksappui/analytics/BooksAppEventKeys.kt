/*
 * Holds a string constant used as an analytics event key.
 */
package fi.selbenix.booksappui.analytics

public object BooksAppEventKeys {
    public const val EVENT_TEST_WITHOUT_LOGIN: String = "Login: tapped skip button"
}
