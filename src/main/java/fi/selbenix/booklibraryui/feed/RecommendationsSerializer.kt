package fi.selbenix.booklibraryui.feed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Custom serializer for RecommendationsRequests, read from a single string value.
 */
object RecommendationsSerializer : KSerializer<RecommendationsRequests> {
    /**
     * Described as a primitive string, so the whole value arrives as one string token; deserialize
     * depends on this and reads only that string.
     */
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("RecommendationsRequests", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: RecommendationsRequests) {
        TODO()
    }

    override fun deserialize(decoder: Decoder): RecommendationsRequests {
        // We expect only String for this class at the moment
        return RecommendationsRequests(decoder.decodeString())
    }
}
