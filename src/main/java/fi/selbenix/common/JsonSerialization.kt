package fi.selbenix.common

import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.SerializersModuleBuilder

/**
 * The kotlinx Json setup shared by the program: unknown keys are skipped and a missing nullable
 * field reads as null.
 */
object JsonSerialization {
    val default: Json = create { }

    fun create(builder: SerializersModuleBuilder.() -> Unit): Json {
        return Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            serializersModule = SerializersModule {
                contextual(UUID::class, UuidSerializer)
                builder()
            }
        }
    }

    /** The `@Contextual` UUIDs of the feeds (an item's editions_guid), in their string form. */
    private object UuidSerializer : KSerializer<UUID> {
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("UUID", PrimitiveKind.STRING)

        override fun serialize(encoder: Encoder, value: UUID) = encoder.encodeString(value.toString())

        override fun deserialize(decoder: Decoder): UUID = UUID.fromString(decoder.decodeString())
    }
}
