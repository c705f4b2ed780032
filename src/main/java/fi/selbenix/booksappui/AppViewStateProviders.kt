package fi.selbenix.booksappui

import fi.selbenix.booklibraryui.FeaturedHeaderViewUpdater
import fi.selbenix.booklibraryui.controllers.Filter

/**
 * Gather providers for book library app view state.
 *
 * This class is essentially just a bag of providers for the view state we use for the entire app.
 * */
data class AppViewStateProviders(
  val featuredHeaderViewUpdater: FeaturedHeaderViewUpdater? = null,
  val filters: List<Filter> = listOf(
    Filter.ALL,
    Filter.CURRENTLY_READING,
    Filter.DOWNLOADED
  ),
)
