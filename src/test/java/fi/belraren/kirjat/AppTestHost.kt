package fi.belraren.kirjat

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import contentserver.ContentServer
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.ContentState
import fi.selbenix.booksappui.BooksAppProvider
import fi.selbenix.common.appconfig.UrlProvider
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.URI

/**
 * The host's part for the job tests, as Android and the start do it: the content server of stubs/
 * on the address that the app's appconfig setting (appconfig.base.url, set by the build) names,
 * and the launcher activity started from its intent.
 */
object AppTestHost {
    private var server: ContentServer? = null

    /** Starts the content server once; call it before the Application is created (@BeforeClass). */
    fun startServer(): ContentServer =
        server ?: ContentServer.start(port = URI(System.getProperty(UrlProvider.APPCONFIG_BASE_URL_PROPERTY)).port)
            .also { server = it }

    fun stopServer() {
        server?.stop()
        server = null
    }

    /** The active network as Android reports a working connection: with internet, and validated. */
    fun validateNetwork() {
        val connectivityManager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)
    }

    /** The launcher activity from its intent, as Android starts it, up to resumed. */
    fun launchMainActivity(): ActivityController<Activity> {
        val application = RuntimeEnvironment.getApplication()
        val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(activityClass, intent).setup()
    }

    /** Lets the main thread and the app's background work run until [condition] holds. */
    fun waitUntil(timeoutMillis: Long = 15_000, condition: () -> Boolean): Boolean {
        val until = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return condition()
    }

    val bookLibraryController: BookLibraryController?
        get() = BooksAppProvider.bookLibraryController.get()

    /**
     * Waits for the app's content to reach READY. When it does not, the failure names the state and
     * where the app's waiting threads stand, on one line.
     */
    fun waitForContent(timeoutMillis: Long = 60_000) {
        if (waitUntil(timeoutMillis) { bookLibraryController?.contentState?.state == ContentState.State.READY }) return
        val waiting = Thread.getAllStackTraces().mapNotNull { (thread, stack) ->
            stack.firstOrNull { it.className.startsWith("fi.") || it.className.startsWith("org.chromium.net.impl") }
                ?.takeIf { thread.state != Thread.State.RUNNABLE }?.let { "${thread.name} ${thread.state} at $it" }
        }
        throw AssertionError("content ${bookLibraryController?.contentState?.state}; app threads: $waiting")
    }

    /** The visible views of [root] and below. */
    fun views(root: View): List<View> =
        if (root.visibility != View.VISIBLE) emptyList()
        else listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    fun texts(root: View): List<String> = views(root).mapNotNull { (it as? TextView)?.text?.toString() }

    /** The view that takes a tap on [view]: itself or the nearest parent with a click listener. */
    fun clickable(view: View): View = generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }

    fun click(root: View, text: String) =
        clickable(views(root).first { (it as? TextView)?.text?.toString() == text }).performClick()

    /** Scrolls the first list under [root] row by row, as a user does, until [text] shows. */
    fun scrollTo(root: View, text: String) {
        assertTrue(waitUntil { views(root).any { it is RecyclerView } })
        val list = views(root).filterIsInstance<RecyclerView>().first()
        val found = (0 until list.adapter!!.itemCount).any { position ->
            list.scrollToPosition(position)
            waitUntil(2_000) { text in texts(root) }
        }
        assertTrue("$text among ${texts(root)}", found)
    }

    fun assertShows(root: View, vararg wanted: String) {
        val shows = waitUntil { texts(root).containsAll(wanted.toList()) }
        assertTrue("${wanted.toList()} among ${texts(root)}", shows)
    }

    /** Opens [title]'s details from the Featured tab and waits for its [description]. */
    fun openDetails(activity: Activity, title: String, description: String) {
        val root = activity.window.decorView
        scrollTo(root, title)
        click(root, title)
        assertShows(root, description)
    }
}
