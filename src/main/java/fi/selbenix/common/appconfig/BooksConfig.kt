/*
 * Describes the app's remote configuration as a kotlinx.serialization data class whose fields take
 * their JSON keys from the SerialName annotations. URL fields are decoded through UrlSerializer
 * or, for nullable ones, OptionalUrlSerializer, while nested values such as the alert, push
 * notification and analytics settings use their own types' serializers. Three raw values are kept
 * private and reached only through derived read-only properties. The class also supplies
 * richieAppId to the SdkConfig interface it implements.
 */
package fi.selbenix.common.appconfig

import fi.selbenix.common.OptionalUrlSerializer
import fi.selbenix.common.UrlSerializer
import fi.selbenix.common.analytics.http.HttpAnalyticsConfiguration
import fi.selbenix.common.notifications.PushNotificationsConfiguration
import java.net.URL
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No constructor parameter has a default value, so under kotlinx.serialization's rules every key
 * must be present in the input unless the Json instance is set to treat missing nullable keys as
 * null. appContentUrl, appContentCompositions and bookPrefixUrl are non-null, so a null or absent
 * value for any of them makes decoding fail. Because this is a data class, equals, hashCode,
 * toString and copy also cover the private parameters.
 */
@Serializable
data class BooksConfig(
    @SerialName("richie_app_id") override val richieAppId: String?,
    @SerialName("app_content_url")
    @Serializable(with = UrlSerializer::class)
    val appContentUrl: URL,
    @SerialName("app_content_slim_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val appContentSlimUrl: URL?,
    @SerialName("app_content_compositions")
    val appContentCompositions: List<String>,
    @SerialName("book_prefix_url")
    @Serializable(with = UrlSerializer::class)
    val bookPrefixUrl: URL,
    @SerialName("book_access_prefix_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val bookAccessPrefixUrl: URL?,
    @SerialName("album_prefix_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val albumPrefixUrl: URL?,
    @SerialName("album_access_prefix_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val albumAccessPrefixUrl: URL?,
    @SerialName("playlist_prefix_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val playlistPrefixUrl: URL?,
    @SerialName("podcast_prefix_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val podcastPrefixUrl: URL?,
    @SerialName("alert")
    val alert: AlertDescription?,
    @SerialName("ratings_prefix_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val ratingsPrefixUrl: URL?,
    @SerialName("reading_list_sync_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val readingListSyncUrl: URL?,
    @SerialName("reading_position_sync_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val readingPositionSyncUrl: URL?,
    @SerialName("read_books_list_sync_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val readBooksListSyncUrl: URL?,
    @SerialName("customer_recommendations_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val customerRecommendationUrl: URL?,
    @SerialName("product_recommendations_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val productRecommendationUrl: URL?,
    @SerialName("playlists_sync_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val playlistsSyncUrl: URL?,
    @SerialName("track_metadata_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val trackMetadataUrl: URL?,
    @SerialName("composition_prefix_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val compositionPrefixUrl: URL?,
    @SerialName("push_notifications_configuration")
    val pushNotificationConfig: PushNotificationsConfiguration?,
    @SerialName("entitlements_worker_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val entitlementsWorkerUrl: URL?,
    @SerialName("privacy_policy_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val privacyPolicyUrl: URL?,
    @SerialName("terms_of_use_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val termsOfUseUrl: URL?,
    @SerialName("feedback_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val feedbackUrl: URL?,
    @SerialName("web_forgot_password_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val forgotPasswordUrl: URL?,
    @SerialName("manage_account_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val manageAccountUrl: URL?,
    @SerialName("faq_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val faqUrl: URL?,
    @SerialName("emailverify_prefix_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val emailverifyPrefixUrl: URL?,
    @SerialName("access_token_verify_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val accessTokenVerifyUrl: URL?,
    @SerialName("contact_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val contactUrl: URL?,
    @SerialName("analytics_configuration")
    val analyticsConfig: HttpAnalyticsConfiguration?,
    @SerialName("remote_reporting")
    val remoteReporting: Collection<RemoteReporting>?,
    @SerialName("editions_issue_list_url_template")
    private val editionsIssueListUrlTemplate: String?,
    @SerialName("editions_orgs")
    private val editionsOrgs: List<String>?,
    @SerialName("send_audio_billing_events")
    private val _sendAudioBillingEvents: Boolean?,
) : SdkConfig {
    // Recomputed on each access and checks only for null, not content: an empty editions_orgs list
    // together with any template string still gives true, while a template with a null or missing
    // orgs list gives false.
    val hasRequiredEditionsProperties: Boolean
        get() = (editionsIssueListUrlTemplate != null) && (editionsOrgs != null)

    // A null or missing send_audio_billing_events counts as false, so only an explicit true turns
    // this on: null gives false, false gives false, and true gives true.
    val sendAudioBillingEvents: Boolean
        get() = _sendAudioBillingEvents ?: false
}
