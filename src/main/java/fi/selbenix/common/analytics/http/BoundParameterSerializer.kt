/*
 * Decodes a BoundParameter from JSON with kotlinx.serialization. Only JSON decoders and only
 * objects whose "type" is "consent" are accepted, and the result is a BoundParameterConsent.
 * Encoding is not supported and throws.
 */
package fi.selbenix.common.analytics.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal object BoundParameterSerializer : KSerializer<BoundParameter> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("BoundParameter")
    override fun deserialize(decoder: Decoder): BoundParameter {
        // require throws IllegalArgumentException when the decoder is not a JSON decoder.
        require(decoder is JsonDecoder)

        val jsonObject = decoder.decodeJsonElement().jsonObject
        val type = jsonObject["type"]?.jsonPrimitive?.content
        if (type != "consent") throw SerializationException("No valid config found")

        // Here "name" and "consent_key" sit at the top level beside "value", unlike the layout
        // fromConfig reads. A missing field throws NullPointerException rather than yielding null.
        val name = jsonObject["name"]?.jsonPrimitive?.content!!
        val value = jsonObject["value"]?.jsonObject!!
        val consentKey = jsonObject["consent_key"]?.jsonPrimitive?.content!!

        // The consent values passed on are kotlinx JsonElement instances, not Gson ones.
        return BoundParameterConsent(
            name,
            consentKey,
            value["if_consent_given"]!!,
            value["if_consent_not_given"]!!
        )
    }

    override fun serialize(encoder: Encoder, value: BoundParameter) {
        throw NotImplementedError()
    }
}
