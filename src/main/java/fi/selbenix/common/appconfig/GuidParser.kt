/*
 * Converts Guid values to and from JSON strings for Gson: deserialize reads the element as a
 * string and builds a Guid from it, and serialize writes the Guid's toString as a primitive.
 */
package fi.selbenix.common.appconfig

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import fi.selbenix.common.Guid
import java.lang.reflect.Type

internal class GuidParser : JsonDeserializer<Guid>, JsonSerializer<Guid> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?,
    ): Guid {
        // A null element, or a null from Guid.newGuid on the next line, raises an exception that
        // aborts the surrounding Gson parse.
        val valueStr = json?.asString ?: throw Exception("could not get guid string")
        return Guid.newGuid(valueStr) ?: throw Exception("guid not valid")
    }

    override fun serialize(
        src: Guid?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?,
    ): JsonElement? {
        return src?.let { JsonPrimitive(src.toString()) }
    }
}
