/*
 * Picks one or two detail entries per row in populateDetails.
 */
package fi.selbenix.booklibraryui.fragments.details

internal enum class DetailListMode {
    SINGLE,
    DOUBLE
}
