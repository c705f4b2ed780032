package fi.selbenix.booklibraryui.controllers

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookActionsMenuItemBinding
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.fragments.details.isBookTypeAvailable
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.library.audioLibraryEntry
import fi.selbenix.booklibraryui.library.editionLibraryEntry
import fi.selbenix.booklibraryui.library.epubLibraryEntry
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid
import fi.selbenix.common.Log

/**
 * This builds a dialog with one row per available book type plus an optional read-state row, and
 * passes clicks to the listener.
 */
public class BookActionsMenuController(
    listener: Listener,
) {
    public enum class Action {
        DOWNLOAD,
        DELETE,
        MARK_AS_READ,
        MARK_AS_UNREAD,
    }

    public interface Listener {
        public fun onDidClickItem(type: BookType, action: Action)
        public fun onDidClickMarkAsRead(action: Action)
        public fun onDidCloseDialog()
    }

    private var dialog: AlertDialog? = null
    private var contentView: LinearLayout? = null
    private var listener: Listener? = listener

    // Lifecycle

    public fun show(
        activity: Activity,
        libraryEntries: Map<Guid, BookLibraryEntry>,
        metadata: Metadata,
        isCompleted: Boolean?,
    ) {
        // The dialog reference is cleared only by the cancel listener, so a second show() while
        // one is open, or after it was closed some other way, does nothing.
        if (this.dialog != null) {
            Log.debug { "Already showing dialog" }
            return
        }

        val layoutInflater = activity.layoutInflater

        val contentView = layoutInflater
            .inflate(R.layout.booklibraryui_book_actions_menu, null) as LinearLayout

        if (isBookTypeAvailable(BookType.AUDIOBOOK, metadata)) {
            BooklibraryuiBookActionsMenuItemBinding.inflate(layoutInflater, null, false).apply {
                booklibraryuiBookActionsMenuItemIcon.setImageResource(R.drawable.booklibraryui_book_actions_download_audiobook)

                val view = this.root
                // The ids 1 to 4 are the only link between the rows built here and the lookups in
                // update(), so both places must use the same number for each row.
                view.id = 1

                contentView.addView(this.root)
            }
        }

        if (isBookTypeAvailable(BookType.EPUB, metadata)) {
            BooklibraryuiBookActionsMenuItemBinding.inflate(layoutInflater, null, false).apply {
                booklibraryuiBookActionsMenuItemIcon.setImageResource(R.drawable.booklibraryui_book_actions_download_epub)

                val view = this.root
                view.id = 2

                contentView.addView(this.root)
            }
        }
        if (isBookTypeAvailable(BookType.EDITION, metadata)) {
            BooklibraryuiBookActionsMenuItemBinding.inflate(layoutInflater, null, false).apply {
                booklibraryuiBookActionsMenuItemIcon.setImageResource(R.drawable.booklibraryui_book_actions_download_epub)

                val view = this.root
                view.id = 3

                contentView.addView(this.root)
            }
        }

        // A null completion state means there is no read or unread row at all; update() then skips
        // it.
        if (isCompleted != null) {
            BooklibraryuiBookActionsMenuItemBinding.inflate(layoutInflater, null, false).apply {
                booklibraryuiBookActionsMenuItemIcon.setImageResource(R.drawable.booklibraryui_book_actions_mark_as_read)

                val view = this.root
                view.id = 4

                contentView.addView(this.root)
            }
        }

        this.contentView = contentView

        // The rows are filled before the dialog is created so it never appears with blank titles
        // or default click handlers.
        update(libraryEntries, metadata, isCompleted)

        this.dialog = AlertDialog.Builder(activity)
            .setView(contentView)
            .setOnCancelListener { onDidCloseDialog() }
            .create()
        this.dialog?.show()
    }

    /**
     * This refreshes titles, icons and click actions of the rows already built; it never adds or
     * removes rows, so a book type that becomes available later gets no row.
     */
    public fun update(
        libraryEntries: Map<Guid, BookLibraryEntry>,
        metadata: Metadata,
        isCompleted: Boolean?,
    ) {
        // Before show() has built the rows, there is nothing to refresh, so calls are ignored.
        val contentView = contentView ?: return

        fun titleOf(item: View): TextView = item.findViewById(R.id.booklibraryui_book_actions_menu_item_title)
        fun iconOf(item: View): ImageView = item.findViewById(R.id.booklibraryui_book_actions_menu_item_icon)

        // Each call replaces the row's click listener, so the action always matches the state last
        // passed in.
        fun updateBookItem(
            item: View,
            state: BookLibraryEntry.State,
            bookType: BookType,
            @StringRes deleteStringId: Int,
            @StringRes deletePartialStringId: Int,
            @DrawableRes downloadIconId: Int,
            @StringRes downloadStringId: Int,
            progress: Int?,
        ) {
            when (state) {
                BookLibraryEntry.State.DOWNLOADED -> {
                    iconOf(item).setImageResource(R.drawable.booklibraryui_book_actions_download_delete)
                    titleOf(item).setText(deleteStringId)
                    item.setOnClickListener { onDidClickItem(bookType, Action.DELETE) }
                }
                // A partial or running download offers the same DELETE action as a finished one;
                // only the title differs.
                BookLibraryEntry.State.PARTIALLY_DOWNLOADED -> {
                    iconOf(item).setImageResource(R.drawable.booklibraryui_book_actions_download_delete)
                    titleOf(item).setText(deletePartialStringId)
                    item.setOnClickListener { onDidClickItem(bookType, Action.DELETE) }
                }
                BookLibraryEntry.State.DOWNLOADING -> {
                    iconOf(item).setImageResource(R.drawable.booklibraryui_book_actions_download_delete)

                    // A progress of 42 gives "(42%)" in the title; an unknown progress passes an
                    // empty string, so the title shows no percentage.
                    val text = item.resources.getString(
                        R.string.booklibraryui_book_actions_cancel_download,
                        progress?.let { String.format("(%d%%)", it) } ?: ""
                    )

                    titleOf(item).text = text
                    item.setOnClickListener { onDidClickItem(bookType, Action.DELETE) }
                }
                // A missing library entry is treated as NOT_CREATED, so it shows the download
                // option just like UNDOWNLOADED.
                BookLibraryEntry.State.UNDOWNLOADED, BookLibraryEntry.State.NOT_CREATED -> {
                    iconOf(item).setImageResource(downloadIconId)
                    titleOf(item).setText(downloadStringId)
                    item.setOnClickListener { onDidClickItem(bookType, Action.DOWNLOAD) }
                }
            }
        }

        // A null row means show() left it out because that book type is not available, so it is
        // skipped rather than refreshed.
        val audiobookItem = contentView.findViewById<View?>(1)
        if (audiobookItem != null) {
            val libraryEntry = metadata.audioLibraryEntry(libraryEntries)

            updateBookItem(
                audiobookItem,
                state = libraryEntry?.audiobookState ?: BookLibraryEntry.State.NOT_CREATED,
                deleteStringId = when (metadata.kind) {
                    MediaKind.BOOK -> R.string.booklibraryui_book_actions_delete_audiobook
                    MediaKind.ALBUM -> R.string.booklibraryui_book_actions_delete_album
                    MediaKind.PLAYLIST -> R.string.booklibraryui_book_actions_delete_playlist
                    MediaKind.PODCAST -> R.string.booklibraryui_book_actions_delete_podcast
                },
                deletePartialStringId = when (metadata.kind) {
                    MediaKind.BOOK -> R.string.booklibraryui_book_actions_delete_audiobook_partial
                    MediaKind.ALBUM -> R.string.booklibraryui_book_actions_delete_album_partial
                    MediaKind.PLAYLIST -> R.string.booklibraryui_book_actions_delete_playlist_partial
                    MediaKind.PODCAST -> R.string.booklibraryui_book_actions_delete_podcast_partial
                },
                bookType = BookType.AUDIOBOOK,
                downloadIconId = R.drawable.booklibraryui_book_actions_download_audiobook,
                downloadStringId = when (metadata.kind) {
                    MediaKind.BOOK -> R.string.booklibraryui_book_actions_download_audiobook
                    MediaKind.ALBUM -> R.string.booklibraryui_book_actions_download_album
                    MediaKind.PLAYLIST -> R.string.booklibraryui_book_actions_download_playlist
                    MediaKind.PODCAST -> R.string.booklibraryui_book_actions_download_podcast
                },
                progress = libraryEntry?.audiobookDownloadProgress
            )
        }

        val epubItem = contentView.findViewById<View?>(2)
        if (epubItem != null) {
            val libraryEntry = metadata.epubLibraryEntry(libraryEntries)

            updateBookItem(
                epubItem,
                state = libraryEntry?.epubState ?: BookLibraryEntry.State.NOT_CREATED,
                deleteStringId = R.string.booklibraryui_book_actions_delete_epub,
                deletePartialStringId = R.string.booklibraryui_book_actions_delete_epub_partial,
                bookType = BookType.EPUB,
                downloadIconId = R.drawable.booklibraryui_book_actions_download_epub,
                downloadStringId = R.string.booklibraryui_book_actions_download_epub,
                progress = libraryEntry?.epubDownloadProgress
            )
        }
        val editionItem = contentView.findViewById<View?>(3)
        if (editionItem != null) {
            val libraryEntry = metadata.editionLibraryEntry(libraryEntries)

            updateBookItem(
                editionItem,
                state = libraryEntry?.editionState ?: BookLibraryEntry.State.NOT_CREATED,
                deleteStringId = R.string.booklibraryui_book_actions_delete_edition,
                deletePartialStringId = R.string.booklibraryui_book_actions_delete_edition_partial,
                bookType = BookType.EDITION,
                downloadIconId = R.drawable.booklibraryui_book_actions_download_epub,
                downloadStringId = R.string.booklibraryui_book_actions_download_edition,
                progress = libraryEntry?.editionDownloadProgress
            )
        }

        val markAsReadItem = contentView.findViewById<View?>(4)
        if (markAsReadItem != null) {
            val resources = contentView.resources

            val title: String
            val action: Action
            val iconId: Int

            // Only an explicit true offers "unread"; false shows the "read" option.
            if (isCompleted == true) {
                title = when (metadata.kind) {
                    MediaKind.BOOK -> resources.getString(
                        R.string.booklibraryui_book_actions_mark_as_unread
                    )

                    MediaKind.ALBUM, MediaKind.PLAYLIST, MediaKind.PODCAST -> resources.getString(
                        R.string.booklibraryui_book_actions_mark_as_unlistened
                    )
                }
                action = Action.MARK_AS_UNREAD
                iconId = R.drawable.booklibraryui_book_actions_mark_as_unread
            } else {
                title = when (metadata.kind) {
                    MediaKind.BOOK -> resources.getString(
                        R.string.booklibraryui_book_actions_mark_as_read
                    )

                    MediaKind.ALBUM, MediaKind.PLAYLIST, MediaKind.PODCAST -> resources.getString(
                        R.string.booklibraryui_book_actions_mark_as_listened
                    )
                }
                action = Action.MARK_AS_READ
                iconId = R.drawable.booklibraryui_book_actions_mark_as_read
            }

            markAsReadItem.findViewById<TextView>(R.id.booklibraryui_book_actions_menu_item_title)
                .text = title
            markAsReadItem.findViewById<ImageView>(R.id.booklibraryui_book_actions_menu_item_icon)
                .setImageResource(iconId)
            markAsReadItem.setOnClickListener { onDidClickMarkAsRead(action) }
        }
    }

    // Actions

    private fun onDidCloseDialog() {
        this.dialog = null
        this.listener?.onDidCloseDialog()
        // Once closed, the controller drops its listener, so later clicks and a further close send
        // nothing on.
        this.listener = null
    }

    private fun onDidClickItem(bookType: BookType, action: Action) {
        listener?.onDidClickItem(bookType, action)
    }

    private fun onDidClickMarkAsRead(action: Action) {
        listener?.onDidClickMarkAsRead(action)
    }
}
