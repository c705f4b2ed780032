/*
 * Serves item metadata on demand from the metadata provider and answers album lookups from a
 * cached music composition. The cache starts null and is filled only when updateMusicComposition
 * runs with music composition enabled and the load succeeds, so album lookups return null until
 * then.
 */
package fi.selbenix.booklibraryui.feed

import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.Observable
import io.reactivex.Single

class AppContentProvider(
    private val metadataProvider: MetadataProvider,
    private val compositionProvider: CompositionProvider,
    private val isMusicCompositionEnabled: Boolean
) {
    val unavailableGuids: Observable<Collection<Guid>> =
        metadataProvider.unavailableGuids

    private var musicComposition: CompositionModel? = null

    fun itemMetadata(
        guids: List<Guid>,
        sourcePreference: SourcePreference = SourcePreference.LOCAL
    ): Single<List<Metadata>> {
        return metadataProvider.metadata(guids, sourcePreference)
    }

    /**
     * Returns null both when nothing is cached and when the guid is unknown.
     */
    fun albumMetadata(guid: Guid): Metadata? =
        musicComposition?.book(guid)

    fun albumTrack(guid: Guid): AlbumTrack? =
        musicComposition?.albumTracks?.get(guid)

    fun updateMusicComposition() {
        if (isMusicCompositionEnabled) {
            // Each call loads the "_music" composition from local sources and replaces the cache
            // with the result.
            compositionProvider.composition("_music", SourcePreference.LOCAL)
                .subscribeBy { musicComposition = it }
        }
    }
}
