/*
 * Collapses a list of metadata so that the separate format entries of one book become a single
 * CombinedBookMetadata, keeping input order. Each book with other formats looks up its audio, epub
 * and epaper partners in metadataSource. Every partner found is recorded in usedGuids, so that
 * partner's own later entry is skipped. Entries with nothing to combine pass through unchanged.
 */
package fi.selbenix.booklibraryui.metadata

import fi.selbenix.common.Guid
import fi.selbenix.common.Log

fun mergeMetadataToList(
    metadatasToMerge: Collection<Metadata>,
    metadataSource: Map<Guid, Metadata> = metadatasToMerge.associateBy(Metadata::guid)
): List<Metadata> {
    val results: ArrayList<Metadata> = arrayListOf()
    val usedGuids: MutableMap<Guid, Metadata> = mutableMapOf()

    metadatasToMerge.forEach { metadata ->
        when {
            // Example: with A (audio, epubId B) listed before B, A finds B and marks both as used,
            // so B is skipped here.
            usedGuids.containsKey(metadata.guid) -> {
                return@forEach
            }
            metadata !is BookMetadata
                || metadata is BookMetadata
                && !metadata.hasOtherFormats -> {
                results.add(metadata)
            }
            metadata is BookMetadata
                && (metadata.hasOtherFormats
                ) -> {
                val otherFormats = metadata.otherFormats ?: return@forEach

                // The book serves as its own format when it has that format; otherwise the linked
                // id is looked up, and it may be missing from metadataSource.
                val audiobookMetadata: Metadata? = when {
                    metadata.hasAudio -> {
                        metadata
                    }
                    else -> {
                        otherFormats.audiobookId?.let(metadataSource::get)
                    }
                }

                audiobookMetadata?.let { usedGuids[it.guid] = it }

                val epubMetadata: Metadata? = when {
                    metadata.hasEpub -> {
                        metadata
                    }
                    else -> {
                        otherFormats.epubId?.let(metadataSource::get)
                    }
                }
                epubMetadata?.let { usedGuids[it.guid] = it }

                val epaperMetadata: Metadata? = when {
                    metadata.hasEdition -> {
                        metadata
                    }
                    else -> {
                        otherFormats.epaperId?.let(metadataSource::get)
                    }
                }
                epaperMetadata?.let { usedGuids[it.guid] = it }

                // Epub is preferred; the epaper edition stands in for the text half only when no
                // epub was found.
                val epubMetadataAndMaybeEpaper = epubMetadata ?: epaperMetadata

                // Without both halves the item itself is added, and the found formats stay marked
                // as used.
                if (audiobookMetadata != null && epubMetadataAndMaybeEpaper != null) {
                    results.add(
                        CombinedBookMetadata(
                            audiobookMetadata as BookMetadata,
                            epubMetadataAndMaybeEpaper as BookMetadata
                        )
                    )
                } else {
                    results.add(metadata)
                }
            }
            else -> {
                Log.warn { "Unhandled metadata: $metadata" }
            }
        }
    }

    return results
}
