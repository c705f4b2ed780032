/*
 * Decodes a RemoteReporting.Matcher from one JSON object with kotlinx.serialization, taking the
 * first case that applies in a fixed order: "all" set to true, then "context_key" with an optional
 * "context_value", then "message_has_prefix", and otherwise None. Only decoding is supported,
 * because serialize throws NotImplementedError.
 */
package fi.selbenix.common.appconfig

import fi.selbenix.common.has
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

    internal object MatcherSerializer : KSerializer<RemoteReporting.Matcher> {
        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor("Matcher")

        override fun serialize(encoder: Encoder, value: RemoteReporting.Matcher) =
            throw NotImplementedError()

        override fun deserialize(decoder: Decoder): RemoteReporting.Matcher {
            // Reading raw JSON elements needs a JsonDecoder, so any other format fails this
            // require with IllegalArgumentException.
            require(decoder is JsonDecoder)

            val jsonObject = decoder.decodeJsonElement().jsonObject

            if (jsonObject.has("all")) {
                // "all": false does not return here and falls through to the later keys, so
                // {"all": false, "message_has_prefix": "x"} gives MessagePrefix("x").
                if (jsonObject["all"]?.jsonPrimitive?.boolean == true) {
                    return RemoteReporting.Matcher.All
                }
            }

            if (jsonObject.has("context_key")) {
                // content is the primitive's text, so {"context_key": 5} gives the key "5".
                val key = jsonObject["context_key"]?.jsonPrimitive?.content
                    ?: throw SerializationException("context_key is not string")

                if (jsonObject.has("context_value")) {
                    val value = jsonObject["context_value"]?.jsonPrimitive?.content
                    return RemoteReporting.Matcher.ContextKeyValue(key, value!!)
                }

                return RemoteReporting.Matcher.ContextKey(key)
            }

            if (jsonObject.has("message_has_prefix")) {
                val prefix = jsonObject["message_has_prefix"]?.jsonPrimitive?.content
                return RemoteReporting.Matcher.MessagePrefix(prefix!!)
            }

            return RemoteReporting.Matcher.None
        }
    }
