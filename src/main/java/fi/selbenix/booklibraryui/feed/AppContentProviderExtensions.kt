/*
 * Fetches metadata for a single guid through the list-based itemMetadata and returns the first
 * entry of the merged list.
 */
@file:JvmName("AppContentProviderKt")

package fi.selbenix.booklibraryui.feed

import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.mergeMetadataToList
import fi.selbenix.common.Guid
import io.reactivex.Single

fun AppContentProvider.singleItemMetadata(guid: Guid, sourcePreference: SourcePreference = SourcePreference.LOCAL): Single<Metadata> {
    return itemMetadata(listOf(guid), sourcePreference)
        .map { mergeMetadataToList(it) }
        .map {
            // If the merged list is empty, first() throws, and the Single fails with
            // NoSuchElementException.
            it.first()
        }
}
