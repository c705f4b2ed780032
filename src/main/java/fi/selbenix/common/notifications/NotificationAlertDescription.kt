package fi.selbenix.common.notifications

/**
 * What a push message's data holds: the alert's title and body, and what a tap opens (an item's
 * detail view or a URL).
 */
data class NotificationAlertDescription(
    val title: String?,
    val body: String?,
    val publisherItemId: String?,
    val externalBrowserUrl: String?,
) {
    companion object {
        const val KEY_TITLE = "title"
        const val KEY_BODY = "body"
        const val KEY_PUBLISHER_ITEM_ID = "publisher_item_id"
        const val KEY_EXTERNAL_BROWSER_URL = "external_browser_url"

        val dataKeys: Collection<String> = listOf(KEY_TITLE, KEY_BODY, KEY_PUBLISHER_ITEM_ID, KEY_EXTERNAL_BROWSER_URL)

        fun fromData(data: Map<String, String>): NotificationAlertDescription {
            return NotificationAlertDescription(
                title = data[KEY_TITLE],
                body = data[KEY_BODY],
                publisherItemId = data[KEY_PUBLISHER_ITEM_ID],
                externalBrowserUrl = data[KEY_EXTERNAL_BROWSER_URL],
            )
        }
    }
}
