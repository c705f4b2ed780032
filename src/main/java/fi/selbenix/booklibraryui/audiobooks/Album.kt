/*
 * Album data that kotlinx.serialization can encode and decode, with guids written through
 * GuidSerializer and the nullable cover URL through OptionalUrlSerializer.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid
import fi.selbenix.common.GuidSerializer
import fi.selbenix.common.OptionalUrlSerializer
import java.net.URL
import kotlinx.serialization.Serializable

/**
 * Tracks are held only by their guids, so resolving them into tracks happens elsewhere.
 */
@Serializable
data class Album(
    val guid: @Serializable(with = GuidSerializer::class) Guid,
    val artist: String,
    val title: String,
    val kind: Kind,
    @Serializable(with = OptionalUrlSerializer::class)
    val coverImageUrl: URL?,
    val archiveVersion: Int?,
    val trackGuids: List<@Serializable(with = GuidSerializer::class) Guid>,
)
