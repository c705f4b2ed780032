/*
 * Lists the library filter choices and maps each one to its icon drawable and its title string
 * resource.
 */
package fi.selbenix.booklibraryui.controllers

import fi.selbenix.booklibraryui.R

public enum class Filter {
    ALL,
    AUDIOBOOKS,
    EBOOKS,
    CURRENTLY_READING,
    COMPLETED,
    DOWNLOADED,
    MUSIC,
    PLAYLISTS,
    PODCASTS,
    UPCOMING,
    /**
     * The semicolon ends the constant list so that members can follow.
     */
    ;

    /**
     * Both when blocks are exhaustive without an else, so a new constant fails to compile until it
     * is given an icon here and a title below.
     */
    internal val imageResourceId: Int
        get() =
            when (this) {
                Filter.ALL -> R.drawable.booklibraryui_filter_all
                Filter.AUDIOBOOKS -> R.drawable.booklibraryui_filter_audiobooks
                // EBOOKS maps to the filter_books drawable here and to the filter_epubs string
                // below, so resource names don't always match the constant name.
                Filter.EBOOKS -> R.drawable.booklibraryui_filter_books
                Filter.CURRENTLY_READING -> R.drawable.booklibraryui_filter_currently_reading
                Filter.COMPLETED -> R.drawable.booklibraryui_filter_completed
                Filter.DOWNLOADED -> R.drawable.booklibraryui_filter_downloaded
                Filter.MUSIC -> R.drawable.booklibraryui_filter_music
                Filter.PLAYLISTS -> R.drawable.booklibraryui_filter_playlists
                Filter.PODCASTS -> R.drawable.booklibraryui_filter_podcasts
                Filter.UPCOMING -> R.drawable.booklibraryui_filter_upcoming
            }

    /**
     * String resource for the filter's label, looked up by the same constant as the icon above.
     */
    internal val titleResourceId: Int
        get() =
            when (this) {
                Filter.ALL -> R.string.booklibraryui_filter_all
                Filter.AUDIOBOOKS -> R.string.booklibraryui_filter_audiobooks
                Filter.EBOOKS -> R.string.booklibraryui_filter_epubs
                Filter.CURRENTLY_READING -> R.string.booklibraryui_filter_currently_reading
                Filter.COMPLETED -> R.string.booklibraryui_filter_completed
                Filter.DOWNLOADED -> R.string.booklibraryui_filter_downloaded
                Filter.MUSIC -> R.string.booklibraryui_filter_music
                Filter.PLAYLISTS -> R.string.booklibraryui_filter_playlists
                Filter.PODCASTS -> R.string.booklibraryui_filter_podcasts
                Filter.UPCOMING -> R.string.booklibraryui_filter_upcoming
            }
}
