package fi.selbenix.common.appconfig

import fi.selbenix.common.OptionalUrlSerializer
import fi.selbenix.common.analytics.http.HttpAnalyticsConfiguration
import java.net.URL
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The appconfig's digital editions settings.
 */
@Serializable
data class EditionsConfig(
    @SerialName("richie_app_id") override val richieAppId: String?,
    @SerialName("editions_issue_list_url_template") val editionsIssueListUrlTemplate: String? = null,
    @SerialName("editions_orgs") val editionsOrgs: List<String>? = null,
    @SerialName("editions_issue_metadata_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val editionsIssueMetadataUrl: URL? = null,
    @SerialName("epaper_ad_placement_mode") val epaperAdPlacementMode: String? = null,
    @SerialName("enable_crosswords") val enableCrosswords: Boolean? = null,
    @SerialName("analytics_configuration") val analyticsConfig: HttpAnalyticsConfiguration? = null,
    @SerialName("analytics_include_pageview_duration") val analyticsIncludePageviewDuration: Boolean? = null,
) : SdkConfig
