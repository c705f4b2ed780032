/*
 * Fragment that shows one named book list taken from a composition. The factory puts the list
 * identifier, title, composition name and parent title into arguments. onCreate reads them back,
 * builds a BookListFragmentHelper and logs an open event. On each book library update it asks for
 * the composition from the network and hands the filtered books for the list identifier to the
 * helper. The helper sets up the view in onCreateView, filters in onStart and is released in
 * onDestroyView, while the composition subscription is disposed in onDestroy.
 */
package fi.selbenix.booklibraryui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import fi.selbenix.booklibraryui.BookCoverOverlayProvider
import fi.selbenix.booklibraryui.BookListFragmentHelper
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentBookListBinding
import fi.selbenix.booklibraryui.feed.SourcePreference
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.disposables.Disposable

class BookListFragment : ActionBarUpdatingFragment() {
    /**
     * Stays null if onCreate finds no context, and then every helper call in this class is
     * skipped.
     */
    private var helper: BookListFragmentHelper? = null
    /**
     * Holds only the latest composition request, so a newer library update cancels the callback of
     * an older one.
     */
    private var compositionDisposable: Disposable? = null
    private val eventLogger = Provider.eventLogger
    private val compositionProvider = Provider.compositionProvider
    private var listIdentifier: String? = null
    private var title: String? = null
    private var parentTitle: String? = null
    override val actionBarId: Int? = null

    /**
     * Read from the arguments on every access; when it is null, library updates load nothing.
     */
    private val compositionName: String?
        get() = arguments?.getString("compositionname")

    override val actionBarTitle: String?
        get() = title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no attached context, the arguments are not read and no helper or event is created.
        val context = context ?: return
        listIdentifier = arguments?.getString("listidentifier")
        title = arguments?.getString("title")
        parentTitle = arguments?.getString("parenttitle")

        helper = BookListFragmentHelper(
                context,
                BookCoverOverlayProvider.Type.CATEGORY_LIST_ITEM
        )

        // If the BookLibrary is already available when onCreate runs, update right away.
        Provider.bookLibrary.get()?.let { bookLibrary ->
            onBookLibraryUpdated(bookLibrary)
        }

        eventLogger.get { logger ->
            logger.value?.let { singleLogger ->
                val event = Event.create("Did open book category")
                event.setAttribute("BookCategory", title)
                // Holds only non-null titles: parentTitle null and title "Fiction" give
                // ["Fiction"].
                event.setAttribute("BookCategoryPath", listOf(parentTitle, title).filterNotNull())
                singleLogger.onEvent(event)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = BooklibraryuiFragmentBookListBinding.inflate(inflater, container, false)

        val fragmentLibraryBookType = binding.fragmentLibraryBookType
        helper?.setupView(
            binding.booklibraryBookListView.root,
            fragmentLibraryBookType.root,
            BookListFragmentHelper.bookListFilters
        )

        return binding.root
    }

    override fun onStart() {
        super.onStart()
        helper?.setFilter()
    }

    override fun onDestroyView() {
        helper?.onDestroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        compositionDisposable?.dispose()
        super.onDestroy()
    }

    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) {
        val compositionName = compositionName ?: return

        // NETWORK asks for a current composition. An unknown list identifier shows an
        // empty list rather than nothing.
        compositionDisposable?.dispose()
        // flatMap waits for the provider single, then requests the composition by name; the
        // subscriber replaces the helper's list each time a composition arrives.
        compositionDisposable = compositionProvider.single.flatMap { provider -> provider.composition(name = compositionName, sourcePreference = SourcePreference.NETWORK) }
            .subscribeBy { composition ->
                helper?.onBookListShouldUpdate(
                    BookListFragmentHelper.bookListFilteredBooks(composition.bookListBooks(listIdentifier) ?: listOf())
                )
            }
    }

    companion object {
        fun createFragment(listIdentifier: String?, title: String?, compositionName: String? = null, parentTitle: String?): BookListFragment {
            val arguments = Bundle()
            arguments.putString("listidentifier", listIdentifier)
            // Title falls back to the identifier, so title null with listIdentifier "news" stores
            // "news".
            arguments.putString("title", title ?: listIdentifier)
            arguments.putString("compositionname", compositionName)
            arguments.putString("parenttitle", parentTitle)
            val fragment = BookListFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
