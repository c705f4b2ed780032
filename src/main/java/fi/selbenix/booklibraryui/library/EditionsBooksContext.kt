/*
 * Groups the Editions instance with its init token and event logger.
 */
package fi.selbenix.booklibraryui.library

import fi.selbenix.booklibraryui.analytics.EditionsEventLogger
import fi.selbenix.editions.Editions

data class EditionsBooksContext(
    val editions: Editions,
    val initToken: EditionsInitToken,
    val eventLogger: EditionsEventLogger,
)
