/*
 * Converts reading-list NewState values to and from the JSON strings "active" and "removed",
 * acting as both Gson deserializer and serializer for that enum.
 */
package fi.selbenix.booklibraryui.readinglist.sync

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class NewStateParser : JsonDeserializer<ReadingListEdit.NewState>, JsonSerializer<ReadingListEdit.NewState> {
    /**
     * A null element or any other string gives null rather than an error, so an unknown state
     * decodes as null.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?) = when (json?.asString) {
        "active"  -> ReadingListEdit.NewState.ACTIVE
        "removed" -> ReadingListEdit.NewState.REMOVED
        else      -> null
    }

    override fun serialize(src: ReadingListEdit.NewState?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? = when (src) {
        // A null state serializes to a null element.
        null                             -> null
        ReadingListEdit.NewState.ACTIVE  -> JsonPrimitive("active")
        ReadingListEdit.NewState.REMOVED -> JsonPrimitive("removed")
    }
}
