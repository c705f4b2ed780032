/*
 * Maps a launch intent's extras to a notification route. A "publisher_item_id" extra wins and
 * becomes a detail view, otherwise "external_browser_url" becomes a URL, and otherwise the front
 * page is used; a null intent gives null.
 */
@file:JvmName("BooksAppActivityKt")

package fi.selbenix.booksappui

import android.content.Intent
import fi.selbenix.common.Guid

internal fun determineNotificationType(intent: Intent?): Notification? {
    if (intent == null) {
        return null
    }
    val openPublisherItemId = intent.getStringExtra("publisher_item_id")?.let { Guid.newGuid(it) }
    val openExternalBrowserUrl = intent.getStringExtra("external_browser_url")

    return if (openPublisherItemId != null) {
        Notification.DetailView(openPublisherItemId)
    } else if (openExternalBrowserUrl != null) {
        Notification.Url(openExternalBrowserUrl)
    } else {
        Notification.FrontPage
    }
}
