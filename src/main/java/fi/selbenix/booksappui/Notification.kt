/*
 * Targets a notification can open: the front page, a detail view or a URL.
 */
package fi.selbenix.booksappui

import fi.selbenix.common.Guid

sealed class Notification {
    object FrontPage : Notification()
    data class DetailView(val guid: Guid) : Notification()
    data class Url(val url: String) : Notification()
}
