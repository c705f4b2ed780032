/*
 * Writes a Guid as its plain string and reads one back through Guid.newGuid, so decoded text is
 * trimmed and any UUID is put into its canonical form.
 */
package fi.selbenix.common

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A Guid as its string form.
 */
object GuidSerializer : KSerializer<Guid> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Guid", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Guid) = encoder.encodeString(value.toString())

    override fun deserialize(decoder: Decoder): Guid {
        val string = decoder.decodeString()
        // A blank string makes newGuid return null, which fails the decode rather than giving a
        // Guid.
        return Guid.newGuid(string) ?: throw SerializationException("Invalid guid: '$string'")
    }
}
