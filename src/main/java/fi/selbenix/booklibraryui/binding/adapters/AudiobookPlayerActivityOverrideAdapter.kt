/*
 * Lists the views of the audiobook player screen that an implementation must expose. Each view has
 * the exact widget type the player code uses, so a host can supply the views from its own layout
 * as long as those types match.
 */
package fi.selbenix.booklibraryui.binding.adapters

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout

/**
 * The views of the audiobook player screen, whichever layout the host supplies them from.
 */
interface AudiobookPlayerActivityOverrideAdapter {
    val root: View
    val audiobooksDrawerLayout: DrawerLayout
    val audiobooksBlurredCover: ImageView
    val audiobooksCoverGradient: FrameLayout
    val audiobooksTocButton: ImageButton
    val audiobooksCloseButton: ImageButton
    val audiobooksCoverImage: ImageView
    val audiobooksNoConnectionContainer: LinearLayout
    val audiobooksNoConnectionLabel: TextView
    val audiobooksAuthorLabel: TextView
    val audiobooksBookTitleLabel: TextView
    val audiobooksTrackTitleLabel: TextView
    val audiobooksSeekBarTotalTimeRemainingLabel: TextView
    val audiobooksPositionSeekBar: SeekBar
    val audiobooksSeekBarPositionLabel: TextView
    val audiobooksSeekBarRemainingLabel: TextView
    val audiobooksSpeedButton: Button
    val audiobooksRewindButton: ImageButton
    val audiobooksPlayPauseButton: ImageButton
    val audiobooksForwardButton: ImageButton
    /**
     * The sleep timer button is a LinearLayout and its icon a Button, so implementations must
     * return exactly those classes.
     */
    val audiobooksSleepTimerButton: LinearLayout
    val audiobooksSleepTimerLabel: TextView
    val audiobooksSleepTimerIconButton: Button
    val audiobooksTocDrawer: LinearLayout
    val audiobooksTocHeader: FrameLayout
    val audiobooksTocHeaderProgress: TextView
    val audiobooksTocHeaderRemaining: TextView
    /**
     * This is a ListView, so its rows come from an adapter, and each row view keeps its
     * TocEntryViewHolder in its tag.
     */
    val audiobooksTocView: ListView
}
