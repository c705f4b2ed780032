package fi.belraren.kirjat.jobs

import contentserver.ContentServer
import fi.selbenix.common.appconfig.UrlProvider
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.io.File
import java.net.URI
import java.nio.file.Files

/**
 * The content server on the app's appconfig address, answering from its data folder with settings
 * of books_config and top-level appconfig keys set as a job needs them, and any given file replaced;
 * every other file stays.
 */
object JobData {
    fun startServer(
        booksConfig: Map<String, String> = emptyMap(),
        appconfig: Map<String, String> = emptyMap(),
        files: Map<String, String> = emptyMap(),
    ): ContentServer {
        val source = ContentServer.defaultDataDir
        val folder = Files.createTempDirectory("jobdata").toFile().apply { deleteOnExit() }
        fun link(from: File, to: File) = from.listFiles()!!.filter { it.name != "appconfig.json" }
            .forEach { Files.createSymbolicLink(File(to, it.name).toPath(), it.toPath()) }
        link(source, folder)
        // A replaced file (path "folder/name") gets its folder as links to the rest of that folder.
        files.forEach { (path, text) ->
            val dir = File(folder, path.substringBefore('/'))
            Files.delete(dir.toPath())
            link(File(source, dir.name), dir.apply { mkdir() })
            File(folder, path).apply { delete() }.writeText(text)
        }
        val json = Json.parseToJsonElement(File(source, "appconfig.json").readText()).jsonObject
        fun parsed(values: Map<String, String>): Map<String, JsonElement> = values.mapValues { Json.parseToJsonElement(it.value) }
        val changed = JsonObject(json + parsed(appconfig) + ("books_config" to JsonObject(json.getValue("books_config").jsonObject + parsed(booksConfig))))
        File(folder, "appconfig.json").writeText(changed.toString())
        return ContentServer.start(folder, URI(System.getProperty(UrlProvider.APPCONFIG_BASE_URL_PROPERTY)).port)
    }
}
