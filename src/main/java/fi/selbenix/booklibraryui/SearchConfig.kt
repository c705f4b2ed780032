/*
 * Holds search endpoint settings that Gson maps from snake_case JSON keys; the podcast-audiobook
 * filter flag may be absent and is read through a property that turns null into false.
 */
package fi.selbenix.booklibraryui

import com.google.gson.annotations.SerializedName
import java.net.URL

data class SearchConfig(
    @SerializedName("url")
    val url: URL,
    @SerializedName("search_term_parameter")
    val searchTermParameter: String,
    @SerializedName("filter_parameter")
    val filterParameter: String,
    @SerializedName("minimum_query_length")
    val minimumQueryLength: Int,
    @SerializedName("default_parameters")
    val defaultParameters: Map<String, String>,
    @SerializedName("filter_podcast_audiobooks")
    private val _filterPodcastAudiobooks: Boolean?) {

    val filterPodcastAudiobooks: Boolean
        get() = _filterPodcastAudiobooks ?: false
}
