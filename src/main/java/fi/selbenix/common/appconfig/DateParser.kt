/*
 * A Gson deserializer that reads a JSON string as a Date, trying dateFormats in list order and
 * returning the first result; by default these are the four DateFormatFactory formats, made once
 * per parser.
 */
package fi.selbenix.common.appconfig

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type
import java.text.DateFormat
import java.text.ParseException
import java.util.Date

/**
 * Reads a date string with the first of dateFormats that parses it.
 */
class DateParser(
    private val dateFormats: List<DateFormat> = listOf(
        DateFormatFactory.millisecondsWithZDateFormat(),
        DateFormatFactory.booksJsonDateFormat(),
        DateFormatFactory.readingListDateFormat(),
        DateFormatFactory.readingListFallbackDateFormat(),
    ),
) : JsonDeserializer<Date> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date {
        val string = json.asString
        for (format in dateFormats) {
            try {
                // GsonProvider registers one parser for all its uses, and DateFormat is not
                // thread-safe, so each parse holds its format's lock.
                synchronized(format) {
                    return format.parse(string) ?: continue
                }
            } catch (e: ParseException) {
                // next format
            }
        }
        throw JsonParseException("Unparseable date: '$string'")
    }
}
