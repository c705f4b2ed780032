/*
 * Defines the colour sets the reader can be drawn with and how a theme is picked. Each of the four
 * factory functions builds a new Theme by reading the matching values from ColorProvider at the
 * moment it is called. `themes` calls all four factories on every access. Lookup by identifier and
 * the default choice both go through those factories, so callers always receive fresh instances.
 */
package fi.selbenix.booklibraryui.books

import android.content.Context

import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.common.utils.isDarkModeEnabled

/**
 * As a data class, equality and hashCode compare all nine fields, not just the identifier.
 */
data class Theme(
    val identifier: String,
    val textColor: Int,
    val pageColor: Int,
    val inactiveColor: Int,
    val auxiliaryViewBackgroundColor: Int,
    val buttonBorderColor: Int,
    val selectedButtonBorderColor: Int,
    val controlTintColor: Int,
    val tocEntryTitleColor: Int
) {

    companion object {
        /**
         * Returns null when no theme matches. The comparison is exact and case-sensitive, so
         * "Sepia" does not find the "sepia" theme.
         */
        @JvmStatic
        fun getThemeWithIdentifier(identifier: String) = themes.find { it.identifier == identifier }

        /**
         * Dark mode maps to the black theme, not the dark one; any other setting gives white.
         */
        @JvmStatic
        fun getDefaultTheme(context: Context): Theme =
            if (context.isDarkModeEnabled()) black()
            else white()

        /**
         * The getter builds a new array of four new themes on each read. The order white, sepia,
         * dark, black is the order that `find` searches.
         */
        @JvmStatic
        val themes: Array<Theme>
            get() = arrayOf(white(), sepia(), dark(), black())

        /**
         * The colours are read when this is called, so a theme built earlier keeps the values that
         * were current at that time.
         */
        @JvmStatic
        fun white(): Theme =
            Theme(
                "white",
                ColorProvider.readerThemeWhiteTextColor,
                ColorProvider.readerThemeWhitePageColor,
                ColorProvider.readerThemeWhiteInactiveColor,
                ColorProvider.readerThemeWhiteAuxiliaryViewBackgroundColor,
                ColorProvider.readerThemeWhiteButtonBorderColor,
                ColorProvider.readerThemeWhiteSelectedButtonBorderColor,
                ColorProvider.readerThemeWhiteControlTintColor,
                ColorProvider.readerThemeWhiteTocEntryTitleColor
            )

        @JvmStatic
        fun sepia(): Theme =
            Theme(
                "sepia",
                ColorProvider.readerThemeSepiaTextColor,
                ColorProvider.readerThemeSepiaPageColor,
                ColorProvider.readerThemeSepiaInactiveColor,
                ColorProvider.readerThemeSepiaAuxiliaryViewBackgroundColor,
                ColorProvider.readerThemeSepiaButtonBorderColor,
                ColorProvider.readerThemeSepiaSelectedButtonBorderColor,
                ColorProvider.readerThemeSepiaControlTintColor,
                ColorProvider.readerThemeSepiaTocEntryTitleColor
            )

        @JvmStatic
        fun dark(): Theme =
            Theme(
                "dark",
                ColorProvider.readerThemeDarkTextColor,
                ColorProvider.readerThemeDarkPageColor,
                ColorProvider.readerThemeDarkInactiveColor,
                ColorProvider.readerThemeDarkAuxiliaryViewBackgroundColor,
                ColorProvider.readerThemeDarkButtonBorderColor,
                ColorProvider.readerThemeDarkSelectedButtonBorderColor,
                ColorProvider.readerThemeDarkControlTintColor,
                ColorProvider.readerThemeDarkTocEntryTitleColor
            )

        @JvmStatic
        fun black(): Theme =
            Theme(
                "black",
                ColorProvider.readerThemeBlackTextColor,
                ColorProvider.readerThemeBlackPageColor,
                ColorProvider.readerThemeBlackInactiveColor,
                ColorProvider.readerThemeBlackAuxiliaryViewBackgroundColor,
                ColorProvider.readerThemeBlackButtonBorderColor,
                ColorProvider.readerThemeBlackSelectedButtonBorderColor,
                ColorProvider.readerThemeBlackControlTintColor,
                ColorProvider.readerThemeBlackTocEntryTitleColor
            )
    }
}
