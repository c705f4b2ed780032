package fi.selbenix.common.appconfig

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The date formats of the services. A new instance each call, as SimpleDateFormat is not
 * thread-safe.
 */
object DateFormatFactory {
    /** e.g. 2024-05-01T12:30:00.000Z */
    fun millisecondsWithZDateFormat(): DateFormat = utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

    /** e.g. 2024-05-01T12:30:00+03:00 or 2024-05-01T12:30:00Z */
    fun booksJsonDateFormat(): DateFormat = utc("yyyy-MM-dd'T'HH:mm:ssXXX")

    /** e.g. 2024-05-01T12:30:00.000+03:00 */
    fun readingListDateFormat(): DateFormat = utc("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")

    /** e.g. 2024-05-01T12:30:00Z */
    fun readingListFallbackDateFormat(): DateFormat = utc("yyyy-MM-dd'T'HH:mm:ss'Z'")

    private fun utc(pattern: String): DateFormat {
        return SimpleDateFormat(pattern, Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
            isLenient = false
        }
    }
}
