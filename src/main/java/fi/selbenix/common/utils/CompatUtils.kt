/*
 * Small helpers for fragment manager and drawable lookups, plus a Resources extension that
 * forwards to the object.
 */
package fi.selbenix.common.utils

import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object CompatUtils {
    /**
     * The fragment's own manager while it is added, else null.
     */
    fun getCompatFragmentManager(fragment: Fragment): FragmentManager? {
        // parentFragmentManager throws when the fragment has no manager, so isAdded is checked
        // first.
        return if (fragment.isAdded) fragment.parentFragmentManager else null
    }

    fun getDrawableCompat(resources: Resources, @DrawableRes id: Int): Drawable? {
        // The null theme resolves the drawable without theme attributes.
        return ResourcesCompat.getDrawable(resources, id, null)
    }
}

fun Resources.getDrawableCompat(@DrawableRes id: Int): Drawable? = CompatUtils.getDrawableCompat(this, id)
