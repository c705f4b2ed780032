/*
 * Walks a signed-in user from a book's details to its digital edition. It then checks three
 * things: the edition shows up in the downloaded list, its first page is written to disk under a
 * folder named by the edition id, and no "Could not open edition" error is logged. Finally it
 * swaps the content server for one whose editions database is unreadable, runs a feed update and
 * checks that the page file is kept. The server is started once for the class and replaced
 * mid-test, so the shared `server` field is reassigned.
 */
package fi.belraren.kirjat.jobs

import android.app.AlertDialog
import android.util.Log
import android.view.View
import android.widget.EditText
import contentserver.ContentServer
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.click
import fi.belraren.kirjat.AppTestHost.assertShows
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.belraren.kirjat.R
import fi.selbenix.editions.EditionsHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.util.UUID

/**
 * Job 19: with an appconfig that lists editions, a signed-in user opens a digital edition from its
 * details: the edition is downloaded from the editions catalog to disk and handed to the reader
 * (the reader SDK's stand-in), with no open error.
 */
@RunWith(RobolectricTestRunner::class)
class EditionJobTest {
    companion object {
        /**
         * Both checks match on this id: the entry in the downloaded-editions list and the name of
         * the folder that holds page-1.txt.
         */
        private val EDITION = UUID.fromString("e1000000-0000-4000-8000-000000000001")
        /**
         * Each value is JSON text that JobData parses before merging, so string values carry their
         * own quotes. The same pair goes into both books_config and the top-level appconfig.
         */
        private val EDITIONS = mapOf(
            "editions_issue_list_url_template" to "\"{base}/editions/{{org}}.json\"",
            "editions_orgs" to "[\"localpress\"]",
        )

        /**
         * Set once before the class and reassigned inside the test. Both servers use the port from
         * the appconfig base URL property, so the old one is stopped before the new one starts.
         */
        private lateinit var server: ContentServer

        /**
         * With no files every data file is kept as it is; only the update check passes a
         * replacement.
         */
        private fun startServer(files: Map<String, String> = emptyMap()) = JobData.startServer(
            booksConfig = EDITIONS + mapOf(
                "app_content_url" to "\"{base}/compositions/editions.json\"",
                "app_content_compositions" to "[\"editions\", \"podcasts\"]",
            ),
            appconfig = EDITIONS + ("editions_issue_metadata_url" to "\"{base}/editions/metadata\""),
            files = files,
        )

        @BeforeClass
        @JvmStatic
        fun server() {
            server = startServer()
        }
    }

    @Test
    fun editionIsDownloadedAndHandedToTheReader() {
        val activity = AppTestHost.launchMainActivity().get()
        val root = activity.window.decorView
        AppTestHost.waitForContent()

        // Editions are downloaded with the user's token: sign in first.
        root.findViewById<View>(fi.selbenix.booklibraryui.R.id.booklibraryuiSettingsButton).performClick()
        assertShows(root, "Sign in")
        click(root, "Sign in")
        // The cast throws if the latest dialog is not an AlertDialog, which fails the test before
        // the fields are filled.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.signInEmail).setText(ServerAccount.USERNAME)
        dialog.findViewById<EditText>(R.id.signInPassword).setText(ServerAccount.PASSWORD)
        dialog.findViewById<View>(R.id.signInButton).performClick()
        assertShows(root, "Sign out")
        // Back leaves the settings, so the next lookup runs on the screen beneath it.
        activity.onBackPressed()

        assertShows(root, "Today's paper")
        click(root, "Today's paper")
        assertShows(root, "Harbour News", "A free digital edition of the harbour's newspaper.")
        val editionButton = root.findViewById<View>(fi.selbenix.booklibraryui.R.id.bookDetailsEditionButton)
        assertEquals(View.VISIBLE, editionButton.visibility)
        editionButton.performClick()

        val editions = EditionsHolder.instance!!
        // The download gets up to 30 seconds; on timeout waitUntil returns false and the assertion
        // fails.
        assertTrue(waitUntil(30_000) { editions.downloadedEditionsProvider.downloadedEditions().any { it.id == EDITION } })
        // Both the data dir and the external files dir are searched; listOfNotNull drops an absent
        // external dir. single() fails on zero matches or on more than one.
        val page = RuntimeEnvironment.getApplication().let { listOfNotNull(it.dataDir, it.getExternalFilesDir(null)) }
            .flatMap { dir -> dir.walk().filter { it.name == "page-1.txt" && it.parentFile?.name == EDITION.toString() }.toList() }
        assertEquals("Harbour News, 1 January 2024\n\nThe ferry runs again.\n", page.single().readText())
        // The condition is never true, so this only lets 2 seconds pass, giving a late open error
        // time to reach the log before it is checked.
        waitUntil(2_000) { false }
        assertTrue(ShadowLog.getLogs().none { it.type >= Log.ERROR && it.msg.orEmpty().contains("Could not open edition") })

        // A catalog update that brings a database that can't be read deletes no downloaded edition.
        server.stop()
        // Only editions/localpress.sqlite3 is replaced, with plain text; the rest of that folder
        // stays linked to the default data.
        server = startServer(mapOf("editions/localpress.sqlite3" to "not a database"))
        var updated = false
        // The update reports its outcome through the callback; the flag records it for the wait
        // below.
        editions.updateFeed { updated = it }
        assertTrue(waitUntil { updated })
        // The inner condition must stay false for all 5 seconds, so the page file found earlier
        // has to exist the whole time.
        assertFalse(waitUntil(5_000) { !page.single().exists() })
    }
}
