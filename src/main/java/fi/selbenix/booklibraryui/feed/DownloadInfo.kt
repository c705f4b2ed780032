/*
 * Holds the metadata for one downloadable item, read from JSON through Gson field names, and
 * builds the same shape from a podcast episode or series. A podcast factory returns null after
 * logging an error when a required URL is missing. When the podcast source has no audio packages
 * of its own, it is given a single MP3 asset that points at the episode's audio URL.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.Log
import java.net.URL

data class DownloadInfo(
    @SerializedName("url")
    val epubUrl: URL?,
    @SerializedName("cover_url")
    val coverUrl: URL,
    @SerializedName("audio_cover_url")
    private val _audioCoverUrl: URL?,
    @SerializedName("author")
    val author: String?,
    @SerializedName("artist")
    val artist: String?,
    @SerializedName("title")
    val title: String,
    @SerializedName("version")
    val version: Int,
    @SerializedName("key")
    val key: String?,
    @SerializedName("iv")
    val iv: String?,
    @SerializedName("audio")
    override val audio: AudioItems?,
    @SerializedName("kind")
    override val kindString: String?
) : AudioInfo {
    /**
     * When audio_cover_url is absent, the audio cover falls back to the regular cover, so callers
     * always get a non-null URL.
     */
    val audioCoverUrl: URL get() = _audioCoverUrl ?: coverUrl

    companion object {
        /**
         * Needs both the audio and cover URLs and returns null if either is missing; the result
         * holds exactly one audio item.
         */
        fun fromPodcastEpisode(podcastEpisode: PodcastEpisode): DownloadInfo? {
            val audioUrl = podcastEpisode.audioUrl ?: run { Log.error { "Missing audio URL" }; return null }
            val coverUrl = podcastEpisode.coverUrl ?: run { Log.error { "Missing cover URL" }; return null }
            // The audio cover, key and iv are left null, so audioCoverUrl resolves to coverUrl.
            val audioCoverUrl = null
            val authorOrArtist = podcastEpisode.author
            val key = null
            val iv = null
            val title = podcastEpisode.title

            // The episode's own packages are used only when hasAudioPackages is true. Otherwise a
            // fallback asset is built, with duration 0.0 and byte length 0 when those are unknown.
            // The format is stored as MP3's index in AudioFormat.entries, not as the enum itself.
            val audioItems = AudioItems(
                listOf(
                    AudioItem(
                        title = podcastEpisode.title,
                        artist = podcastEpisode.author,
                        length = podcastEpisode.audioLength,
                        duration = podcastEpisode.audioDuration,
                        guid = podcastEpisode.guid,
                        composedBy = null,
                        lyricsBy = null,
                        arrangedBy = null,
                        packages = podcastEpisode.packages.takeIf { podcastEpisode.hasAudioPackages } ?: Packages(
                            null,
                            AudioAsset(
                                assetId = null,
                                keyIds = null,
                                url = audioUrl,
                                _duration = podcastEpisode.audioDuration?.toDouble() ?: 0.0,
                                byteLength = podcastEpisode.audioLength ?: 0L,
                                _audioFormat = AudioFormat.entries.indexOf(AudioFormat.MP3)
                            )
                        )
                    )
                )
            )

            // The arguments are positional. epubUrl and artist are null, version is fixed at 1,
            // and kind comes from stringValue, so PODCAST gives "podcast_episode".
            return DownloadInfo(
                null,
                coverUrl,
                audioCoverUrl,
                authorOrArtist,
                null,
                title,
                1,
                key,
                iv,
                audioItems,
                podcastEpisode.kind.stringValue()
            )
        }

        /**
         * Only the cover URL is required. Episodes without an audio URL are dropped by mapNotNull,
         * so a series whose episodes all lack one still succeeds, with an empty item list.
         */
        fun fromPodcastSeries(podcastSeries: PodcastSeriesMetadata): DownloadInfo? {
            val coverUrl = podcastSeries.coverUrl ?: run { Log.error { "Missing cover URL" }; return null }
            val audioCoverUrl = null
            val authorOrArtist = podcastSeries.authorOrArtist
            val key: String? = null
            val iv: String? = null
            val title = podcastSeries.title

            val audioItems = AudioItems(
                podcastSeries.episodes
                    .mapNotNull { episode ->
                        val audioUrl = episode.audioUrl ?: return@mapNotNull null
                        AudioItem(
                            title = episode.title,
                            artist = episode.author,
                            length = episode.audioLength,
                            duration = episode.audioDuration,
                            guid = episode.guid,
                            composedBy = null,
                            lyricsBy = null,
                            arrangedBy = null,
                            packages = episode.packages.takeIf { episode.hasAudioPackages } ?: Packages(
                                null,
                                AudioAsset(
                                    assetId = null,
                                    keyIds = null,
                                    url = audioUrl,
                                    _duration = episode.audioDuration?.toDouble() ?: 0.0,
                                    byteLength = episode.audioLength ?: 0L,
                                    _audioFormat = AudioFormat.entries.indexOf(AudioFormat.MP3)
                                )
                            )
                        )
                    }
            )

            // Same positional layout as the episode factory, with the series' author or artist in
            // the author slot.
            return DownloadInfo(
                null,
                coverUrl,
                audioCoverUrl,
                authorOrArtist,
                null,
                title,
                1,
                key,
                iv,
                audioItems,
                podcastSeries.kind.stringValue()
            )
        }
    }
}
