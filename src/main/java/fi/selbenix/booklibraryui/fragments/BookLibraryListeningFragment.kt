/*
 * Base fragment that fetches the shared book library once created and passes each update from its
 * onLibraryUpdated flow to the subclass's onBookLibraryUpdated. It also leaves error-reporting
 * breadcrumbs when the fragment resumes or its tab becomes visible.
 */
package fi.selbenix.booklibraryui.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.rx.valueOrThrow
import fi.selbenix.common.ui.tabbar.TabVisibility
import fi.selbenix.common.utils.RichieErrorReporting
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

abstract class BookLibraryListeningFragment : Fragment(), TabVisibility {
    private val bookLibrary = Provider.bookLibrary

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The updates are collected in lifecycleScope, so collection is cancelled when the
        // fragment is destroyed.
        lifecycleScope.launchWithOuterScope {
            val library = bookLibrary.single.valueOrThrow()
            library
                .onLibraryUpdated
                .onEach { onBookLibraryUpdated(it) }
                .launchIn(lifecycleScope)
        }
    }

    /**
     * Called once for each library the onLibraryUpdated flow emits.
     */
    abstract fun onBookLibraryUpdated(bookLibrary: BookLibrary)

    override fun onResume() {
        super.onResume()
        RichieErrorReporting.addBreadcrumb("Opened fragment: ${this.javaClass}")
    }

    override fun onTabVisibilityChanged(isVisible: Boolean) {
        if (isVisible) {
            RichieErrorReporting.addBreadcrumb("Tab became visible with fragment: ${this.javaClass}")
        }
    }
}
