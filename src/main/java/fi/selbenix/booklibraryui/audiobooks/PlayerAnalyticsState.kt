/*
 * Holds mutable playback times; hasStartTime is computed once, at construction.
 */
package fi.selbenix.booklibraryui.audiobooks

data class PlayerAnalyticsState(
    var startTime: Int = -2,
    var timePlayed: Int = -2,
) {
    val hasStartTime = startTime >= 0
}
