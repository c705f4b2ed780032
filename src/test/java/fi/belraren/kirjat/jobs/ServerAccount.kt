package fi.belraren.kirjat.jobs

import android.app.Activity
import android.view.View
import android.widget.EditText
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.belraren.kirjat.Provider
import fi.belraren.kirjat.R
import fi.belraren.kirjat.SignInPresenter
import fi.selbenix.common.appconfig.UrlProvider
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.Base64

/**
 * The content server's known account as another device of the same user sees it: its own sign-in
 * at the entitlements worker, then reads and writes of the user's data with that token.
 */
object ServerAccount {
    const val USERNAME = "reader@example.com"
    const val PASSWORD = "reader-password"

    private val base: String
        get() = URI(System.getProperty(UrlProvider.APPCONFIG_BASE_URL_PROPERTY)).let { "${it.scheme}://${it.authority}" }

    val token: String by lazy {
        val basic = Base64.getEncoder().encodeToString("$USERNAME:$PASSWORD".toByteArray())
        Regex("\"jwt\":\"([^\"]+)\"").find(call("GET", "/entitlements", null, "Basic $basic"))!!.groupValues[1]
    }

    /** Signs the app in as the Settings sign-in row does: the app's sign-in dialog, filled in and sent. */
    fun signInApp(activity: Activity): Boolean {
        SignInPresenter.presentLogin(activity)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.signInEmail).setText(USERNAME)
        dialog.findViewById<EditText>(R.id.signInPassword).setText(PASSWORD)
        dialog.findViewById<View>(R.id.signInButton).performClick()
        return waitUntil { Provider.entitlementsProvider.get()?.isLoggedIn == true && !dialog.isShowing }
    }

    fun get(path: String): String = call("GET", path, null, "Bearer $token")

    fun post(path: String, json: String): String = call("POST", path, json, "Bearer $token")

    private fun call(method: String, path: String, json: String?, authorization: String): String {
        val connection = URL(base + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.setRequestProperty("Authorization", authorization)
        if (json != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(json.toByteArray()) }
        }
        check(connection.responseCode == 200) { "$method $path: ${connection.responseCode}" }
        return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }
}
