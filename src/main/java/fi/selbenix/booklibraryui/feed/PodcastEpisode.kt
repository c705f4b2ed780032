/*
 * Holds one podcast episode decoded with kotlinx.serialization, mapping snake_case JSON keys to
 * properties and parsing GUIDs, URLs and dates through custom serializers. It implements Metadata
 * by returning fixed flags for podcast audio and deriving cover size, author and free availability
 * from the decoded fields. Nested types describe availability windows and analytics data.
 */
package fi.selbenix.booklibraryui.feed

import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.DateSerializer
import fi.selbenix.common.Guid
import fi.selbenix.common.GuidSerializer
import fi.selbenix.common.OptionalUrlSerializer
import java.net.URL
import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PodcastEpisode(
    @Serializable(with = GuidSerializer::class)
    override val guid: Guid,

    override val title: String,

    @SerialName("series_title") val seriesTitle: String?,

    @SerialName("series_guid")
    @Serializable(with = GuidSerializer::class)
    val seriesGuid: Guid,

    @SerialName("author") val author: String?,

    override val description: String?,

    @SerialName("cover_url")
    @Serializable(with = OptionalUrlSerializer::class)
    override val coverUrl: URL?,

    @SerialName("cover_width") private val _coverWidth: Int?,
    @SerialName("cover_height") private val _coverHeight: Int?,

    @SerialName("audio_url")
    @Serializable(with = OptionalUrlSerializer::class)
    val audioUrl: URL?,

    @SerialName("last_modified")
    @Serializable(with = DateSerializer::class)
    val lastModifiedDate: Date?,

    @SerialName("publication_date")
    @Serializable(with = DateSerializer::class)
    override val publicationDate: Date?,

    @SerialName("audio_duration")
    override val audioDuration: Int?,

    @SerialName("audio_length") val audioLength: Long?,

    @SerialName("audio_pkgs") val packages: Packages?,

    @SerialName("availability_periods") val availabilityPeriods: List<AvailabilityPeriod>?,

    @SerialName("analytics_data") val analyticsData: AnalyticsData?,
) : Metadata {

    /**
     * A missing cover_width becomes 0, so Metadata callers always get an Int.
     */
    override val coverWidth: Int
        get() = _coverWidth ?: 0

    /**
     * A missing cover_height likewise reads as 0.
     */
    override val coverHeight: Int
        get() = _coverHeight ?: 0

    override val authorOrArtist: String?
        get() = author

    override val isPodcast: Boolean
        get() = true

    override val hasAudio: Boolean
        get() = true

    override val hasAudiobook: Boolean
        get() = false

    override val hasEpub: Boolean
        get() = false

    override val hasEdition: Boolean
        get() = false

    /**
     * False when audio_pkgs was absent or its asset is null.
     */
    val hasAudioPackages: Boolean
        get() = packages?.asset != null

    override val isMusic: Boolean
        get() = false

    override val kind: MediaKind
        get() = MediaKind.PODCAST

    /**
     * Returns false when there are no periods or none contains the current time. Otherwise the
     * first matching period in list order decides, so overlapping periods resolve by position.
     * Both bounds are exclusive: a period ending exactly now does not match.
     */
    override val isFreelyAvailable: Boolean get() {
        val periods = availabilityPeriods ?: return false
        val now = Date()
        val currentPeriod = periods.firstOrNull { now.after(it.startDate) && now.before(it.endDate) }
        if (currentPeriod == null) return false
        return currentPeriod.type == AvailabilityPeriod.Type.FREE
    }

    /**
     * Start and end dates are non-null without defaults, so a period lacking either key fails
     * decoding.
     */
    @Serializable
    data class AvailabilityPeriod(val type: Type, @SerialName("start_date") @Serializable(with = DateSerializer::class) val startDate: Date, @SerialName("end_date") @Serializable(with = DateSerializer::class) val endDate: Date) : java.io.Serializable {
        @Serializable
        enum class Type {
            /**
             * Types decode only from lowercase "free" and "paid"; any other string fails decoding.
             */
            @SerialName("free")
            FREE,

            @SerialName("paid")
            PAID,
        }
    }

    @Serializable
    data class AnalyticsData(@SerialName("rss_guid") val rssGuid: String?) : java.io.Serializable
}
