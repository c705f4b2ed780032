/*
 * Three display states: showing content, loading, or an error.
 */
package fi.selbenix.booklibraryui.feed

internal enum class ViewState {
    CONTENT, LOADING, ERROR
}
