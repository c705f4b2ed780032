/*
 * Converts MediaType to and from a JSON string for Gson. Writing lowercases the enum name, and
 * reading compares the string with each enum name without regard to case.
 */
package fi.selbenix.booklibraryui.position

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Gson form of MediaType: "audio" or "epub"; any case is read.
 */
class MediaTypeSerialization : JsonSerializer<MediaType>, JsonDeserializer<MediaType> {
    override fun serialize(src: MediaType, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonPrimitive(src.name.lowercase())

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): MediaType {
        val value = json.asString
        // For example "Audio" and "EPUB" both match, while an unmatched string such as "video"
        // throws JsonParseException instead of returning null.
        return MediaType.entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
            ?: throw JsonParseException("Unknown media type: $value")
    }
}
