package fi.selbenix.booklibraryui.feed

import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Source of item metadata. Items the source reports as no longer available are published on
 * unavailableGuids.
 */
interface MetadataProvider {
    val unavailableGuids: Observable<Collection<Guid>>

    fun metadata(guids: List<Guid>, sourcePreference: SourcePreference): Single<List<Metadata>>
}
