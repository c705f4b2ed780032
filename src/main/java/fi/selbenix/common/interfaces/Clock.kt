/*
 * Gives the current date as currentDate; each implementation decides its source.
 */
package fi.selbenix.common.interfaces

import java.util.Date

interface Clock {
    val currentDate: Date
}
