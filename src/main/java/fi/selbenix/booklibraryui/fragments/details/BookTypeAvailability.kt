package fi.selbenix.booklibraryui.fragments.details

import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.SharedBookMetadata

/** Whether [metadata] offers its content as [type]: books by their formats, episodes as audio. */
fun isBookTypeAvailable(type: BookType, metadata: Metadata): Boolean =
    when (metadata) {
        is SharedBookMetadata -> metadata.bookTypes.contains(type)
        is PodcastEpisode -> type == BookType.AUDIOBOOK
        else -> false
    }
