/*
 * Finds the book in the shared Library by the guid in the intent and starts loading its model.
 * Once the model and the stored position arrive, it builds a ReadingInteractor that drives the
 * swiper, the page label, the loading indicator and position storage. The table of contents drawer
 * and the settings dialog act on the interactor, and each layout change of the page container
 * sends it a new layout spec. Theme and font size are kept in private shared preferences. Model
 * loading and position reading finish asynchronously, so their callbacks check hasBeenDestroyed
 * and destroy the layouter instead of starting to read.
 */
package fi.selbenix.booklibraryui.books

import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat.requireViewById
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.common.Guid
import fi.selbenix.common.IntSize
import fi.selbenix.common.Log
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.disposables.CompositeDisposable
import fi.selbenix.swiper.SwiperView
import java.util.UUID

/**
 * The e-book reader. It opens a downloaded book of the EPUB library by the guid in its intent,
 * lays its pages out for the screen and shows them in a swiper, with the table of contents in a
 * drawer, the settings dialog (font size and theme) and an action bar that a tap shows and hides.
 * The position is stored whenever it changes; a later position read on another device is taken
 * over when the book opens.
 */
class ReadingActivity : AppCompatActivity() {
    /** Tells this presentation apart from others of the same book in the reader's events. */
    @JvmField
    val activityId: UUID = UUID.randomUUID()

    /**
     * Stays null until onCreate has checked that the library and a presentable book exist.
     */
    private var library: Library? = null
    private var book: Book? = null
    /**
     * Null until the model and position have arrived. dispatchTouchEvent and the delegate
     * callbacks depend on that.
     */
    private var interactor: ReadingInteractor? = null
    private var tocViewManager: TocViewManager? = null
    private var settingsDialog: SettingsDialogCreator.Result? = null
    /**
     * Set first thing in onDestroy, so asynchronous callbacks that finish later release the
     * layouter instead of building views.
     */
    private var hasBeenDestroyed = false
    /**
     * Holds the title subscription, which is disposed in onDestroy so the title no longer changes
     * after the activity is gone.
     */
    private val disposeBag = CompositeDisposable()

    /**
     * Assigned in onCreate before the content view exists, because updateViews reads it right
     * after the views are found.
     */
    private lateinit var readerTheme: Theme
    private var fontSizeIndex = DEFAULT_FONT_SIZE_INDEX
    private var bookTitle = ""

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var pageContainer: FrameLayout
    private lateinit var loadingIndicator: View
    private lateinit var pageNumberLabel: TextView
    private lateinit var toolbar: Toolbar
    private lateinit var actionBarViewHolder: ActionBarViewHolder

