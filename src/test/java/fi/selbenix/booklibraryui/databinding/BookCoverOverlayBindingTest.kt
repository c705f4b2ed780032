/*
 * Robolectric tests for the composition book list item's data binding. inflateItem inflates the
 * layout through DataBindingUtil under the app theme. The first test checks the generated binding
 * classes for the item and for the cover overlay it includes. The second test checks that a
 * ColorProvider change made after the first bind is written again to the item's title and to the
 * overlay's title. Each test calls executePendingBindings so that bound values are applied
 * synchronously before it asserts.
 */
package fi.selbenix.booklibraryui.databinding

import android.app.Application
import android.graphics.Color
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import androidx.databinding.DataBindingUtil
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booksappui.databinding.BooklibraryuiCompositionBookListItemBinding
import fi.selbenix.booksappui.databinding.BooklibraryuiCompositionBookListItemBindingImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BookCoverOverlayBindingTest {
    /**
     * The layout is inflated with a ContextThemeWrapper around the Robolectric application, so
     * theme attributes resolve against AppTheme. A null parent with attachToParent false returns a
     * binding whose root stands alone.
     */
    private fun inflateItem(): BooklibraryuiCompositionBookListItemBinding {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), fi.belraren.kirjat.R.style.AppTheme)
        return DataBindingUtil.inflate(
            LayoutInflater.from(context),
            fi.selbenix.booksappui.R.layout.booklibraryui_composition_book_list_item,
            null,
            false
        )
    }

    /**
     * A featured row's book item: the app's layout is bound by the booksappui mapper, and the
     * library's cover overlay that it includes by the library's mapper, both reached through the
     * app's merged mapper that DataBindingUtil uses.
     */
    @Test
    fun compositionBookItemBindsTheLibraryOverlayThroughTheMergedMapper() {
        val binding = inflateItem()

        // The `is` checks confirm which generated implementation the merged mapper chose for the
        // item and for the overlay it includes.
        assertTrue(binding is BooklibraryuiCompositionBookListItemBindingImpl)
        val overlay = binding.booklibraryBookCoverOverlay
        assertTrue(overlay is BooklibraryuiBookCoverOverlayBindingImpl)
        // assertSame requires that the view found by id under the overlay's root and the overlay
        // binding's field are one and the same instance, not just equal views.
        assertSame(
            overlay.root.findViewById(fi.selbenix.booklibraryui.R.id.booklibraryuiBookListItemCoverOverlayTitle),
            overlay.booklibraryuiBookListItemCoverOverlayTitle
        )
        // Runs the bound expressions once; this part of the test passes as long as the bind does
        // not throw.
        binding.executePendingBindings()
    }

    /** A provider's change after the first bind reaches the bound views again (updateColorsAndFonts). */
    @Test
    fun providerChangeIsAppliedToTheBoundItem() {
        val binding = inflateItem()
        binding.executePendingBindings()
        val overlayTitle = binding.booklibraryBookCoverOverlay.booklibraryuiBookListItemCoverOverlayTitle
        // Both colours are overwritten with red after the first bind, so the later asserts only
        // pass if the rebind after notifyChange writes them again.
        binding.bookListItemTitle.setTextColor(Color.RED)
        overlayTitle.setTextColor(Color.RED)

        ColorProvider.notifyChange()
        // Forces the rebind triggered by the notification to run now, before the colours are read
        // back.
        binding.executePendingBindings()

        assertEquals(ColorProvider.bookListItemTitleColor, binding.bookListItemTitle.currentTextColor)
        assertEquals(ColorProvider.bookListItemCoverOverlayTitleColor, overlayTitle.currentTextColor)
    }
}
