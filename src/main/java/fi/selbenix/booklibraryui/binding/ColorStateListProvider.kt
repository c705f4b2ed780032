/*
 * Colour state lists that layouts bind to for edit-mode buttons, detail buttons, the tab bar, the
 * empty-library button and the player's remaining time. Each @Bindable getter builds a new
 * ColorStateList from the current ColorProvider colours on every read, so nothing is cached here.
 */
package fi.selbenix.booklibraryui.binding

import android.content.res.ColorStateList
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import fi.selbenix.common.utils.ColorStateListBuilder

object ColorStateListProvider : BaseObservable() {


    @get:Bindable
    val editModeSelectAll: ColorStateList
        get() = ColorStateListBuilder.build {
            // A negated attribute matches when that state is off, so -state_enabled selects the
            // disabled colour.
            addState(android.R.attr.state_pressed, ColorProvider.libraryEditModeSelectAllButtonTextPressedColor)
            addState(-android.R.attr.state_enabled, ColorProvider.libraryEditModeSelectAllButtonTextDisabledColor)
            // The entry without a state is the fallback when neither pressed nor disabled applies.
            addState(color = ColorProvider.libraryEditModeSelectAllButtonTextDefaultColor)
        }

    @get:Bindable
    val editModeDelete: ColorStateList
        get() = ColorStateListBuilder.build {
            addState(android.R.attr.state_pressed, ColorProvider.libraryEditModeDeleteButtonTextPressedColor)
            addState(-android.R.attr.state_enabled, ColorProvider.libraryEditModeDeleteButtonTextDisabledColor)
            addState(color = ColorProvider.libraryEditModeDeleteButtonTextDefaultColor)
        }

    @get:Bindable
    val buttonTitle: ColorStateList
        get() = ColorStateListBuilder.build {
            // Pressed and default use the same colour, so only the disabled state changes this
            // title's look.
            addState(android.R.attr.state_pressed, ColorProvider.bookDetailsTextColor)
            addState(-android.R.attr.state_enabled, ColorProvider.buttonDisabledColor)
            addState(color = ColorProvider.bookDetailsTextColor)
        }

    @get:Bindable
    val reviewButtonTitle: ColorStateList
        get() = ColorStateListBuilder.build {
            // Unlike buttonTitle, pressing switches to the review background colour rather than
            // keeping the text colour.
            addState(android.R.attr.state_pressed, ColorProvider.bookDetailsReviewBackgroundColor)
            addState(-android.R.attr.state_enabled, ColorProvider.buttonDisabledColor)
            addState(color = ColorProvider.bookDetailsTextColor)
        }

    @get:Bindable
    val tabBar: ColorStateList
        get() = ColorStateListBuilder.build {
            // Keyed on selection rather than pressing: the selected tab gets its own tint, and
            // every other tab gets the unselected one.
            addState(android.R.attr.state_selected, ColorProvider.tabBarTintSelectedColor)
            addState(color = ColorProvider.tabBarTintUnselectedColor)
        }

    @get:Bindable
    val emptyLibraryTitle: ColorStateList
        get() = ColorStateListBuilder.build {
            addState(android.R.attr.state_pressed, ColorProvider.emptyLibraryButtonBackgroundColor)
            addState(color = ColorProvider.emptyLibraryButtonTextColor)
        }

    @get:Bindable
    val audiobooksTotalTimeRemaining: ColorStateList
        get() = ColorStateListBuilder.build {
            // The total remaining time uses the dark tint when disabled and the main tint
            // otherwise.
            addState(-android.R.attr.state_enabled, ColorProvider.playerDarkTintColor)
            addState(color = ColorProvider.playerMainTintColor)
        }
}
