package fi.selbenix.common.analytics.http

import fi.selbenix.common.AnySerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Where and how analytics events are sent: the URL and body are Mustache templates over each
 * event's context (event name, attributes, session, fixed parameters and bound parameters). With
 * no body template the context itself goes as a JSON object.
 */
@Serializable
data class HttpAnalyticsConfiguration(
    @SerialName("url") val url: String,
    @SerialName("method") val method: String = "POST",
    @SerialName("body") val body: String? = null,
    @SerialName("parameters") val parameters: Map<String, @Serializable(with = AnySerializer::class) Any> = emptyMap(),
    @SerialName("bound_parameters")
    val boundParameters: List<@Serializable(with = BoundParameterSerializer::class) BoundParameter> = emptyList(),
)
