// Stand-in for the content servers the app talks to (appconfig, compositions, metadata, downloads,
// digital editions, audio, podcasts, search, sign-in, sync): a small HTTP server on 127.0.0.1 and a free port that the
// start and the tests run in-process. It answers from the data files in stubs/contentserver/data,
// read from the file system (relative to the project folder unless given another folder).
// Free items are open; any other item's download info goes to signed-in accounts, its e-book archive
// (protected by the download info's key and IV) to whoever asks for it, and its access check and other
// files answer "not entitled"; the DRM licence endpoint refuses.
// E-mail code login: /email/send makes a six-digit code for the known account's address and keeps it;
// no e-mail leaves this machine: GET /email/sent lists each address with the code "sent" to it, for the
// start or a test to read and enter. /email/verify trades the code for a token, which GET /token
// (header X-TOKEN) confirms with no subscription.
package contentserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import contentserver.Catalog.Companion.data
import contentserver.Catalog.Companion.dateFormat
import contentserver.Catalog.Companion.int
import contentserver.Catalog.Companion.obj
import contentserver.Catalog.Companion.string
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class ContentServer private constructor(
    private val server: HttpServer,
    private val executor: ExecutorService,
    dataDir: File,
) {
    val baseUrl: String = "http://127.0.0.1:${server.address.port}"

    /** The address the app's appconfig setting points at. */
    val appconfigUrl: String
        get() = "$baseUrl/config/v1"

    /**
     * Whether the appconfig carries the push settings of data/push.json. Off by default: the app's own
     * start hands in no push info provider; a test of push turns it on before the app starts.
     */
    @Volatile
    var servesPushConfiguration = false

    private val catalog = Catalog(dataDir, baseUrl)

    /** Withdraws an item from the catalog (a publisher's takedown): from then on it is answered as not found. */
    fun withdraw(guid: String) = catalog.withdraw(guid)

    private val users = UserData(dataDir)

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    private class Call(val exchange: HttpExchange) {
        val method: String = exchange.requestMethod
        val path: List<String> = exchange.requestURI.path.split('/').filter { it.isNotEmpty() }
        val query: Map<String, String> = exchange.requestURI.rawQuery?.split('&')?.filter { it.isNotEmpty() }?.associate {
            val (key, value) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        } ?: emptyMap()
        val body: JsonObject? by lazy {
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            runCatching { Json.parseToJsonElement(text).jsonObject }.getOrNull()
        }

        fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

        /** The bearer token, or the token query parameter that MP3 URLs carry. */
        val token: String? = header("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ") ?: query["token"]
    }

    private fun handle(exchange: HttpExchange) {
        try {
            route(Call(exchange))
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { sendJson(Call(exchange), 500, obj("error" to JsonPrimitive(e.toString()))) }
        } finally {
            exchange.close()
        }
    }

    private fun route(call: Call) {
        val path = call.path
        val get = call.method == "GET" || call.method == "HEAD"
        val post = call.method == "POST"
        when {
            path == listOf("config", "v1") && get -> sendJson(call, 200, if (servesPushConfiguration) catalog.appconfigWithPush else catalog.appconfig)
            path.size == 2 && path[0] == "pages" && get ->
                catalog.page(path[1])?.let { sendBytes(call, "text/html; charset=utf-8", it.readBytes()) } ?: notFound(call)
            path.size == 2 && path[0] == "compositions" && get ->
                catalog.composition(path[1].removeSuffix(".json"))?.let { sendJson(call, 200, it) } ?: notFound(call)
            path == listOf("books", "metadata") && post ->
                sendJson(call, 200, catalog.metadata(call.body?.get("book_guids")?.jsonArray?.map { guid(it.jsonPrimitive.content) } ?: emptyList()))
            path.size == 2 && path[0] == "books" && path[1].endsWith(".json") && get -> downloadInfo(call, guid(path[1].removeSuffix(".json")))
            path.size == 3 && path[0] == "access" && path[1] == "books" && get -> access(call, guid(path[2]))
            path.size == 2 && path[0] == "archives" && path[1].endsWith(".tar.aes") && get -> archive(call, guid(path[1].removeSuffix(".tar.aes")))
            path.size == 2 && path[0] == "covers" && get ->
                catalog.cover(path[1])?.let { sendBytes(call, "image/png", it.readBytes()) } ?: notFound(call)
            path.firstOrNull() == "audio" && get -> audio(call, path.drop(1).joinToString("/"))
            path.size == 2 && path[0] == "playback" && get -> playback(call, guid(path[1]))
            path.size == 3 && path[0] == "dash" && get ->
                catalog.dashFile(guid(path[1]), path[2])
                    ?.let { sendBytes(call, if (it.name.endsWith(".mpd")) "application/dash+xml" else "audio/mp4", it.readBytes()) }
                    ?: notFound(call)
            path.size == 2 && path[0] == "podcasts" && path[1].endsWith(".json") && get ->
                catalog.podcast(guid(path[1].removeSuffix(".json")))?.let { sendJson(call, 200, obj("data" to it)) } ?: notFound(call)
            path.size == 2 && path[0] == "editions" && path[1].endsWith(".sqlite3") && get ->
                catalog.editionsDatabase(path[1].removeSuffix(".sqlite3"))?.let { sendBytes(call, "application/vnd.sqlite3", it.readBytes()) } ?: notFound(call)
            path.size == 3 && path[0] == "editions" && path[1] == "metadata" && get -> editionInfo(call, guid(path[2]))
            path.size == 3 && path[0] == "editions" && path[1] == "archives" && path[2].endsWith(".tar") && get ->
                editionArchive(call, guid(path[2].removeSuffix(".tar")))
            path == listOf("search") && get -> sendJson(call, 200, catalog.search(call.query["q"].orEmpty(), call.query["filter"]))
            path == listOf("recommendations") && post -> sendJson(call, 200, catalog.recommendations(call.body?.string("product_guid")?.let(::guid)))
            path == listOf("entitlements") && get -> signIn(call)
            path == listOf("email", "send") && post -> sendCode(call)
            path == listOf("email", "verify") && post -> verifyCode(call)
            path == listOf("email", "sent") && get -> synchronized(users) { sendJson(call, 200, obj("sent" to JsonArray(users.sentCodes.toList()))) }
            path == listOf("token") && get -> verifyToken(call)
            path == listOf("readinglist") -> listSync(call) { it.readingList }
            path == listOf("readbooks") -> listSync(call) { it.readBooks }
            path.size == 2 && path[0] == "positions" -> positions(call, path[1])
            path.size == 2 && path[0] == "ratings" -> ratings(call, path[1])
            path.size == 2 && path[0] == "playlists" -> playlists(call, path[1])
            path == listOf("tracks", "metadata") && post -> {
                val guids = call.body?.get("trackGuids")?.jsonArray?.map { guid(it.jsonPrimitive.content) }
                sendJson(call, 200, obj("tracks" to JsonArray(catalog.tracks(guids ?: emptyList()))))
            }
            path == listOf("push", "registrations") -> kept(call, "registrations", users.pushRegistrations)
            path == listOf("analytics", "events") -> kept(call, "events", users.analyticsEvents)
            // The licence server stand-in: no licence is ever issued.
            path.firstOrNull() == "drm" -> sendJson(call, 403, obj("error" to JsonPrimitive("Licence refused")))
            else -> notFound(call)
        }
    }

    // Free items are open to everybody. Any other item needs an entitlement, and no account here
    // has one: without a valid token the answer is 401, with one 403.
    private fun refusal(call: Call, isFree: Boolean): Int? = when {
        isFree -> null
        synchronized(users) { users.account(call.token) } == null -> 401
        else -> 403
    }

    // The download info goes to every signed-in account; whether it may open the item is the access
    // check's answer. The archive needs no token: only the download info's key and IV open it.
    private fun downloadInfo(call: Call, guid: String) {
        val item = catalog.item(guid) ?: return notFound(call)
        refusal(call, item.isFree)?.takeIf { it == 401 }?.let { return notEntitled(call, it) }
        sendJson(call, 200, obj("data" to catalog.downloadInfo(item)))
    }

    private fun access(call: Call, guid: String) {
        val item = catalog.item(guid) ?: return notFound(call)
        refusal(call, item.isFree)?.let { return notEntitled(call, it) }
        sendJson(call, 200, obj())
    }

    private fun archive(call: Call, guid: String) {
        val item = catalog.item(guid) ?: return notFound(call)
        catalog.archive(item)?.let { sendBytes(call, "application/octet-stream", it) } ?: notFound(call)
    }

    // An edition's download info and files go to those who may open the catalog item that carries it.
    private fun editionInfo(call: Call, guid: String) {
        val item = catalog.editionItem(guid) ?: return notFound(call)
        refusal(call, item.isFree)?.let { return notEntitled(call, it) }
        val size = catalog.editionArchive(guid)?.size ?: return notFound(call)
        sendJson(call, 200, obj("variants" to obj("phone" to obj(
            "url" to JsonPrimitive("$baseUrl/editions/archives/$guid.tar"), "size" to JsonPrimitive(size),
        ))))
    }

    private fun editionArchive(call: Call, guid: String) {
        val item = catalog.editionItem(guid) ?: return notFound(call)
        refusal(call, item.isFree)?.let { return notEntitled(call, it) }
        catalog.editionArchive(guid)?.let { sendBytes(call, "application/x-tar", it) } ?: notFound(call)
    }

    private fun audio(call: Call, path: String) {
        val (file, isFree) = catalog.audio(path) ?: return notFound(call)
        refusal(call, isFree)?.let { return notEntitled(call, it) }
        sendBytes(call, "audio/mpeg", file.readBytes())
    }

    // A DASH track's URL gives its manifest's address to those who may play the item. The manifest and
    // segments are served to anybody: they are encrypted, and no licence for their key is ever issued.
    private fun playback(call: Call, assetId: String) {
        val item = catalog.dashItem(assetId) ?: return notFound(call)
        refusal(call, item.isFree)?.let { return notEntitled(call, it) }
        sendJson(call, 200, obj("url" to JsonPrimitive("$baseUrl/dash/$assetId/manifest.mpd")))
    }

    /** E-mail code login, first step: 422 for an address that is not one, 402 when no account has it. */
    private fun sendCode(call: Call): Unit = synchronized(users) {
        val email = call.body?.string("email")?.takeIf { EMAIL.matches(it) }
            ?: return sendJson(call, 422, obj("error" to JsonPrimitive("Invalid e-mail address")))
        users.sendCode(email) ?: return sendJson(call, 402, obj("error" to JsonPrimitive("No account")))
        sendJson(call, 200, obj())
    }

    /** E-mail code login, second step: the code last sent to the address gives a token. */
    private fun verifyCode(call: Call): Unit = synchronized(users) {
        val email = call.body?.string("email").orEmpty()
        if (!users.hasAccount(email)) return sendJson(call, 402, obj("error" to JsonPrimitive("No account")))
        val token = users.verifyCode(email, call.body?.string("code").orEmpty())
            ?: return sendJson(call, 403, obj("error" to JsonPrimitive("Wrong code")))
        sendJson(call, 200, obj("token" to JsonPrimitive(token)))
    }

    /** The access-token check of the e-mail login: a token this server issued, with no subscription. */
    private fun verifyToken(call: Call): Unit = synchronized(users) {
        val token = call.header("X-TOKEN")
        val account = users.account(token) ?: return sendJson(call, 401, obj("error" to JsonPrimitive("Unknown token")))
        sendJson(call, 200, obj(
            "token" to JsonPrimitive(token),
            "subscription" to JsonNull,
            "alerts" to JsonArray(emptyList()),
            "settings_links" to JsonArray(listOf(obj(
                "title" to JsonPrimitive("Your account"),
                "url" to JsonPrimitive("$baseUrl/pages/account.html"),
                "open_external_browser" to JsonPrimitive(false),
            ))),
            "subaccounts" to JsonArray(emptyList()),
            "push_external_user_id" to JsonPrimitive(account.username),
        ))
    }

    /** The entitlements worker: Basic credentials of the known account give a token. */
    private fun signIn(call: Call) {
        val credentials = call.header("Authorization")?.takeIf { it.startsWith("Basic ", ignoreCase = true) }
            ?.let { runCatching { String(Base64.getDecoder().decode(it.substring(6).trim()), Charsets.UTF_8) }.getOrNull() }
            ?.split(':', limit = 2)
        val token = credentials?.takeIf { it.size == 2 }?.let { synchronized(users) { users.signIn(it[0], it[1]) } }
            ?: return sendJson(call, 401, obj("error" to JsonPrimitive("Wrong username or password")))
        val expires = dateFormat().format(Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000L))
        sendJson(call, 200, obj("jwt" to JsonPrimitive(token), "expires" to JsonPrimitive(expires)))
    }

    /** Reading list and read-books list: GET reads, POST applies the edits first; both answer the list. */
    private fun listSync(call: Call, list: (UserData.Account) -> LinkedHashMap<String, String>): Unit = synchronized(users) {
        val account = users.account(call.token) ?: return notSignedIn(call)
        val items = list(account)
        if (call.method == "POST") {
            val now = dateFormat().format(Date())
            for (edit in call.body?.get("edits")?.jsonArray?.map { it.jsonObject } ?: emptyList()) {
                val guid = guid(edit.string("contentGuid") ?: continue)
                when (edit.string("newState")) {
                    "active" -> items.putIfAbsent(guid, edit.string("changedAt") ?: now)
                    "removed" -> items.remove(guid)
                }
            }
        } else if (call.method != "GET") {
            return notFound(call)
        }
        sendJson(call, 200, obj("items" to JsonArray(items.map { (guid, addedAt) ->
            obj("contentGuid" to JsonPrimitive(guid), "addedAt" to JsonPrimitive(addedAt))
        })))
    }

    /** Position sync: a user key per account, a device key per registration, the latest position per device and content. */
    private fun positions(call: Call, step: String): Unit = synchronized(users) {
        val account = users.account(call.token) ?: return notSignedIn(call)
        val body = call.body
        when {
            step == "userRegistration" && call.method == "POST" -> {
                val userKey = account.userKey ?: UUID.randomUUID().toString().also { account.userKey = it }
                sendJson(call, 200, obj("userKey" to JsonPrimitive(userKey)))
            }
            step == "deviceRegistration" && call.method == "POST" -> {
                val userKey = body?.string("userId")
                if (userKey == null || userKey != account.userKey) return sendJson(call, 403, obj("error" to JsonPrimitive("Not this account's key")))
                val deviceKey = UUID.randomUUID().toString()
                users.deviceKeys[deviceKey] = userKey
                sendJson(call, 200, obj("deviceKey" to JsonPrimitive(deviceKey)))
            }
            step == "positions" && call.method == "GET" -> {
                val userKey = call.query["user_key"]
                if (userKey == null || userKey != account.userKey) return sendJson(call, 403, obj("error" to JsonPrimitive("Not this account's key")))
                sendJson(call, 200, obj("positions" to JsonArray(users.positions[userKey]?.values?.toList() ?: emptyList())))
            }
            step == "position" && call.method == "POST" -> {
                val userKey = body?.string("userKey")
                val deviceKey = body?.string("deviceKey")
                val contentId = body?.get("contentId")
                if (userKey == null || userKey != account.userKey || users.deviceKeys[deviceKey] != userKey || contentId == null) {
                    return sendJson(call, 403, obj("error" to JsonPrimitive("Not this account's key")))
                }
                users.positions.getOrPut(userKey) { LinkedHashMap() }["$deviceKey $contentId"] = obj(
                    "deviceKey" to JsonPrimitive(deviceKey),
                    "serverContentId" to contentId,
                    "time" to JsonPrimitive(dateFormat().format(Date())),
                    "position" to (body["position"] ?: JsonNull),
                )
                sendJson(call, 200, obj())
            }
            else -> notFound(call)
        }
    }

    /** Ratings: everybody's summaries, the user's own ratings, and a user's rating of an item. */
    private fun ratings(call: Call, step: String): Unit = synchronized(users) {
        when {
            step == "summaries" && call.method == "GET" -> {
                val all = users.accounts().flatMap { it.ratings.entries }.groupBy({ it.key }, { it.value })
                sendJson(call, 200, obj("summaries" to JsonObject(all.mapValues { (_, values) ->
                    obj("count" to JsonPrimitive(values.size), "mean" to JsonPrimitive(values.average()))
                })))
            }
            step == "by-user" && call.method == "GET" -> {
                val account = users.account(call.token) ?: return notSignedIn(call)
                sendJson(call, 200, obj("ratings" to JsonObject(account.ratings.mapValues { JsonPrimitive(it.value) })))
            }
            call.method == "POST" -> {
                val account = users.account(call.token) ?: return notSignedIn(call)
                val guid = guid(step)
                if (catalog.item(guid) == null && !catalog.hasEpisode(guid)) return notFound(call)
                val rating = call.body?.int("rating") ?: return sendJson(call, 400, obj("error" to JsonPrimitive("No rating")))
                account.ratings[guid] = rating
                sendJson(call, 200, obj())
            }
            else -> notFound(call)
        }
    }

    /** Playlists of the user: list, create, edit on the revision it was based on, delete. */
    private fun playlists(call: Call, step: String): Unit = synchronized(users) {
        val account = users.account(call.token) ?: return notSignedIn(call)
        val edit = call.body
        when {
            step == "by-user" && call.method == "GET" ->
                sendJson(call, 200, obj("playlists" to JsonArray(account.playlists.values.toList())))
            step == "create" && call.method == "POST" && edit != null -> {
                val playlist = playlist(UUID.randomUUID().toString(), 1, edit, null)
                account.playlists[playlist.string("playlistId")!!] = playlist
                sendJson(call, 200, playlist)
            }
            call.method == "POST" && edit != null -> {
                val id = guid(step)
                val current = account.playlists[id] ?: return notFound(call)
                val revision = current.int("revision")!!
                val basedOn = edit.int("previousRevision")
                if (basedOn != revision) return sendJson(call, 409, obj("error" to JsonPrimitive("Playlist changed since revision $basedOn")))
                val playlist = playlist(id, revision + 1, edit, current)
                account.playlists[id] = playlist
                sendJson(call, 200, playlist)
            }
            call.method == "DELETE" ->
                if (account.playlists.remove(guid(step)) != null) sendJson(call, 200, obj()) else notFound(call)
            else -> notFound(call)
        }
    }

    private fun playlist(id: String, revision: Int, edit: JsonObject, current: JsonObject?): JsonObject {
        fun field(key: String): JsonElement = edit[key] ?: current?.get(key) ?: JsonNull
        return obj(
            "tracks" to (edit["tracks"] ?: current?.get("tracks") ?: JsonArray(emptyList())),
            "name" to field("name"),
            "description" to field("description"),
            "coverImageURL" to field("coverImageURL"),
            "playlistId" to JsonPrimitive(id),
            "revision" to JsonPrimitive(revision),
            "editable" to JsonPrimitive(true),
            "changedAt" to JsonPrimitive(dateFormat().format(Date())),
        )
    }

    /** Push registrations and analytics events: POST keeps the body, GET lists what was kept. */
    private fun kept(call: Call, name: String, list: MutableList<JsonElement>): Unit = synchronized(users) {
        when (call.method) {
            "POST" -> {
                list += call.body ?: return sendJson(call, 400, obj("error" to JsonPrimitive("Not JSON")))
                sendJson(call, 200, obj())
            }
            "GET" -> sendJson(call, 200, obj(name to JsonArray(list.toList())))
            else -> notFound(call)
        }
    }

    private fun notFound(call: Call) = sendJson(call, 404, obj("error" to JsonPrimitive("Not found")))

    private fun notSignedIn(call: Call) = sendJson(call, 401, obj("error" to JsonPrimitive("Not signed in")))

    private fun notEntitled(call: Call, status: Int) =
        sendJson(call, status, obj("error" to JsonPrimitive(if (status == 401) "Not signed in" else "Not entitled")))

    /** JSON with an ETag; a GET whose If-None-Match names the same body gets 304. */
    private fun sendJson(call: Call, status: Int, json: JsonElement) {
        val bytes = json.toString().toByteArray(Charsets.UTF_8)
        val headers = call.exchange.responseHeaders
        headers["Content-Type"] = "application/json; charset=utf-8"
        if (status == 200 && call.method == "GET") {
            val etag = "\"" + MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }.take(32) + "\""
            headers["ETag"] = etag
            if (call.header("If-None-Match") == etag) {
                call.exchange.sendResponseHeaders(304, -1)
                return
            }
        }
        send(call, status, bytes)
    }

    /** A file body; a Range request gets its part (206), or 416 when the range is outside the body. */
    private fun sendBytes(call: Call, contentType: String, bytes: ByteArray) {
        val headers = call.exchange.responseHeaders
        headers["Content-Type"] = contentType
        headers["Accept-Ranges"] = "bytes"
        val range = call.header("Range")?.let { Regex("bytes=(\\d*)-(\\d*)").matchEntire(it.trim()) }
            ?: return send(call, 200, bytes)
        val (from, to) = range.destructured
        val size = bytes.size.toLong()
        val start = if (from.isEmpty()) size - (to.toLongOrNull() ?: 0) else from.toLong()
        val end = if (from.isEmpty() || to.isEmpty()) size - 1 else minOf(to.toLong(), size - 1)
        if (start < 0 || start >= size || end < start) {
            headers["Content-Range"] = "bytes */$size"
            return send(call, 416, ByteArray(0))
        }
        headers["Content-Range"] = "bytes $start-$end/$size"
        send(call, 206, bytes.copyOfRange(start.toInt(), end.toInt() + 1))
    }

    private fun send(call: Call, status: Int, bytes: ByteArray) {
        if (call.method == "HEAD") {
            call.exchange.responseHeaders["Content-Length"] = bytes.size.toString()
            call.exchange.sendResponseHeaders(status, -1)
            return
        }
        call.exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        call.exchange.responseBody.write(bytes)
    }

    companion object {
        /** The data files beside this server in the project. */
        val defaultDataDir: File
            get() = File(System.getProperty("user.dir"), "stubs/contentserver/data")

        /** Starts a server on 127.0.0.1 and the port given (a free one by default), answering from the data folder. */
        fun start(dataDir: File = defaultDataDir, port: Int = 0): ContentServer {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val executor = Executors.newCachedThreadPool { runnable ->
                Thread(runnable, "content-server").apply { isDaemon = true }
            }
            server.executor = executor
            val contentServer = ContentServer(server, executor, dataDir)
            server.createContext("/") { contentServer.handle(it) }
            server.start()
            return contentServer
        }

        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

        private fun guid(string: String): String =
            runCatching { UUID.fromString(string).toString() }.getOrDefault(string)
    }
}
