/*
 * Holds the optional Guids of the audiobook, epaper and epub formats, read from snake_case JSON
 * keys through GuidSerializer, and derives presence flags from their nullness.
 */
package fi.selbenix.booklibraryui.metadata

import fi.selbenix.common.Guid
import fi.selbenix.common.GuidSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serializable with kotlinx.serialization and with java.io.Serializable.
 */
@Serializable
data class OtherFormats(
    @SerialName("audiobook_id")
    @Serializable(with = GuidSerializer::class)
    val audiobookId: Guid?,
    @SerialName("epaper_id")
    @Serializable(with = GuidSerializer::class)
    val epaperId: Guid?,
    @SerialName("epub_id")
    @Serializable(with = GuidSerializer::class)
    val epubId: Guid?
) : java.io.Serializable {
    /**
     * True if any of the three ids is non-null, and false only when all are null.
     */
    val hasOtherFormats: Boolean
        get() = hasAudiobook || hasEpaper || hasEpub

    val hasAudiobook: Boolean
        get() = audiobookId != null

    val hasEpaper: Boolean
        get() = epaperId != null

    val hasEpub: Boolean
        get() = epubId != null
}
