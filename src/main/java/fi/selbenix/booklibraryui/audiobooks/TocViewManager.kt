/*
 * Drives the audiobook player's table-of-contents drawer. It turns a Toc into row models for
 * TocViewAdapter, tracks the selected entry and fills the optional progress header. setToc and
 * selectEntry both rebuild the whole row list through updateView, while updateProgress passes
 * straight to the adapter. A row click reports the matching TocEntry to the listener, selects it
 * and closes the drawer. A color-change subscription lives in disposeBag until onDestroy.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.binding.adapters.AudiobookPlayerActivityOverrideAdapter
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.disposables.CompositeDisposable

class TocViewManager(
    private val binding: AudiobookPlayerActivityOverrideAdapter,
    listener: ((TocEntry) -> Unit),
) {
    private val tocDrawer: View = binding.audiobooksTocDrawer
    private val drawerLayout: DrawerLayout = binding.audiobooksDrawerLayout
    private val tocView: ListView = binding.audiobooksTocView
    private val tocHeader: View = binding.audiobooksTocHeader
    private val tocHeaderProgress: TextView = binding.audiobooksTocHeaderProgress
    private val tocHeaderRemaining: TextView = binding.audiobooksTocHeaderRemaining
    private val adapter = TocViewAdapter(LayoutInflater.from(tocView.context))
    private val disposeBag = CompositeDisposable()

    /**
     * Both flags are read once here and not re-read later.
     */
    private val showTotalDurationFooter =
        tocView.resources.getBoolean(R.bool.audiobooks_show_total_duration_footer)
    private val showProgressHeader =
        tocView.resources.getBoolean(R.bool.audiobooks_show_progress_header)

    private var toc: Toc? = null
    private var selectedEntry: TocEntry? = null

    /**
     * The drawer is unlocked only while open, so a swipe can close it but never open it; opening
     * goes through openDrawer.
     */
    private val drawerListener: DrawerLayout.DrawerListener =
        object : DrawerLayout.DrawerListener {
            override fun onDrawerClosed(drawerView: View) = setAllowSwipe(false)

            override fun onDrawerOpened(drawerView: View) = setAllowSwipe(true)

            override fun onDrawerSlide(
                drawerView: View,
                slideOffset: Float,
            ) {}

            override fun onDrawerStateChanged(newState: Int) {}
        }

    init {
        tocView.adapter = adapter
        // The position indexes toc.entries directly because updateView builds rows in entry order;
        // the total-duration footer sits past the last entry, so getOrNull returns null for it and
        // the click is ignored.
        tocView.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                val currentEntry = adapter.getItem(position) as TocEntryViewModel
                if (currentEntry.isClickable) {
                    toc?.entries?.getOrNull(position)?.let { newlySelectedTocEntry ->
                        listener.invoke(newlySelectedTocEntry)
                        selectEntry(newlySelectedTocEntry)
                        closeDrawer()
                    }
                }
            }

        drawerLayout.addDrawerListener(drawerListener)
        // Start locked, since the drawer listener only changes the mode when the drawer opens or
        // closes.
        setAllowSwipe(false)

        tocHeader.visibility = if (showProgressHeader) View.VISIBLE else View.GONE

        // Colors are read on each bind, so a rebind is all a color change needs.
        ColorProvider.colorsUpdated.subscribeBy { adapter.notifyDataSetChanged() }.disposeIn(
            disposeBag,
        )
    }

    fun setToc(toc: Toc) {
        this.toc = toc
        updateView()
    }

    fun onDestroy() {
        disposeBag.dispose()
    }

    fun isDrawerOpen(): Boolean = drawerLayout.isDrawerOpen(tocDrawer)

    /**
     * An entry not found among the current rows leaves the selection as it was, while null clears
     * it.
     */
    fun openDrawer(selectedEntry: TocEntry?) {
        if (selectedEntry != null) {
            for (i in 0 until adapter.count) {
                val entryViewModel = adapter.getItem(i) as TocEntryViewModel
                if (selectedEntry.isSameEntry(entryViewModel.tocEntry)) {
                    selectEntry(selectedEntry)
                    break
                }
            }
        } else {
            selectEntry(null)
        }

        if (!isDrawerOpen()) {
            drawerLayout.openDrawer(tocDrawer)
        }
    }

    fun selectEntry(entry: TocEntry?) {
        selectedEntry = entry
        updateView()
        // With no entry the list scrolls to the top.
        tocView.setSelection(entry?.index ?: 0)
    }

    fun updateProgress(
        state: PlaybackStateCompat?,
        entry: TocEntry?,
    ) {
        adapter.updateProgress(state, entry)
    }

    fun updateProgressHeader(
        totalProgress: Int,
        totalRemainingDuration: Int,
    ) {
        // Does nothing when the header is hidden by the resource flag.
        if (showProgressHeader) {
            tocHeaderProgress.text = DurationFormatter.formatSeconds(totalProgress)

            val resources = tocDrawer.context
            // The remaining time uses its own hour and minute separators, unlike the progress text
            // above.
            tocHeaderRemaining.text =
                resources.getString(
                    R.string.audiobooksTotalTimeRemaining,
                    DurationFormatter.formatSeconds(
                        totalRemainingDuration,
                        resources.getString(
                            R.string.audiobooksTotalTimeRemainingHoursSeparator,
                        ),
                        resources.getString(
                            R.string.audiobooksTotalTimeRemainingMinutesSeparator,
                        ),
                    ),
                )
        }
    }

    fun closeDrawer() {
        if (isDrawerOpen()) {
            drawerLayout.closeDrawer(tocDrawer)
        }
    }

    private fun setAllowSwipe(allowSwipe: Boolean) {
        if (allowSwipe) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    private fun updateView() {
        // Rows mirror toc.entries index for index. A null toc or null entries gives null items, so
        // the adapter shows nothing and no footer is added, since add is skipped on null.
        val items =
            toc
                ?.takeIf { toc -> toc.entries != null }
                ?.let { toc ->
                    val entries = toc.entries!!
                    List(entries.size) { index ->
                        val entry = entries[index]
                        TocEntryViewModel.fromTocEntry(
                            drawerLayout.context,
                            entry,
                            index,
                            entry.isSameEntry(selectedEntry),
                            toc.info?.isMusic == true,
                        )
                    }.toMutableList()
                }

        if (showTotalDurationFooter) {
            // Example: entries with durations 120 and 300 give a footer of 420, and a total of 0
            // adds no footer.
            val totalDuration = toc?.entries?.sumOf { it.duration } ?: 0
            if (totalDuration > 0) {
                items?.add(TocEntryViewModel.totalDuration(totalDuration))
            }
        }

        adapter.setViewItems(items)
    }
}
