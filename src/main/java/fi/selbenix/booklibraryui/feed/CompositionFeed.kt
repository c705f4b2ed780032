/*
 * Serializable wrapper whose only field, data, holds a CompositionModel.
 */
package fi.selbenix.booklibraryui.feed

import kotlinx.serialization.Serializable

@Serializable
data class CompositionFeed(
    val data: CompositionModel,
)
