/*
 * Holds one member of a feed composition, readable from JSON by both Gson and
 * kotlinx.serialization under the same snake_case keys. Every field is optional and defaults to
 * null, so a member carries only the keys present in its JSON. The raw style string becomes an
 * enum when first read. The recommendation accessors choose between the customer and product
 * sources and prefer the customer one.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import fi.selbenix.common.Guid
import fi.selbenix.common.GuidSerializer
import fi.selbenix.common.OptionalUrlSerializer
import java.net.URL
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property carries matching Gson and kotlinx name annotations. URL, Guid and recommendation
 * fields use custom serializers, and the two recommendation fields also use a Gson adapter. A new
 * field therefore needs annotations for both libraries to decode the same way in each.
 */
@Serializable
data class CompositionMember(
    @SerializedName("title") @SerialName("title") val title: String? = null,
    @SerializedName("description") @SerialName("description") val description: String? = null,
    @SerializedName("image_url") @SerialName("image_url") @Serializable(OptionalUrlSerializer::class) val imageUrl: URL? = null,
    @SerializedName("color") @SerialName("color") val color: String? = null,
    @SerializedName("text_color") @SerialName("text_color") val textColor: String? = null,
    @SerializedName("dark_mode_color") @SerialName("dark_mode_color") val darkModeColor: String? = null,
    @SerializedName("dark_mode_text_color") @SerialName("dark_mode_text_color") val darkModeTextColor: String? = null,
    @SerializedName("book_list_name") @SerialName("book_list_name") val bookListName: String? = null,
    @SerializedName("book_id") @SerialName("book_id") @Serializable(GuidSerializer::class) val bookId: Guid? = null,
    @SerializedName("link_icon") @SerialName("link_icon") val linkIcon: String? = null,
    @SerializedName("style") @SerialName("style") private val _style: String? = null,
    @SerializedName("podcast_series_id") @SerialName("podcast_series_id") @Serializable(GuidSerializer::class) val podcastId: Guid? = null,
    @SerializedName("customer_recommendations") @SerialName("customer_recommendations") @JsonAdapter(RecommendationsDeserializer::class) @Serializable(RecommendationsSerializer::class) val customerRecommendations: RecommendationsRequests? = null,
    @SerializedName("product_recommendations") @SerialName("product_recommendations") @JsonAdapter(RecommendationsDeserializer::class) @Serializable(RecommendationsSerializer::class) val productRecommendations: RecommendationsRequests? = null,
    @SerializedName("playlist_id") @SerialName("playlist_id") @Serializable(GuidSerializer::class) val playlistId: Guid? = null,
    @SerializedName("link_url") @SerialName("link_url") val linkUrl: String? = null,
    @SerializedName("link_text") @SerialName("link_text") val linkText: String? = null,
    @SerializedName("group_title") @SerialName("group_title") val groupTitle: String? = null,
) : java.io.Serializable {
    // Only these three values are recognised from the style key, and any other string leads to a
    // null style instead of a decoding error.
    enum class Style { HORIZONTAL, LINK, INLINE }

    // This value is computed from _style on first access and then cached for later reads.
    val style: Style? by lazy {
        // Matching is exact and case-sensitive, so "inline" gives INLINE, while "Inline", an
        // unknown word or a missing key gives null.
        when (_style) {
            "inline" -> Style.INLINE
            "link" -> Style.LINK
            "horizontal" -> Style.HORIZONTAL
            else -> null
        }
    }

    /**
     * A shorthand to avoid checks on the different kinds of where the recommendations may be coming
     * from.
     */
    val hasRecommendations: Boolean
        get() = customerRecommendations != null || productRecommendations != null

    /**
     * The customer recommendations if present, otherwise the product recommendations.
     */
    val recommendations: RecommendationsRequests?
        get() = customerRecommendations ?: productRecommendations
}
