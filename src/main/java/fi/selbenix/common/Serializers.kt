/*
 * Serializers for feed fields whose values arrive in loose forms: dates in several text formats,
 * URLs that must be valid or may be missing, and integers given as numbers or numeric strings.
 * When decoding JSON, the optional variants and lenientInt read the raw JsonElement, so a null or
 * a non-string primitive does not fail the decode. With any other decoder they fall back to the
 * plain decode call.
 */
package fi.selbenix.common

import fi.selbenix.common.appconfig.DateFormatFactory
import java.net.MalformedURLException
import java.net.URL
import java.text.ParseException
import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

/**
 * A date as a string in one of DateFormatFactory's formats; written with milliseconds in UTC.
 */
class DateSerializer : KSerializer<Date> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Date", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Date) {
        encoder.encodeString(DateFormatFactory.millisecondsWithZDateFormat().format(value))
    }

    /**
     * The formats are tried in order and the first one that parses wins. The format used for
     * writing comes first, so a value this serializer wrote parses on the first try.
     */
    override fun deserialize(decoder: Decoder): Date {
        val string = decoder.decodeString()
        val formats = listOf(
            DateFormatFactory.millisecondsWithZDateFormat(),
            DateFormatFactory.booksJsonDateFormat(),
            DateFormatFactory.readingListDateFormat(),
            DateFormatFactory.readingListFallbackDateFormat(),
        )
        for (format in formats) {
            try {
                // A format that returns null moves on to the next one, just like one that throws.
                return format.parse(string) ?: continue
            } catch (e: ParseException) {
                // next format
            }
        }
        // Reached only when none of the four formats accepts the string.
        throw SerializationException("Unparseable date: '$string'")
    }
}

/**
 * A URL as a string; an invalid one fails the decode.
 */
object UrlSerializer : KSerializer<URL> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("URL", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: URL) = encoder.encodeString(value.toString())

    override fun deserialize(decoder: Decoder): URL {
        val string = decoder.decodeString()
        return try {
            URL(string)
        } catch (e: MalformedURLException) {
            // The parse failure is rethrown as a SerializationException, so the decoder reports it
            // like any other bad field.
            throw SerializationException("Invalid URL: '$string'")
        }
    }
}

/**
 * A URL as a string; null, blank or invalid gives null.
 */
object OptionalUrlSerializer : KSerializer<URL?> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("OptionalURL", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: URL?) {
        if (value == null) encoder.encodeNull() else encoder.encodeString(value.toString())
    }

    override fun deserialize(decoder: Decoder): URL? {
        // In JSON, a JsonNull, object or array gives null. A number gives its text, e.g. 123
        // becomes "123", which then fails URL parsing for lack of a protocol and yields null after
        // a warning.
        val string = if (decoder is JsonDecoder) {
            val element = decoder.decodeJsonElement()
            if (element is JsonPrimitive && element !is JsonNull) element.content else null
        } else {
            decoder.decodeString()
        }
        // Null and blank strings return null without trying to parse a URL.
        if (string.isNullOrBlank()) return null
        return try {
            URL(string)
        } catch (e: MalformedURLException) {
            Log.warn(e)
            null
        }
    }
}

/**
 * An Int given as a JSON number or as a numeric string.
 */
object LenientIntSerializer : KSerializer<Int> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("LenientInt", PrimitiveKind.INT)

    override fun serialize(encoder: Encoder, value: Int) = encoder.encodeInt(value)

    override fun deserialize(decoder: Decoder): Int {
        // Null, blank or non-numeric input makes lenientInt return null, which fails the decode
        // here.
        return lenientInt(decoder) ?: throw SerializationException("Not an integer")
    }
}

/**
 * As LenientIntSerializer, with null, blank or non-numeric values giving null.
 */
object OptionalLenientIntSerializer : KSerializer<Int?> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("OptionalLenientInt", PrimitiveKind.INT)

    override fun serialize(encoder: Encoder, value: Int?) {
        if (value == null) encoder.encodeNull() else encoder.encodeInt(value)
    }

    override fun deserialize(decoder: Decoder): Int? = lenientInt(decoder)
}

private fun lenientInt(decoder: Decoder): Int? {
    // Non-JSON decoders read a plain Int, so the string fallback applies only to JSON input.
    if (decoder !is JsonDecoder) return decoder.decodeInt()
    val element = decoder.decodeJsonElement()
    // Null, objects and arrays give null, which the optional serializer returns and the strict one
    // rejects.
    if (element !is JsonPrimitive || element is JsonNull) return null
    // A number or numeric string such as "42" yields 42. If intOrNull rejects the content, the
    // text is trimmed and parsed again. Text such as "abc", or a number beyond Int range, gives
    // null.
    return element.intOrNull ?: element.content.trim().toIntOrNull()
}
