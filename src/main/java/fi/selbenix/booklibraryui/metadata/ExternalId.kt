/*
 * Serializable pair of an identifier type and its value, read from snake_case JSON keys.
 */
package fi.selbenix.booklibraryui.metadata

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ExternalId(
    @SerialName("identifier_type")
    val identifierType: String,
    @SerialName("identifier")
    val identifier: String
) : java.io.Serializable
