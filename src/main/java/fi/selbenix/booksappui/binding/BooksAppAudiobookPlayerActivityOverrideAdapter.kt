/*
 * Inflates one audiobook player layout through its generated view binding and exposes its views as
 * the properties that AudiobookPlayerActivityOverrideAdapter requires. Inflation happens once,
 * during construction, and every property is read from that same binding, so all of them belong to
 * one view tree. Code that uses the interface can reach these views without depending on the
 * generated layout class. Each property's declared type has to match the view type that the
 * binding generates for that id, or the assignment will not compile.
 */
package fi.selbenix.booksappui.binding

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

import fi.selbenix.booklibraryui.binding.adapters.AudiobookPlayerActivityOverrideAdapter
import fi.selbenix.booksappui.databinding.BooksappuiActivityAudiobookPlayerBinding

/**
 * The constructor takes only a LayoutInflater. The single-argument inflate call inflates without a
 * parent, so the caller must attach root to a window or container.
 */
public class BooksAppAudiobookPlayerActivityOverrideAdapter(
    layoutInflater: LayoutInflater,
) : AudiobookPlayerActivityOverrideAdapter {

    /**
     * The binding is private, so callers reach views only through the interface properties.
     * Creating the adapter is what performs the inflation.
     */
    private val binding = BooksappuiActivityAudiobookPlayerBinding.inflate(layoutInflater)
    /**
     * This is the top view of the inflated layout. Every other property refers to a view inside
     * this tree, so whoever displays root displays all of them.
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
     * It is typed as a LinearLayout rather than a Button, which matches the container type in the
     * layout, so it must be treated as a generic view.
     */
    override val audiobooksSleepTimerButton: LinearLayout = binding.audiobooksSleepTimerButton
    override val audiobooksSleepTimerLabel: TextView = binding.audiobooksSleepTimerLabel
    override val audiobooksSleepTimerIconButton: Button = binding.audiobooksSleepTimerIconButton
    /**
     * These are the table-of-contents drawer views: the drawer itself, its header with progress
     * and remaining labels, and the list that shows the entries.
     */
    override val audiobooksTocDrawer: LinearLayout = binding.audiobooksTocDrawer
    override val audiobooksTocHeader: FrameLayout = binding.audiobooksTocHeader
    override val audiobooksTocHeaderProgress: TextView = binding.audiobooksTocHeaderProgress
    override val audiobooksTocHeaderRemaining: TextView = binding.audiobooksTocHeaderRemaining
    override val audiobooksTocView: ListView = binding.audiobooksTocView
}
