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
 * of books_config and top-level appconfig keys set as a job needs them; every other file stays.
 */
object JobData {
    fun startServer(booksConfig: Map<String, String> = emptyMap(), appconfig: Map<String, String> = emptyMap()): ContentServer {
        val source = ContentServer.defaultDataDir
        val folder = Files.createTempDirectory("jobdata").toFile().apply { deleteOnExit() }
        source.listFiles()!!.filter { it.name != "appconfig.json" }
            .forEach { Files.createSymbolicLink(File(folder, it.name).toPath(), it.toPath()) }
        val json = Json.parseToJsonElement(File(source, "appconfig.json").readText()).jsonObject
        fun parsed(values: Map<String, String>): Map<String, JsonElement> = values.mapValues { Json.parseToJsonElement(it.value) }
        val changed = JsonObject(json + parsed(appconfig) + ("books_config" to JsonObject(json.getValue("books_config").jsonObject + parsed(booksConfig))))
        File(folder, "appconfig.json").writeText(changed.toString())
        return ContentServer.start(folder, URI(System.getProperty(UrlProvider.APPCONFIG_BASE_URL_PROPERTY)).port)
    }
}
