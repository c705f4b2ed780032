/*
 * Builds the Date reader for reading-list JSON by handing DateParser four formats in this order,
 * starting with the format the serializer writes.
 */
package fi.selbenix.booklibraryui.readinglist.sync

import fi.selbenix.common.appconfig.DateFormatFactory
import fi.selbenix.common.appconfig.DateParser

object ReadingListSyncDateDeserializerFactory {

    fun create(): DateParser {
        return DateParser(listOf(
            DateFormatFactory.readingListDateFormat(),
            DateFormatFactory.readingListFallbackDateFormat(),
            DateFormatFactory.booksJsonDateFormat(),
            DateFormatFactory.millisecondsWithZDateFormat()
        ))
    }
}
