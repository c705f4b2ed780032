/*
 * Serializable named group of CompositionMember entries, read and written with
 * kotlinx.serialization.
 */
package fi.selbenix.booklibraryui.feed

import kotlinx.serialization.Serializable

@Serializable
data class CompositionDescription(
    val name: String,
    val members: List<CompositionMember>,
)
