/*
 * Serves one SQLite catalog per organisation from a local HttpServer. It checks that
 * EditionsDatabaseListProvider fetches each catalog through a "{{org}}" URL template into a folder
 * and reads its issue guids. Each catalog is a new database with an issues(guid) table. update
 * pumps the main looper until the callback reports or 10 seconds pass. The test expects lookups by
 * UUID to work and the id set to span all organisations. It also expects update to report false
 * when one organisation has no catalog, while the others stay readable.
 */
package fi.selbenix.editions.internal.provider

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import com.sun.net.httpserver.HttpServer
import fi.selbenix.common.networking.AppdataNetworkingImpl
import fi.selbenix.editions.Edition
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.InetSocketAddress
import java.util.UUID

/**
 * The editions list: each organisation's catalog is downloaded from the URL template and read.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditionsDatabaseListProviderTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }

    @After
    fun stopServer() {
        server.stop(0)
    }

    private fun serveCatalog(org: String, vararg ids: UUID) {
        // Each catalog is built in its own new folder, and its bytes are then served from memory.
        val file = File(folder.newFolder(), "$org.sqlite3")
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE issues (guid TEXT PRIMARY KEY)")
            // The guid is passed as a bound argument, in its string form.
            ids.forEach { db.execSQL("INSERT INTO issues (guid) VALUES (?)", arrayOf(it.toString())) }
        }
        val bytes = file.readBytes()
        // Only catalogs registered here have a context, so "missing" gets no matching handler and
        // receives an error status from the server.
        server.createContext("/$org/issues.sqlite3") { exchange ->
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    private fun provider(dir: File, vararg orgs: String) = EditionsDatabaseListProvider(
        dir.path,
        "http://127.0.0.1:${server.address.port}/{{org}}/issues.sqlite3",
        orgs.toList(),
        AppdataNetworkingImpl(RuntimeEnvironment.getApplication()),
    )

    private fun update(provider: EditionsDatabaseListProvider): Boolean? {
        var result: Boolean? = null
        provider.update { result = it }
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        // Null means the callback did not arrive in time.
        return result
    }

    @Test
    fun readsTheEditionsOfEveryOrganisationsCatalog() {
        val first = UUID.randomUUID()
        val second = UUID.randomUUID()
        serveCatalog("north", first)
        serveCatalog("south", second)
        val dir = folder.newFolder("catalog")

        val provider = provider(dir, "north", "south")
        assertEquals(true, update(provider))

        assertEquals(Edition(second), provider.edition(second))
        assertNull(provider.edition(UUID.randomUUID()))
        assertEquals(setOf(first, second), provider.editionIds())

        // An organisation whose catalog cannot be had fails the update; the others still read.
        val withMissing = provider(dir, "north", "missing")
        assertEquals(false, update(withMissing))
        assertEquals(Edition(first), withMissing.edition(first))
    }
}
