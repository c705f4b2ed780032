/*
 * Keeps the reading list in memory and mirrors its book GUIDs into a string set in private
 * preferences, then rebuilds the list from that set on construction.
 */
package fi.selbenix.booklibraryui

import android.content.Context
import android.content.SharedPreferences
import fi.selbenix.booklibraryui.model.ReadingList
import fi.selbenix.booklibraryui.model.ReadingListHost
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListItem
import fi.selbenix.common.Guid
import java.util.Date

/**
 * Reading list host implementation which uses [SharedPreferences] to store persistent user's reading list.
 */
class DefaultReadingListHost(context: Context) : ReadingListHost {
    private val preferences: SharedPreferences = context.getSharedPreferences("prefs_reading_list", Context.MODE_PRIVATE)
    private var readingList: ReadingList? = null

    init {
        // Entries for which Guid.newGuid returns null are dropped.
        val bookGuids = preferences.getStringSet("reading_list_guids", emptySet())?.mapNotNull { Guid.newGuid(it) }
        bookGuids?.let { guids ->
            val now = Date()
            readingList = ReadingList(guids.map { ReadingListItem(it, now) })
        }
    }

    override fun readingList(): ReadingList? {
        return readingList
    }

    override fun onDidUpdateReadingList(list: ReadingList, previousList: ReadingList?) {
        val newBookGuids = list.bookGuids.map { it.toString() }.toSet()
        // apply writes asynchronously, but the in-memory list is replaced right after, so
        // readingList() reflects the update immediately.
        preferences.edit().putStringSet("reading_list_guids", newBookGuids).apply()
        readingList = list
    }

    override fun emptyListPlaceholder(): ReadingListHost.EmptyListPlaceholderStrings? {
        return null
    }

    override fun onEmptyListPlaceholderButtonClicked() {
        // do nothing
    }
}