    private val preferences by lazy { getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE) }

    private val gestureDetector by lazy {
        GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                // A tap on the pages shows or hides the action bar; taps on the bar itself or with
                // the table of contents open are left to those views.
                if (tocViewManager?.isDrawerOpen == true) return false
                // While the bar is visible (alpha above 0.1), taps down to its bottom edge belong
                // to the toolbar. With the bar hidden at alpha 0, a tap anywhere toggles it.
                if (toolbar.alpha > 0.1f && event.y <= toolbar.bottom) return false
                actionBarViewHolder.toggleActionBarVisibility()
                return true
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The reader draws its own Toolbar from the layout, so the support action bar is hidden.
        supportActionBar?.hide()

        val guid = intent.getStringExtra(Book.BOOK_READING_ACTIVITY_INTENT_GUID_KEY)?.let { Guid.newGuid(it) }
        val library = LibraryProvider.getLibrary()
        val book = guid?.let { library?.getBook(it) }
        // A missing guid, library or book, or a book that is not presentable, closes the activity
        // before any view is set up.
        if (library == null || book == null || book.presentationState != Book.PresentationState.PRESENTABLE) {
            Log.error { "Cannot open book $guid for reading" }
            finish()
            return
        }
        this.library = library
        this.book = book

        // Falls back to the default theme when no theme is stored or the stored identifier gives
        // no theme.
        readerTheme = preferences.getString(KEY_THEME, null)?.let { Theme.getThemeWithIdentifier(it) }
            ?: Theme.getDefaultTheme(this)
        // A stored index outside the range is clamped; for example, 9 becomes 6 and -1 becomes 0.
        fontSizeIndex = preferences.getInt(KEY_FONT_SIZE_INDEX, DEFAULT_FONT_SIZE_INDEX).coerceIn(0, FONT_SIZE_COUNT - 1)

        setContentView(R.layout.booklibraryui_reading_activity)
        drawerLayout = requireViewById(this, R.id.booklibraryuiReadingDrawerLayout)
        pageContainer = requireViewById(this, R.id.booklibraryuiReadingPageContainer)
        loadingIndicator = requireViewById(this, R.id.booklibraryuiReadingLoadingIndicator)
        pageNumberLabel = requireViewById(this, R.id.booklibraryuiReadingPageNumberLabel)
        toolbar = requireViewById(this, R.id.booklibraryuiReadingToolbar)
        val tocButton = requireViewById<ImageButton>(this, R.id.booklibraryuiReadingTocButton)
        val settingsButton = requireViewById<TextView>(this, R.id.booklibraryuiReadingSettingsButton)
        actionBarViewHolder = ActionBarViewHolder(
            toolbar,
            tocButton,
            requireViewById(this, R.id.booklibraryuiReadingTitleLabel),
            settingsButton
        )
        tocButton.setOnClickListener { onTocButtonClicked() }
        settingsButton.setOnClickListener { showSettingsDialog() }
        // Applies the theme to the views now, before the title has arrived from the metadata.
        updateViews()

        // The title is fetched asynchronously and replaces the label only when the first metadata
        // item has one.
        Provider.appContentProvider.single
            .flatMap { it.itemMetadata(listOf(book.guid)) }
            .subscribeBy { metadata ->
                metadata.firstOrNull()?.title?.let {
                    bookTitle = it
                    updateViews()
                }
            }
            .disposeIn(disposeBag)

        loadingIndicator.visibility = View.VISIBLE
        // The screen density goes to model loading, and the result comes back through
        // onModelLoaded.
        book.modelReader().startLoadingModel(resources.displayMetrics.density) { result -> onModelLoaded(book, result) }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (interactor != null) {
            // The detector only watches the event; super still dispatches it, so the swiper and
            // buttons get every touch.
            gestureDetector.onTouchEvent(event)
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onDestroy() {
        hasBeenDestroyed = true
        disposeBag.dispose()
        settingsDialog?.dialog?.dismiss()
        settingsDialog = null
        // The interactor reports the dismissal before it is destroyed.
        interactor?.let {
            it.onDismissed()
            it.destroy()
        }
        interactor = null
        super.onDestroy()
    }

    private fun onModelLoaded(book: Book, result: ModelReader.LoadingResult?) {
        val library = library ?: return
        if (hasBeenDestroyed) {
            // The activity is gone, so the loaded renderer is released and nothing is shown.
            result?.layouter?.destroy()
            return
        }
        if (result == null) {
            // A failed load shows a dialog, and closing that dialog closes the reader.
            loadingIndicator.visibility = View.GONE
            AlertDialog.Builder(this)
                .setMessage(R.string.booklibraryui_reader_opening_failed)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener { finish() }
                .show()
            return
        }
        // The layouter's converter is passed here, while Library.readingPositionForBook passes
        // null. The callback can arrive after onDestroy, so the flag is checked again.
        library.positionPersister.readStoredPosition(book.guid, result.positionConverter) { storedPosition ->
            if (hasBeenDestroyed) {
                result.layouter.destroy()
            } else {
                startReading(library, book, result, initialPosition(library, book.guid, storedPosition))
            }
        }
    }

    /**
     * The stored position, or the one read on another device when that is further on.
     */
    private fun initialPosition(library: Library, guid: Guid, storedPosition: PositionMarker?): PositionMarker {
        val otherDevicePosition = library.syncedReadingPositionProvider?.latestReadingPositionOnOtherDevice(guid)
        return when {
            // Markers compare by their four indexes only. A stored 2/0/0/0 against another
            // device's 3/1/0/0 picks the other device's position, an equal one keeps the stored
            // position, and with neither the book opens at its start.
            otherDevicePosition != null && (storedPosition == null || otherDevicePosition > storedPosition) -> otherDevicePosition
            storedPosition != null -> storedPosition
            else -> PositionMarker(0, 0, 0, 0)
        }
    }

    private fun startReading(library: Library, book: Book, result: ModelReader.LoadingResult, position: PositionMarker) {
        val eventListener = library.readerUiEventListener
        // Inside this object, interactor refers to the activity's property, which is still null
        // until the assignment below. Delegate calls made during construction therefore do
        // nothing.
        val interactor = ReadingInteractor(this, result.layouter, result.toc, book, eventListener, position, object : ReadingInteractor.ViewDelegate {
            override fun onStartLoading() {
                loadingIndicator.visibility = View.VISIBLE
            }

            override fun onEndLoading() {
                loadingIndicator.visibility = View.GONE
            }

            override fun onPageNumberChanged() {
                pageNumberLabel.text = interactor?.pageNumberText.orEmpty()
            }

            override fun onPositionChanged(positionMarker: PositionMarker) {
                // Every position change is stored at once, so the next opening resumes here.
                library.positionPersister.storePosition(book.guid, positionMarker)
            }

            override fun onTocChanged() {
                interactor?.let { tocViewManager?.setTocList(it.tocList) }
            }
        })
        this.interactor = interactor

        // The swiper takes its pages and its swipe handling from the interactor, and the
        // interactor is then given the swiper so it can drive it.
        val swiperView = SwiperView(this, interactor.dataSource, interactor.delegate)
        pageContainer.addView(swiperView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        interactor.setPageSwiper(swiperView)
        interactor.setTheme(readerTheme)

        // Picking a TOC entry moves the interactor to that entry's marker.
        val tocViewManager = TocViewManager(requireViewById<ListView>(this, R.id.booklibraryuiReadingTocView), drawerLayout) { positionMarker ->
            this.interactor?.setCurrentPositionMarker(positionMarker)
        }
        this.tocViewManager = tocViewManager
        // The manager is itself a drawer listener, and a second listener reports opening and
        // closing as reader events.
        drawerLayout.addDrawerListener(tocViewManager)
        drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) {
                eventListener.onTocOpened(this@ReadingActivity, book)
            }

            override fun onDrawerClosed(drawerView: View) {
                eventListener.onTocClosed(this@ReadingActivity, book)
            }
        })
        tocViewManager.updateViews(readerTheme)
        tocViewManager.setTocList(interactor.tocList)

        // Every layout pass of the page container applies the spec again. The direct call covers a
        // container that already has a size.
        pageContainer.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> applyLayoutSpec() }
        applyLayoutSpec()
    }

    /** Lays the book out for the page area's size and the chosen font size. */
    private fun applyLayoutSpec() {
        val width = pageContainer.width
        val height = pageContainer.height
        // Before the first layout the container has no size, and a zero size would give a useless
        // layout.
        if (width <= 0 || height <= 0) return
        // The font scale follows the chosen button, and line height stays at its default scale of
        // 1.
        interactor?.setLayoutSpec(BookLayoutSpec(IntSize(width, height), fontScale(fontSizeIndex), 1f))
    }

    private fun onTocButtonClicked() {
        val tocViewManager = tocViewManager ?: return
        val interactor = interactor ?: return
        // The button toggles the drawer, and it opens the drawer at the current page only when the
        // manager allows it.
        if (tocViewManager.isDrawerOpen) {
            tocViewManager.closeDrawer()
        } else if (tocViewManager.canDrawerOpen()) {
            tocViewManager.openDrawer(interactor.currentPageIndex)
        }
    }

    private fun showSettingsDialog() {
        // Only one settings dialog at a time; the dismiss listener clears the field so the dialog
        // can open again.
        if (settingsDialog != null) return
        // The dialog is told the layout direction so it can follow a right-to-left layout.
        val rightToLeft = ViewCompat.getLayoutDirection(drawerLayout) == ViewCompat.LAYOUT_DIRECTION_RTL
        val result = SettingsDialogCreator.createSettingsDialog(
            this,
            Theme.themes,
            actionBarViewHolder.actionBarHeight,
            FONT_SIZE_COUNT,
            rightToLeft,
            object : SettingsDialogCreator.Listener {
                override fun onSelectedTheme(theme: Theme) = selectTheme(theme)
                override fun onSelectedFontSize(fontSizeIndex: Int) = selectFontSize(fontSizeIndex)
            }
        )
        result.viewHolder.updateViews(fontSizeIndex, readerTheme, false)
        result.dialog.setOnDismissListener { settingsDialog = null }
        settingsDialog = result
        result.dialog.show()
    }

    private fun selectTheme(theme: Theme) {
        // Choosing the current theme again does nothing, so nothing is written or redrawn.
        if (theme.identifier == readerTheme.identifier) return
        readerTheme = theme
        // The choice is saved asynchronously and read back the next time the reader opens.
        preferences.edit().putString(KEY_THEME, theme.identifier).apply()
        interactor?.setTheme(theme)
        tocViewManager?.updateViews(theme)
        updateViews()
        settingsDialog?.viewHolder?.updateViews(fontSizeIndex, theme, true)
    }

    private fun selectFontSize(index: Int) {
        if (index == fontSizeIndex) return
        fontSizeIndex = index
        preferences.edit().putInt(KEY_FONT_SIZE_INDEX, index).apply()
        // Listeners receive the button index, not a size in sp.
        book?.let { library?.readerUiEventListener?.onFontSizeChanged(this, it, index) }
        // A new font size needs a new layout of the whole book.
        applyLayoutSpec()
        settingsDialog?.viewHolder?.updateViews(index, readerTheme, true)
    }

    private fun updateViews() {
        actionBarViewHolder.updateViews(readerTheme, bookTitle)
        drawerLayout.setBackgroundColor(readerTheme.pageColor)
        pageNumberLabel.setTextColor(readerTheme.inactiveColor)
    }

    companion object {
        private const val PREFERENCES_NAME = "booklibraryui_reader"
        private const val KEY_THEME = "theme"
        private const val KEY_FONT_SIZE_INDEX = "font_size_index"

        /** The settings dialog's font buttons run from 11 sp in steps of 2 sp. */
        private const val FONT_SIZE_COUNT = 7
        /**
         * Index 3 is the 17 sp button (11 + 2 × 3), which is the one fontScale maps to 1.
         */
        private const val DEFAULT_FONT_SIZE_INDEX = 3

        /** The layout's font scale for a font button: 1 for the default button. */
        internal fun fontScale(index: Int): Double = (11.0 + 2 * index) / (11.0 + 2 * DEFAULT_FONT_SIZE_INDEX)
    }
}
