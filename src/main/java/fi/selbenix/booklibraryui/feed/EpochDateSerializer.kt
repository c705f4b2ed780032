/*
 * Lets kotlinx.serialization store a Date as one long of epoch milliseconds and read it back
 * unchanged.
 */
package fi.selbenix.booklibraryui.feed

import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A date given as milliseconds since the epoch.
 */
object EpochDateSerializer : KSerializer<Date> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("EpochDate", PrimitiveKind.LONG)

    /**
     * Date.time is already in milliseconds, so nothing is rounded.
     */
    override fun serialize(encoder: Encoder, value: Date) = encoder.encodeLong(value.time)

    /**
     * Negative values give dates before the epoch; no range check is made.
     */
    override fun deserialize(decoder: Decoder): Date = Date(decoder.decodeLong())
}
