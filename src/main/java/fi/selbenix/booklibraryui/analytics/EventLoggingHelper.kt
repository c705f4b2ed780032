/*
 * Sends a "Did open book category" event through the shared library event logger from Provider.
 * The category is recorded both as a plain attribute and as a one-element path list. Nothing is
 * sent when the Optional holds no logger.
 */
package fi.selbenix.booklibraryui.analytics

import fi.selbenix.booklibraryui.Provider
import fi.selbenix.common.Optional
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.common.promise.ProviderSingleWrapper

internal object EventLoggingHelper {
    private val eventLogger: ProviderSingleWrapper<Optional<LibraryEventLogger>> = Provider.eventLogger

    fun didOpenCategory(category: String) {
        eventLogger.get { optionalEventLogger ->
            optionalEventLogger.value?.let { eventLogger ->
                val event = Event.create("Did open book category").apply {
                    setAttribute("BookCategory", category)
                    setAttribute("BookCategoryPath", listOf(category))
                }
                eventLogger.onEvent(event)
            }
        }
    }
}
