/*
 * Decodes a JSON string into a RemoteReporting.Action, mapping "enable" and "disable" to their
 * objects; any other decoder is rejected by require.
 */
package fi.selbenix.common.appconfig

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder

internal object ActionSerializer : KSerializer<RemoteReporting.Action> {

	/**
	 * Declared as a primitive string, so an action appears in JSON as a bare string value.
	 */
	override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Action", PrimitiveKind.STRING)

	override fun deserialize(decoder: Decoder): RemoteReporting.Action {
		// Only json format is supported
		require(decoder is JsonDecoder)

		// Matching is exact, so any other text, such as "Enable", fails through error() with
		// IllegalStateException.
		return when (val value = decoder.decodeString()) {
			"enable" -> RemoteReporting.Action.Enable
			"disable" -> RemoteReporting.Action.Disable
			else -> error("Unknown action: $value")
		}
	}

	override fun serialize(encoder: Encoder, value: RemoteReporting.Action) = throw NotImplementedError()
}
