package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.library.guids
import fi.selbenix.booklibraryui.metadata.Metadata
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that drops [BookLibraryEntry.LoadingEvent] values unless their GUID belongs to
 * the given [Metadata] or to the fragment's podcast series.
 */
class MetadataFilterCollector<T : Any>(
    private val collector: FlowCollector<T>,
    private val metadata: Metadata,
    private val fragment: BookDetailsFragment
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Throws ClassCastException for any other type. MetadataFilteredFlow only ever passes
        // LoadingEvent values here.
        value as BookLibraryEntry.LoadingEvent

        // podcastSeries is read on every emission, so it may change after collection has started.
        if (metadata.guids().contains(value.bookLibraryEntry.guid) || fragment.podcastSeries?.guid == value.bookLibraryEntry.guid) {
            collector.emit(value)
        }
    }
}
