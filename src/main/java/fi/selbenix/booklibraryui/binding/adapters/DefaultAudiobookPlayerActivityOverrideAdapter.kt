/*
 * Inflates the audiobook player activity layout once through its generated view binding, then
 * exposes each of its views as a property of AudiobookPlayerActivityOverrideAdapter. Code that
 * drives the player reads views through that interface instead of through the binding. Every
 * property is read from the binding during construction, so each one holds the same view instance
 * found in the inflated tree, and root is the top of that tree.
 */
package fi.selbenix.booklibraryui.binding.adapters

import android.view.LayoutInflater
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
import fi.selbenix.booklibraryui.databinding.ActivityAudiobookPlayerBinding

public class DefaultAudiobookPlayerActivityOverrideAdapter(
    layoutInflater: LayoutInflater,
) : AudiobookPlayerActivityOverrideAdapter {

    /**
     * Inflated with no parent, so the root gets no layout params from a container and is not
     * attached to anything; whoever takes root must place it, for example as an activity's content
     * view.
     */
    private val binding = ActivityAudiobookPlayerBinding.inflate(layoutInflater)

    /**
     * Property initialisers run in declaration order, so these must stay below binding; moving one
     * above it would read binding before it is assigned and fail at construction.
     */
    override val root: View = binding.root
    override val audiobooksDrawerLayout: DrawerLayout = binding.audiobooksDrawerLayout
    override val audiobooksBlurredCover: ImageView = binding.audiobooksBlurredCover
    override val audiobooksCoverGradient: FrameLayout = binding.audiobooksCoverGradient
    override val audiobooksTocButton: ImageButton = binding.audiobooksTocButton
    override val audiobooksCloseButton: ImageButton = binding.audiobooksCloseButton
    override val audiobooksCoverImage: ImageView = binding.audiobooksCoverImage
    override val audiobooksNoConnectionContainer: LinearLayout = binding.audiobooksNoConnectionContainer
    override val audiobooksNoConnectionLabel: TextView = binding.audiobooksNoConnectionLabel
    override val audiobooksAuthorLabel: TextView = binding.audiobooksAuthorLabel
    override val audiobooksBookTitleLabel: TextView = binding.audiobooksBookTitleLabel
    override val audiobooksTrackTitleLabel: TextView = binding.audiobooksTrackTitleLabel
    override val audiobooksSeekBarTotalTimeRemainingLabel: TextView = binding.audiobooksSeekBarTotalTimeRemainingLabel
    override val audiobooksPositionSeekBar: SeekBar = binding.audiobooksPositionSeekBar
    override val audiobooksSeekBarPositionLabel: TextView = binding.audiobooksSeekBarPositionLabel
    override val audiobooksSeekBarRemainingLabel: TextView = binding.audiobooksSeekBarRemainingLabel
    override val audiobooksSpeedButton: Button = binding.audiobooksSpeedButton
    override val audiobooksRewindButton: ImageButton = binding.audiobooksRewindButton
    override val audiobooksPlayPauseButton: ImageButton = binding.audiobooksPlayPauseButton
    override val audiobooksForwardButton: ImageButton = binding.audiobooksForwardButton
    /**
     * Declared as a LinearLayout rather than a Button, so callers get the container, while its
     * label and icon button are exposed separately below.
     */
    override val audiobooksSleepTimerButton: LinearLayout = binding.audiobooksSleepTimerButton
    override val audiobooksSleepTimerLabel: TextView = binding.audiobooksSleepTimerLabel
    override val audiobooksSleepTimerIconButton: Button = binding.audiobooksSleepTimerIconButton
    override val audiobooksTocDrawer: LinearLayout = binding.audiobooksTocDrawer
    override val audiobooksTocHeader: FrameLayout = binding.audiobooksTocHeader
    override val audiobooksTocHeaderProgress: TextView = binding.audiobooksTocHeaderProgress
    override val audiobooksTocHeaderRemaining: TextView = binding.audiobooksTocHeaderRemaining
    /**
     * No adapter is set on this ListView here, so filling the table of contents is left to the
     * code that uses this class.
     */
    override val audiobooksTocView: ListView = binding.audiobooksTocView

}
