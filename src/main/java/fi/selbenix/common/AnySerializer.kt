package fi.selbenix.common

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.float
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

/**
 * Decodes arbitrary JSON into plain values: String, Boolean, Int, Long, Double, Map<String, Any>
 * and List<Any>. It works only with the JSON format, and encoding is not supported.
 */
object AnySerializer : KSerializer<Any> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("Any")

    override fun serialize(encoder: Encoder, value: Any) {
        // Only deserialization is supported.
        throw NotImplementedError()
    }

    override fun deserialize(decoder: Decoder): Any {
        // Any non-JSON decoder fails here with IllegalArgumentException.
        require(decoder is JsonDecoder)
        return decodeJsonElement(decoder.decodeJsonElement())
    }

    private fun decodeJsonElement(elem: JsonElement): Any {
        return when (elem) {
            is JsonPrimitive -> {
                // Order matters. Quoted values stay String, so "true" or "1" are not converted.
                // Numbers take the first type that parses: 42 gives Int, 3000000000 gives Long,
                // 1.5 gives Double. A JSON null matches no branch and throws, which fails the whole
                // decode.
                when {
                    elem.isString -> {
                        elem.content
                    }
                    elem.booleanOrNull != null -> {
                        elem.boolean
                    }
                    elem.intOrNull != null -> {
                        elem.int
                    }
                    elem.longOrNull != null -> {
                        elem.long
                    }
                    elem.doubleOrNull != null -> {
                        elem.double
                    }
                    elem.floatOrNull != null -> {
                        elem.float
                    }
                    else -> {
                        throw SerializationException("Unknown primitive type: $elem")
                    }
                }
            }
            is JsonObject -> {
                // Decoded recursively; object keys stay strings and key order is kept.
                elem.mapValues { decodeJsonElement(it.value) }
            }
            is JsonArray -> {
                elem.map { decodeJsonElement(it) }
            }
            else -> {
                throw SerializationException("Unknown element type: $elem")
            }
        }
    }
}
