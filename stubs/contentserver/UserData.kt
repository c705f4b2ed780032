// Stand-in for the content servers' user side (part of the local content server in stubs/contentserver):
// sign-in against the one account in data/accounts.json (by password, or by a one-time code sent to its
// e-mail address, the username), and what the app sends per account (reading list, read books,
// positions, ratings, playlists) kept in memory for later reads; push registrations and analytics
// events are kept as they arrive.
package contentserver

import contentserver.Catalog.Companion.obj
import contentserver.Catalog.Companion.string
import java.io.File
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

internal class UserData(dataDir: File) {

    class Account(val username: String) {
        val readingList = LinkedHashMap<String, String>()
        val readBooks = LinkedHashMap<String, String>()
        val ratings = LinkedHashMap<String, Int>()
        val playlists = LinkedHashMap<String, JsonObject>()
        var userKey: String? = null
    }

    private val passwords: Map<String, String> =
        Json.parseToJsonElement(File(dataDir, "accounts.json").readText()).jsonObject.getValue("accounts").jsonArray
            .associate { it.jsonObject.string("username")!! to it.jsonObject.string("password")!! }
    private val accounts = HashMap<String, Account>()
    private val tokens = HashMap<String, Account>()

    /** Positions by user key, each keyed by device and content. */
    val positions = HashMap<String, LinkedHashMap<String, JsonObject>>()
    val deviceKeys = HashMap<String, String>()
    val pushRegistrations = mutableListOf<JsonElement>()
    val analyticsEvents = mutableListOf<JsonElement>()

    /** The e-mails that stand in for sent ones: each address with the code it carried. */
    val sentCodes = mutableListOf<JsonElement>()
    private val codes = HashMap<String, String>()
    private val random = SecureRandom()

    /** A new token for a known account and its password; it carries no entitlements. */
    fun signIn(username: String, password: String): String? {
        if (passwords[username] != password) return null
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = accounts.getOrPut(username) { Account(username) }
        return token
    }

    /** A new six-digit code for a known account's address, kept until used; null when no account has it. */
    fun sendCode(email: String): String? {
        if (!passwords.containsKey(email)) return null
        val code = "%06d".format(random.nextInt(1_000_000))
        codes[email] = code
        sentCodes += obj("email" to JsonPrimitive(email), "code" to JsonPrimitive(code))
        return code
    }

    fun hasAccount(email: String): Boolean = passwords.containsKey(email)

    /**
     * A new token for the address whose last code this is, which uses the code up; null otherwise.
     * The token is an unsigned JWT whose subject is the account; it carries no entitlements.
     */
    fun verifyCode(email: String, code: String): String? {
        if (codes[email] != code) return null
        codes.remove(email)
        val encoder = Base64.getUrlEncoder().withoutPadding()
        fun part(json: JsonObject) = encoder.encodeToString(json.toString().toByteArray(Charsets.UTF_8))
        val token = part(obj("alg" to JsonPrimitive("none"), "typ" to JsonPrimitive("JWT"))) + "." +
            part(obj("sub" to JsonPrimitive(email), "jti" to JsonPrimitive(UUID.randomUUID().toString()))) + "."
        tokens[token] = accounts.getOrPut(email) { Account(email) }
        return token
    }

    fun account(token: String?): Account? = token?.let { tokens[it] }

    fun accounts(): Collection<Account> = accounts.values
}
