package fi.selbenix.booklibraryui

import androidx.annotation.DrawableRes

/**
 * Maps a category identifier to the icon shown in the category list.
 */
interface CategoryListIconProvider {
    @DrawableRes
    fun iconForCategory(categoryName: String?): Int
}
