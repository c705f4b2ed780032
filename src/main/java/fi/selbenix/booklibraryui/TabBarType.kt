/*
 * Enumerates the two tab bar placements, top and bottom.
 */
package fi.selbenix.booklibraryui

enum class TabBarType {
    TOP,
    BOTTOM
}
