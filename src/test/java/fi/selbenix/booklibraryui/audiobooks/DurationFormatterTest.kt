/*
 * Pins down the text that DurationFormatter and
 * SyncedAudioPositionAlertFactory.formatterForPositions produce for times given in seconds.
 */
package fi.selbenix.booklibraryui.audiobooks

import org.junit.Assert.assertEquals
import org.junit.Test

class DurationFormatterTest {
    @Test
    fun playerLabelsAreTimecodes() {
        assertEquals("0:00", DurationFormatter.formatSeconds(0))
        assertEquals("2:05", DurationFormatter.formatSeconds(125))
        assertEquals("1:02:05", DurationFormatter.formatSeconds(3725))
        // Negative input shows as zero, with no sign.
        assertEquals("0:00", DurationFormatter.formatSeconds(-5))
    }

    @Test
    fun remainingTimeLeavesSecondsOut() {
        // 3725 s is 1 h 2 min 5 s. Without seconds the 5 s are dropped, and the minutes keep two
        // digits.
        assertEquals("1 h 02 min", DurationFormatter.formatSeconds(3725, " h ", " min", includeSeconds = false))
        // 200 s gives 3 min: the 20 s are cut off, not rounded, and a zero hour part is left out.
        assertEquals("3 min", DurationFormatter.formatSeconds(200, " h ", " min", includeSeconds = false))
    }

    @Test
    fun positionChoiceShowsSecondsOnlyForNearbyPositions() {
        // Both positions go in as milliseconds, while the returned formatter takes seconds. 100 s
        // and 350 s count as near each other; 100 s and 900 s count as far apart.
        val near = SyncedAudioPositionAlertFactory.formatterForPositions(100_000, 350_000, " h ", ":", " min", " s")
        val far = SyncedAudioPositionAlertFactory.formatterForPositions(100_000, 900_000, " h ", ":", " min", " s")

        assertEquals("5:50", near(350))
        assertEquals("15 min", far(900))
        assertEquals("1 h 00 min", far(3600))
    }
}
