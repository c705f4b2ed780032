/*
 * Writes each Date as a JSON string in the reading-list date format, which is also the first
 * format the matching deserializer is given.
 */
package fi.selbenix.booklibraryui.readinglist.sync

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import fi.selbenix.common.appconfig.DateFormatFactory
import java.lang.reflect.Type
import java.util.Date

class ReadingListSyncDateSerializer : JsonSerializer<Date> {

    private val dateFormat = DateFormatFactory.readingListDateFormat()

    override fun serialize(src: Date?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
        // A null date gives a null element instead of a string.
        return src?.let { JsonPrimitive(dateFormat.format(it)) }
    }
}
