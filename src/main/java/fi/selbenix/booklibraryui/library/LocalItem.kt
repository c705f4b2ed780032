/*
 * Holds an item's guid, its optional Editions id and secondary guid, and a kind that Gson
 * serializes through MediaKindSerialization.
 */
package fi.selbenix.booklibraryui.library

import com.google.gson.annotations.JsonAdapter
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.common.Guid
import java.util.UUID

data class LocalItem(
    val guid: Guid,
    val editionsId: UUID?,
    val secondaryGuid: Guid?,
    @JsonAdapter(MediaKindSerialization::class) val kind: MediaKind
)
