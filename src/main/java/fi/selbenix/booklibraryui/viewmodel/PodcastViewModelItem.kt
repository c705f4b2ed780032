/*
 * Models podcast list items as one sealed type: a header carrying title, description and cover,
 * and episodes carrying playback state and metadata, each reporting its kind through a defaulted
 * type.
 */
package fi.selbenix.booklibraryui.viewmodel

import fi.selbenix.booklibraryui.imageloading.CoverInfo
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid
import java.net.URL

sealed class PodcastViewModelItem {
    abstract val type: Type

    data class Header(val title: String, val description: String?, val htmlDescription: String?, val coverUrl: URL?, override val type: Type = Type.HEADER) : PodcastViewModelItem() {
        /**
         * True if either description has non-whitespace text; a blank description with a null
         * htmlDescription gives false.
         */
        val hasDescription: Boolean
            get() = description.isNullOrBlank().not() || htmlDescription.isNullOrBlank().not()
    }

    data class Episode(
        val title: String,
        val description: String?,
        val coverInfo: CoverInfo?,
        val guid: Guid,
        val playerState: PlayerState,
        val index: Int,
        val isCompleted: Boolean,
        val episode: Metadata,
        override val type: Type = Type.EPISODE
    ) : PodcastViewModelItem()

    enum class Type {
        HEADER, EPISODE
    }

    enum class PlayerState {
        PLAYING, PAUSED, NONE;
    }
}
