/*
 * Takes one callback per analytics Event. A fun interface, so a lambda can implement it.
 */
package fi.selbenix.booklibraryui.analytics

import fi.selbenix.common.analytics.Event

fun interface BooksAnalyticsEventListener {
    fun onAnalyticsEvent(event: Event)
}
