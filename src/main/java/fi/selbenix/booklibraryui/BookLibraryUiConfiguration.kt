package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.controllers.Filter
import fi.selbenix.common.IntSize

/**
 * Allows you to modify the behavior of the book library UI.
 *
 * @param topLevelTitle The title of the top level view.
 * @param libraryFilters The library filters.
 * @param showBlurredDetailBackground Whether or not to show a blurred version of the book's cover as background in the detail view.
 * @param defaultCoverSize The default cover size.
 */
data class BookLibraryUiConfiguration(
        val topLevelTitle: String? = null,
        val libraryFilters: List<Filter>? = null,
        val showBlurredDetailBackground: Boolean? = null,
        val defaultCoverSize: IntSize? = null,
)
