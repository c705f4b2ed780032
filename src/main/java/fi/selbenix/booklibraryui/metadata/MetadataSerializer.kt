/*
 * Chooses the concrete Metadata type while decoding JSON by reading the element's kind field, so
 * podcast episodes and books both decode through this one serializer.
 */
package fi.selbenix.booklibraryui.metadata

import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.common.Log
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.jsonObject

object MetadataSerializer : KSerializer<Metadata> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("Metadata") {
        element<String>("kind")
    }

    override fun deserialize(decoder: Decoder): Metadata {
        // Works only with the JSON format; any other decoder fails this check with
        // IllegalArgumentException.
        require(decoder is JsonDecoder)
        val element = decoder.decodeJsonElement()

        val kind = try {
            // The raw JSON text of the field is lowercased and stripped of quotes, so
            // podcast_episode matches in any letter case.
            element.jsonObject.get("kind")?.toString()?.lowercase()?.replace("\"", "")
        } catch (ex: Throwable) {
            Log.warn(ex)
            null
        }

        // A missing kind, an unknown kind or a non-object element all fall through to
        // BookMetadata.
        return when (kind) {
            "podcast_episode" -> decoder.json.decodeFromJsonElement(PodcastEpisode.serializer(), element)
            else -> decoder.json.decodeFromJsonElement(BookMetadata.serializer(), element)
        }
    }

    override fun serialize(encoder: Encoder, value: Metadata) {
        TODO()
    }
}
