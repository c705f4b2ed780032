/*
 * Data binding adapters that map custom richie-prefixed layout attributes onto the tint, colour
 * and typeface setters of navigation bars, tabs, images, buttons and progress widgets. Each one is
 * @JvmStatic on the object, so generated binding code can call it as a static method. The typeface
 * adapter hands off to a private recursive walk. Several of the Int colour adapters wrap their
 * value in a single-colour ColorStateList.
 */
package fi.selbenix.booklibraryui.binding

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.children
import androidx.databinding.BindingAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import fi.selbenix.common.extensions.setDrawableTintColorFromInt
import fi.selbenix.common.extensions.setTintColorFromInt
import kotlin.jvm.JvmStatic

object BindingStaticProvider {

    /**
     * Depth-first walk: every ViewGroup recurses into its children, so each TextView anywhere
     * under the starting view gets the typeface, and other leaf views are left as they are.
     */
    private fun setTabBarFont(view: View, typeface: Typeface) {
        when (view) {
            is ViewGroup -> view.children.forEach { setTabBarFont(it, typeface) }
            is TextView -> view.typeface = typeface
            else -> { /* no special behaviour */
            }
        }
    }

    @JvmStatic
    @BindingAdapter("richieBottomNavigationViewTypeface")
    fun setRichieBottomNavigationViewTypeface(view: BottomNavigationView, typeface: Typeface?) {
        // A null typeface leaves the current fonts untouched instead of resetting them.
        typeface?.let {
            setTabBarFont(view, it)
        }
    }

    @JvmStatic
    @BindingAdapter("richieItemIconTint")
    fun setBottomNavigationViewItemIconTint(
        view: BottomNavigationView,
        colorStateList: ColorStateList
    ) {
        view.itemIconTintList = colorStateList
    }

    @JvmStatic
    @BindingAdapter("richieItemTextColor")
    fun setBottomNavigationViewItemIconTextColor(
        view: BottomNavigationView,
        colorStateList: ColorStateList
    ) {
        view.itemTextColor = colorStateList
    }

    @JvmStatic
    @BindingAdapter("richieImageViewTint")
    fun setImageViewTint(view: ImageView, color: Int) {
        // Colour handling is delegated to an extension from the common module.
        view.setTintColorFromInt(color)
    }

    @JvmStatic
    @BindingAdapter("richieImageViewStateTint")
    fun setImageViewStateTint(view: ImageView, colorStateList: ColorStateList) {
        view.imageTintList = colorStateList
    }

    @JvmStatic
    @BindingAdapter("richieDrawableTint")
    fun setDrawableTint(view: Button, color: Int) {
        view.setDrawableTintColorFromInt(color)
    }

    @JvmStatic
    @BindingAdapter("richieSeekBarThumbTint")
    fun setSeekBarThumbTint(view: SeekBar, color: Int) {
        // valueOf gives one colour for every state, so the thumb looks the same whether it is
        // pressed, disabled or focused.
        view.thumbTintList = ColorStateList.valueOf(color)
    }

    @JvmStatic
    @BindingAdapter("richieProgressBackgroundTint")
    fun setProgressBackgroundTint(view: ProgressBar, color: Int) {
        view.progressBackgroundTintList = ColorStateList.valueOf(color)
    }

    @JvmStatic
    @BindingAdapter("richieIndeterminateTint")
    fun setProgressIndeterminateTint(view: ProgressBar, color: Int) {
        view.indeterminateTintList = ColorStateList.valueOf(color)
    }

    @JvmStatic
    @BindingAdapter("richieTabIndicatorColor")
    fun setTabIndicatorColor(view: TabLayout, color: Int) {
        view.setSelectedTabIndicatorColor(color)
    }

    @JvmStatic
    @BindingAdapter("richieTabTextColor")
    fun setTabTextColor(view: TabLayout, color: Int) {
        // Because the list holds a single colour, selected and unselected tabs share the same text
        // colour.
        view.tabTextColors = ColorStateList.valueOf(color)
    }

}
