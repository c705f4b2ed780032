/*
 * Maps a category name to its icon: the name is lowercased and stripped of leading and trailing
 * underscores, so "_Yhteiskunta_" matches "yhteiskunta"; null or unknown names get the default
 * icon.
 */
package fi.belraren.kirjat

import fi.selbenix.booklibraryui.CategoryListIconProvider

class CategoryListIconProviderImpl : CategoryListIconProvider {
    override fun iconForCategory(categoryName: String?): Int = when (categoryName?.lowercase()?.trim('_')) {
        "liiketoiminta" -> R.drawable.category_liiketoiminta
        "yhteiskunta" -> R.drawable.category_yhteiskunta
        "vaurastuminen" -> R.drawable.category_vaurastuminen
        "el_m_ntaito" -> R.drawable.category_elamantaito
        else -> R.drawable.category_ei_kategoriaa
    }
}
