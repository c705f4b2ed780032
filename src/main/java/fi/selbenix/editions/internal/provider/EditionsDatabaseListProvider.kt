package fi.selbenix.editions.internal.provider

import android.database.sqlite.SQLiteDatabase
import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.AppdataNetworking
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.editions.Edition
import java.io.File
import java.net.URL
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * The editions catalog: one SQLite database per organisation, downloaded from
 * [sqliteUrlTemplate] with `{{org}}` replaced by the organisation, into [databaseDir]. Each
 * database lists the editions in the table `issues` by their `guid`.
 */
internal class EditionsDatabaseListProvider(
    private val databaseDir: String,
    private val sqliteUrlTemplate: String,
    private val orgs: List<String>,
    internal val appdataNetworking: AppdataNetworking,
) {
    private val updateListeners = CopyOnWriteArrayList<() -> Unit>()

    /** Called after each update that brought every organisation's database. */
    fun addUpdateListener(listener: () -> Unit) {
        updateListeners.add(listener)
    }

    /**
     * Downloads every organisation's database; a database replaces the old one only when its
     * download succeeded. Completion gets true when all succeeded.
     */
    fun update(completion: (Boolean) -> Unit) {
        if (orgs.isEmpty()) {
            completion(true)
            return
        }
        val pending = AtomicInteger(orgs.size)
        val failed = AtomicInteger(0)
        orgs.forEach { org ->
            val file = databaseFile(org)
            val partFile = File(file.path + ".part")
            val download = appdataNetworking.downloadToFile(URL(sqliteUrlTemplate.replace("{{org}}", org)), partFile)
            download.listener = object : URLDownload.Listener() {
                override fun onCompletion(download: URLDownload, success: Boolean, e: Exception?) {
                    if (!success || !partFile.renameTo(file)) {
                        Log.warn { "Editions catalog of $org not updated: ${e ?: download.httpStatusCode}" }
                        partFile.delete()
                        failed.incrementAndGet()
                    }
                    if (pending.decrementAndGet() == 0) {
                        val allSucceeded = failed.get() == 0
                        if (allSucceeded) {
                            updateListeners.forEach { it() }
                        }
                        completion(allSucceeded)
                    }
                }
            }
            appdataNetworking.queueDownload(download)
        }
    }

    /** Reads the databases on disk; blocks. */
    fun edition(id: UUID): Edition? =
        orgs.firstNotNullOfOrNull { org ->
            query(org, "SELECT guid FROM issues WHERE guid = ?", arrayOf(id.toString()))?.firstOrNull()
        }?.let { Edition(it) }

    /** The ids of all editions in the databases on disk, or null when one can't be read; blocks. */
    fun editionIds(): Set<UUID>? =
        orgs.flatMapTo(mutableSetOf()) { org -> query(org, "SELECT guid FROM issues", null) ?: return null }

    private fun databaseFile(org: String): File = File(databaseDir, "$org.sqlite3")

    /** Null when the database can't be opened or queried. */
    private fun query(org: String, sql: String, args: Array<String>?): List<UUID>? {
        val file = databaseFile(org)
        if (!file.exists()) {
            return emptyList()
        }
        return try {
            SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { database ->
                database.rawQuery(sql, args).use { cursor ->
                    val ids = mutableListOf<UUID>()
                    while (cursor.moveToNext()) {
                        runCatching { UUID.fromString(cursor.getString(0)) }.getOrNull()?.let(ids::add)
                    }
                    ids
                }
            }
        } catch (e: Exception) {
            Log.warn(e)
            null
        }
    }
}
