package fi.belraren.kirjat.jobs

import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.texts
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.selbenix.booklibraryui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Job 16: a track's details add it to a new playlist and to an existing one; the playlist screen
 * plays the playlist, renames it in edit mode and deletes it; the server follows.
 */
@RunWith(RobolectricTestRunner::class)
class PlaylistJobTest {
    companion object {
        const val PART_1 = "c1000000-0000-4000-8000-000000000021"
        const val PART_2 = "c1000000-0000-4000-8000-000000000022"

        @BeforeClass
        @JvmStatic
        fun server() {
            AppTestHost.startServer()
        }
    }

    private fun click(root: View, text: String) =
        AppTestHost.clickable(AppTestHost.views(root).last { (it as? TextView)?.text?.toString() == text }).performClick()

    private fun shown(root: View, id: Int) = AppTestHost.views(root).filter { it.id == id }

    private fun playlists() = ServerAccount.get("/playlists/by-user")

    @Test
    fun trackToPlaylistsThenPlayEditAndDelete() {
        val activity = AppTestHost.launchMainActivity().get()
        val root = activity.window.decorView
        val part1 = activity.getString(R.string.booklibraryui_detail_song_item_title, 1, "Part 1")
        val part2 = activity.getString(R.string.booklibraryui_detail_song_item_title, 2, "Part 2")
        AppTestHost.waitForContent()
        assertTrue(ServerAccount.signInApp(activity))

        // Track details, then Add to playlist, then a new playlist named and saved.
        val tabBar = AppTestHost.views(root).filterIsInstance<BottomNavigationView>().single()
        tabBar.findViewById<View>(R.id.booklibraryui_navigation_all_books).performClick()
        assertTrue(waitUntil { texts(root).contains("Society") })
        click(root, "Society")
        assertTrue(waitUntil { texts(root).contains("Voices of the Town") })
        click(root, "Voices of the Town")
        assertTrue(waitUntil { texts(root).contains(part1) })
        click(root, part1)
        assertTrue(waitUntil { texts(root).contains("Add to playlist") && !texts(root).contains(part2) })
        click(root, "Add to playlist")
        assertTrue(waitUntil { texts(root).contains("New playlist") })
        click(root, "New playlist")
        assertTrue(waitUntil { shown(root, R.id.bookDetailsTitle).any { it.isEnabled } })
        (shown(root, R.id.bookDetailsTitle).single() as EditText).setText("Road trip")
        root.findViewById<View>(R.id.booklibraryui_action_bar_playlist_edit_button).performClick()
        assertTrue(waitUntil { playlists().let { it.contains("Road trip") && it.contains(PART_1) } })

        // The second track goes to the existing playlist.
        // Back through the playlist and Add to playlist screens to the audiobook's details.
        assertTrue((1..4).any { activity.onBackPressed(); waitUntil(3_000) { texts(root).contains(part2) } })
        click(root, part2)
        assertTrue(waitUntil { texts(root).contains("Add to playlist") && !texts(root).contains(part1) })
        click(root, "Add to playlist")
        assertTrue(waitUntil { texts(root).contains("Road trip") })
        click(root, "Road trip")
        assertTrue(waitUntil { playlists().contains(PART_2) })

        // The playlist screen from the Library: Listen opens the player. Track rows come only from
        // the music composition, which this app (no MUSIC tab) never loads, so none are shown.
        tabBar.findViewById<View>(R.id.booklibraryui_navigation_library).performClick()
        assertTrue(waitUntil { texts(root).contains("Road trip") })
        click(root, "Road trip")
        assertTrue(waitUntil { shown(root, R.id.bookDetailsListenButton).isNotEmpty() })
        shown(root, R.id.bookDetailsListenButton).single().performClick()
        assertTrue(waitUntil {
            shadowOf(activity).nextStartedActivity?.component?.className?.endsWith("AudiobookPlayerActivity") == true
        })

        // Edit mode renames the playlist; Done saves it.
        root.findViewById<View>(R.id.booklibraryui_action_bar_playlist_edit_button).performClick()
        assertTrue(waitUntil { shown(root, R.id.bookDetailsTitle).any { it.isEnabled } })
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.booklibraryui_action_bar_playlist_cancel_button).visibility)
        (shown(root, R.id.bookDetailsTitle).single() as EditText).setText("Summer trip")
        root.findViewById<View>(R.id.booklibraryui_action_bar_playlist_edit_button).performClick()
        assertTrue(waitUntil { playlists().let { it.contains("Summer trip") && it.contains(PART_1) && it.contains(PART_2) } })

        // Delete, confirmed.
        assertTrue(waitUntil { shown(root, R.id.booklibraryuiDetailSecondaryReadingListButton).isNotEmpty() })
        shown(root, R.id.booklibraryuiDetailSecondaryReadingListButton).single().performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(waitUntil { !playlists().contains("Summer trip") })
        assertEquals("""{"playlists":[]}""", playlists())
    }
}
