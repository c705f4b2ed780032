/*
 * Holds two nullable values: a subject string and an offline grace-period end date.
 */
package fi.selbenix.booksappui.entitlements

import java.util.Date

public data class AlkoJwtData(
    val sub: String?,
    val offlineGracePeriodEndDate: Date?,
)
