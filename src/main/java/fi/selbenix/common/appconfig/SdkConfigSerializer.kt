package fi.selbenix.common.appconfig

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * Decodes a config from the appconfig object. With nestedConfigKey the fields of the object under
 * that key are laid over the top-level fields, so shared top-level values (such as the app id)
 * and the nested config's own values are both read.
 */
class SdkConfigSerializer<T : SdkConfig>(
    private val serializer: KSerializer<T>,
    private val nestedConfigKey: String?,
) : DeserializationStrategy<T> {
    override val descriptor: SerialDescriptor = serializer.descriptor

    override fun deserialize(decoder: Decoder): T {
        require(decoder is JsonDecoder)
        val root = decoder.decodeJsonElement().jsonObject
        val nested = nestedConfigKey?.let { root[it]?.jsonObject }
        val merged = if (nestedConfigKey == null || nested == null) {
            root
        } else {
            JsonObject(root.filterKeys { it != nestedConfigKey } + nested)
        }
        return decoder.json.decodeFromJsonElement(serializer, merged)
    }
}
