// Stand-in for the content servers' catalog (part of the local content server in stubs/contentserver):
// reads the data files in stubs/contentserver/data and builds from them the appconfig, compositions,
// item metadata, download info, encrypted book archives and search results that the app asks for.
package contentserver

import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.roundToInt
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal class Catalog(private val dataDir: File, private val baseUrl: String) {

    class Item(val metadata: JsonObject, val archive: JsonObject?, val tracks: List<JsonObject>) {
        val guid: String = metadata.string("guid")!!
        val kind: String = metadata.string("kind") ?: "book"
        val isFree: Boolean = metadata["is_freely_available"]?.jsonPrimitive?.booleanOrNull ?: false
        val category: String? = (metadata["extra"] as? JsonObject)?.string("category")
    }

    class Series(val series: JsonObject, val episodeGuids: List<String>)

    private val root = read("catalog.json")
    private val categories: List<JsonObject> = root.getValue("categories").jsonArray.map { it.jsonObject }
    @Volatile
    private var items: Map<String, Item> = root.getValue("items").jsonArray.associate { element ->
        val item = element.jsonObject
        val tracks = (item["tracks"] as? JsonArray)?.map { it.jsonObject } ?: emptyList()
        // The metadata lists an item's tracks as its audio items, as its download info does.
        val metadata = item.getValue("metadata").jsonObject.let { metadata ->
            if (tracks.isEmpty()) metadata else JsonObject(metadata + ("audio" to obj("items" to JsonArray(tracks.map { audioItem(it) }))))
        }
        Item(metadata, item["archive"] as? JsonObject, tracks).let { it.guid to it }
    }
    private val episodes = LinkedHashMap<String, JsonObject>()
    private val series = LinkedHashMap<String, Series>()

    // What each audio file (its path under data/audio) belongs to: true when that item is free.
    private val audioFiles = HashMap<String, () -> Boolean>()
    // The DASH tracks by asset id: their folder under data and the item they belong to.
    private val dashAssets = HashMap<String, Pair<File, Item>>()
    private val archives = ConcurrentHashMap<String, ByteArray>()

    val appconfig: JsonObject = JsonObject(read("appconfig.json") - "_about")

    /** The appconfig with the push settings of push.json in its books_config. */
    val appconfigWithPush: JsonObject = JsonObject(appconfig + ("books_config" to JsonObject(
        appconfig.getValue("books_config").jsonObject + ("push_notifications_configuration" to JsonObject(read("push.json") - "_about"))
    )))

    init {
        for (element in root.getValue("podcasts").jsonArray) {
            val podcast = element.jsonObject
            val guids = podcast.getValue("episodes").jsonArray.map { episodeElement ->
                val data = episodeElement.jsonObject
                val guid = data.string("guid")!!
                val file = data.string("audio_url")?.removePrefix("$baseUrl/audio/")
                // The app reads a cached item back by its kind; the byte length comes from the file.
                episodes[guid] = JsonObject(data + mapOf(
                    "kind" to JsonPrimitive("podcast_episode"),
                    "audio_length" to (file?.let { JsonPrimitive(audioFile(it).length()) } ?: JsonNull),
                ))
                if (file != null) audioFiles[file] = { isFreeEpisode(data) }
                guid
            }
            val seriesGuid = podcast.getValue("series").jsonObject.string("guid")!!
            series[seriesGuid] = Series(podcast.getValue("series").jsonObject, guids)
        }
        for (item in items.values) {
            for (track in item.tracks) {
                track.string("file")?.let { audioFiles[it] = { item.isFree } }
                track.string("dash")?.let { dashAssets[track.string("asset_id")!!] = File(dataDir, it) to item }
            }
        }
    }

    fun item(guid: String): Item? = items[guid]

    /** Takes an item out of the catalog, as a publisher's withdrawal does: from then on it is not found. */
    fun withdraw(guid: String) {
        items = items - guid
    }

    /** The item that carries this digital edition (its editions_guid). */
    fun editionItem(editionGuid: String): Item? = items.values.firstOrNull { it.metadata.string("editions_guid") == editionGuid }

    /** An organisation's editions database (data/editions/<org>.sqlite3: the table issues(guid)). */
    fun editionsDatabase(org: String): File? =
        File(dataDir, "editions/$org.sqlite3").takeIf { SAFE_FILE_NAME.matches(org) && it.isFile }

    /** An edition's folder (data/editions/<edition guid>) as a plain tar archive. */
    fun editionArchive(editionGuid: String): ByteArray? =
        File(dataDir, "editions/$editionGuid").takeIf { SAFE_FILE_NAME.matches(editionGuid) && it.isDirectory }
            ?.let { archives.getOrPut("edition/$editionGuid") { tar(it) } }

    fun hasEpisode(guid: String): Boolean = episodes.containsKey(guid)

    fun hasCategory(name: String): Boolean = categories.any { it.string("name") == name }

    /** The audio file under data/audio and whether the item it belongs to is free; null if unknown. */
    fun audio(path: String): Pair<File, Boolean>? {
        val isFree = audioFiles[path] ?: return null
        return audioFile(path) to isFree()
    }

    /** The item that the DASH track with this asset id belongs to; null if unknown. */
    fun dashItem(assetId: String): Item? = dashAssets[assetId]?.second

    /** A file (manifest or segment) of the DASH track with this asset id; null if unknown. */
    fun dashFile(assetId: String, name: String): File? =
        dashAssets[assetId]?.first?.let { File(it, name) }?.takeIf { SAFE_FILE_NAME.matches(name) && it.isFile }

    /** A web page of the settings links (data/pages). */
    fun page(name: String): File? =
        File(dataDir, "pages/$name").takeIf { SAFE_FILE_NAME.matches(name) && it.isFile }

    fun cover(name: String): File? =
        File(dataDir, "covers/$name").takeIf { SAFE_FILE_NAME.matches(name) && it.isFile }

    /** A composition with the metadata of every item it names, or null when there is none by that name. */
    fun composition(name: String): JsonObject? {
        val description = when {
            name == "_categories" -> categoriesComposition()
            name.startsWith("_") -> categoryComposition(name.drop(1)) ?: return null
            SAFE_FILE_NAME.matches(name) -> File(dataDir, "compositions/$name.json")
                .takeIf { it.isFile }?.let { read("compositions/$name.json") } ?: return null
            else -> return null
        }
        val bookLists = description.getValue("book_lists").jsonArray
        val members = description.getValue("members").jsonArray.map { it.jsonObject }
        val named = bookLists.flatMap { list -> list.jsonObject.getValue("books").jsonArray.map { it.jsonPrimitive.content } } +
            members.mapNotNull { it.string("book_id") }
        val seriesGuids = members.mapNotNull { it.string("podcast_series_id") }.filter { series.containsKey(it) }
        val episodeGuids = (named.filter { episodes.containsKey(it) } + seriesGuids.flatMap { series.getValue(it).episodeGuids }).distinct()
        return data(
            "compositions" to JsonArray(listOf(obj("name" to JsonPrimitive(name), "members" to JsonArray(members)))),
            "book_lists" to bookLists,
            "books" to JsonObject(named.distinct().mapNotNull { items[it] }.associate { it.guid to it.metadata }),
            "podcast_series" to JsonObject(seriesGuids.associateWith { podcast(it)!! }),
            "podcast_episodes" to JsonObject(episodeGuids.associateWith { episodes.getValue(it) }),
        )
    }

    private fun categoriesComposition(): JsonObject = obj(
        "members" to JsonArray(categories.map {
            obj("book_list_name" to it.getValue("name"), "style" to JsonPrimitive("link"), "link_icon" to (it["link_icon"] ?: JsonNull))
        }),
        "book_lists" to JsonArray(categories.map { categoryList(it) }),
    )

    private fun categoryComposition(name: String): JsonObject? {
        val category = categories.firstOrNull { it.string("name") == name } ?: return null
        return obj(
            "members" to JsonArray(listOf(obj(
                "book_list_name" to JsonPrimitive(name), "title" to category.getValue("display_name"), "style" to JsonPrimitive("inline"),
            ))),
            "book_lists" to JsonArray(listOf(categoryList(category))),
        )
    }

    private fun categoryList(category: JsonObject): JsonObject = obj(
        "name" to category.getValue("name"),
        "display_name" to category.getValue("display_name"),
        "books" to JsonArray(items.values.filter { it.category == category.string("name") }.map { JsonPrimitive(it.guid) }),
    )

    /** A podcast series with its episodes. */
    fun podcast(guid: String): JsonObject? {
        val entry = series[guid] ?: return null
        return JsonObject(entry.series + ("episodes" to JsonArray(entry.episodeGuids.map { episodes.getValue(it) })))
    }

    /** Every GUID asked lands in the array of its kind, or in not_found. */
    fun metadata(guids: List<String>): JsonObject {
        val books = mutableListOf<JsonElement>()
        val albums = mutableListOf<JsonElement>()
        val playlists = mutableListOf<JsonElement>()
        val podcastEpisodes = mutableListOf<JsonElement>()
        val notFound = mutableListOf<JsonElement>()
        for (guid in guids) {
            val item = items[guid]
            when {
                item?.kind == "album" -> albums += item.metadata
                item?.kind == "playlist" -> playlists += item.metadata
                item != null -> books += item.metadata
                episodes.containsKey(guid) -> podcastEpisodes += episodes.getValue(guid)
                else -> notFound += JsonPrimitive(guid)
            }
        }
        return data(
            "books" to JsonArray(books), "albums" to JsonArray(albums), "playlists" to JsonArray(playlists),
            "podcast_episodes" to JsonArray(podcastEpisodes), "not_found" to JsonArray(notFound),
        )
    }

    /** Product recommendations: the other items of the product's category, under the category's name. */
    fun recommendations(productGuid: String?): JsonObject {
        val item = productGuid?.let { items[it] } ?: return obj("results" to JsonArray(emptyList()))
        val category = categories.firstOrNull { it.string("name") == item.category }
        val others = items.values.filter { category != null && it.category == item.category && it.guid != item.guid }
        return obj("results" to JsonArray(if (category == null || others.isEmpty()) emptyList() else listOf(obj(
            "title" to JsonPrimitive("More in ${category.string("display_name")}"),
            "recommendations" to JsonArray(others.map { JsonPrimitive(it.guid) }),
        ))))
    }

    fun downloadInfo(item: Item): JsonObject {
        val archive = item.archive
        return obj(
            "url" to (archive?.let { JsonPrimitive("$baseUrl/archives/${item.guid}.tar.aes") } ?: JsonNull),
            "cover_url" to item.metadata.getValue("cover_url"),
            "audio_cover_url" to JsonNull,
            "author" to (item.metadata["author"] ?: JsonNull),
            "artist" to (item.metadata["artist"] ?: JsonNull),
            "title" to item.metadata.getValue("title"),
            "version" to (archive?.get("version") ?: JsonPrimitive(1)),
            "key" to (archive?.get("key") ?: JsonNull),
            "iv" to (archive?.get("iv") ?: JsonNull),
            "audio" to if (item.tracks.isEmpty()) JsonNull else obj("items" to JsonArray(item.tracks.map { audioItem(it) })),
            "kind" to JsonPrimitive(item.kind),
        )
    }

    /** The catalog's tracks with these GUIDs, as audio items. */
    fun tracks(guids: List<String>): List<JsonObject> =
        items.values.flatMap { it.tracks }.filter { it.string("guid") in guids }.map { audioItem(it) }

    // An MP3 track plays from its file (the clear package); a DASH track's URL answers its manifest's
    // address, and its key id marks it DRM-protected (the DRM package).
    private fun audioItem(track: JsonObject): JsonObject {
        val dash = track.string("dash")?.let { File(dataDir, it) }
        val url = if (dash != null) "$baseUrl/playback/${track.string("asset_id")}" else "$baseUrl/audio/${track.string("file")}"
        val length = JsonPrimitive(dash?.listFiles()?.sumOf { it.length() } ?: audioFile(track.string("file")!!).length())
        val duration = track["duration"]?.jsonPrimitive?.doubleOrNull ?: 0.0
        val asset = obj(
            "asset_id" to (track["asset_id"] ?: JsonNull),
            "key_ids" to (track["key_id"]?.let { obj("AUDIO" to it) } ?: JsonNull),
            "url" to JsonPrimitive(url),
            "duration" to JsonPrimitive(duration),
            "length" to length,
            "audio_format" to JsonPrimitive(if (dash != null) 0 else 1),
        )
        return obj(
            "title" to track.getValue("title"),
            "artist" to (track["artist"] ?: JsonNull),
            "length" to length,
            "duration" to JsonPrimitive(duration.roundToInt()),
            "guid" to track.getValue("guid"),
            "composed_by" to JsonNull,
            "lyrics_by" to JsonNull,
            "arranged_by" to JsonNull,
            "pkgs" to obj(
                "richie-multi-1" to if (dash != null) asset else JsonNull,
                "richie-clear-1" to if (dash != null) JsonNull else asset,
            ),
        )
    }

    /** The item's book folder as a tar archive, encrypted with AES-CBC under the item's key and IV. */
    fun archive(item: Item): ByteArray? {
        val archive = item.archive ?: return null
        return archives.getOrPut(item.guid) {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(
                Cipher.ENCRYPT_MODE,
                SecretKeySpec(hex(archive.string("key")!!), "AES"),
                IvParameterSpec(hex(archive.string("iv")!!)),
            )
            cipher.doFinal(tar(File(dataDir, archive.string("folder")!!)))
        }
    }

    /**
     * Search over the items and episodes: every word of the term in the title, author, artist,
     * series or description; filter as the app sends it, e.g. "kind:[book,album]&&categories:x".
     */
    fun search(term: String, filter: String?): JsonObject {
        val parts = filter?.split("&&")?.map { it.trim() } ?: emptyList()
        val kinds = parts.firstOrNull { it.startsWith("kind:") }?.removePrefix("kind:")?.trim('[', ']')
            ?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.toSet() ?: emptySet()
        val category = parts.firstOrNull { it.startsWith("categories:") }?.removePrefix("categories:")
        val words = term.lowercase(Locale.ROOT).split(Regex("\\s+")).filter { it.isNotEmpty() }

        fun matches(kind: String, itemCategory: String?, metadata: JsonObject): Boolean {
            if (kinds.isNotEmpty() && kind !in kinds) return false
            if (category != null && itemCategory != category) return false
            val text = listOf("title", "author", "artist", "series_title", "description")
                .mapNotNull { metadata.string(it) }.joinToString(" ").lowercase(Locale.ROOT)
            return words.all { it in text }
        }

        val found = items.values.filter { matches(it.kind, it.category, it.metadata) }
        val foundEpisodes = episodes.filter { (_, episode) -> matches("podcast_episode", null, episode) }
        fun ofKind(kind: String) = JsonObject(found.filter { it.kind == kind }.associate { it.guid to it.metadata })
        return data(
            "books" to JsonObject(found.filter { it.kind != "album" && it.kind != "playlist" }.associate { it.guid to it.metadata }),
            "albums" to ofKind("album"),
            "playlists" to ofKind("playlist"),
            "podcast_episodes" to JsonObject(foundEpisodes),
            "order" to JsonArray((found.map { it.guid } + foundEpisodes.keys).map { JsonPrimitive(it) }),
        )
    }

    // An episode is free while the first availability period around the current time is a free one.
    private fun isFreeEpisode(episode: JsonObject): Boolean {
        val now = Date()
        val periods = (episode["availability_periods"] as? JsonArray)?.map { it.jsonObject } ?: return false
        val current = periods.firstOrNull { now.after(date(it.string("start_date"))) && now.before(date(it.string("end_date"))) }
        return current?.string("type") == "free"
    }

    private fun audioFile(path: String) = File(dataDir, "audio/$path")

    private fun read(name: String): JsonObject =
        Json.parseToJsonElement(File(dataDir, name).readText().replace("{base}", baseUrl)).jsonObject

    companion object {
        private val SAFE_FILE_NAME = Regex("[A-Za-z0-9][A-Za-z0-9._-]*")

        // A fixed time for the archive entries, so the same book always gives the same bytes.
        private const val ARCHIVE_MTIME = 1704067200L

        fun obj(vararg pairs: Pair<String, JsonElement>) = JsonObject(linkedMapOf(*pairs))

        fun data(vararg pairs: Pair<String, JsonElement>) = obj("data" to obj(*pairs))

        fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

        fun JsonObject.int(key: String): Int? = (this[key] as? JsonPrimitive)?.intOrNull

        fun dateFormat() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        private fun date(string: String?): Date? = string?.let { runCatching { dateFormat().parse(it) }.getOrNull() }

        private fun hex(string: String) = ByteArray(string.length / 2) { string.substring(it * 2, it * 2 + 2).toInt(16).toByte() }

        /** A ustar archive of the folder's files and subfolders, in name order. */
        private fun tar(folder: File): ByteArray {
            val out = ByteArrayOutputStream()
            val entries = folder.walkTopDown().filter { it != folder }.sortedBy { it.relativeTo(folder).invariantSeparatorsPath }
            for (file in entries) {
                val name = file.relativeTo(folder).invariantSeparatorsPath + if (file.isDirectory) "/" else ""
                val bytes = if (file.isFile) file.readBytes() else ByteArray(0)
                out.write(tarHeader(name, bytes.size.toLong(), file.isDirectory))
                out.write(bytes)
                out.write(ByteArray((512 - bytes.size % 512) % 512))
            }
            out.write(ByteArray(1024))
            return out.toByteArray()
        }

        private fun tarHeader(name: String, size: Long, isDirectory: Boolean): ByteArray {
            val header = ByteArray(512)
            fun put(offset: Int, text: String) = text.toByteArray(Charsets.US_ASCII).copyInto(header, offset)
            require(name.length <= 100) { "Name too long for a tar entry: $name" }
            put(0, name)
            put(100, if (isDirectory) "0000755" else "0000644")
            put(108, "0000000")
            put(116, "0000000")
            put(124, "%011o".format(size))
            put(136, "%011o".format(ARCHIVE_MTIME))
            put(148, "        ")
            put(156, if (isDirectory) "5" else "0")
            put(257, "ustar")
            put(263, "00")
            put(148, "%06o".format(header.sumOf { it.toInt() and 0xff }) + "\u0000 ")
            return header
        }
    }
}
