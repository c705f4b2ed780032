/*
 * Pairs a recommendation title with the metadata entries grouped under it.
 */
package fi.selbenix.booklibraryui.viewmodel

import fi.selbenix.booklibraryui.metadata.Metadata

data class RecommendationsWithMetadata(
    val title: String,
    val items: List<Metadata>,
)
