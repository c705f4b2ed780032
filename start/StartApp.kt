// The start (README: mvn -B -Pstart test): the host's part only. It starts the content server of
// stubs/, points the app's appconfig setting at it, and launches the app under Robolectric as
// Android does: the Application that the manifest names, then the launcher activity from its
// intent, up to resumed. It waits for the content and saves a PNG of the screen under target/.
// It is not one of the tests.

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import contentserver.ContentServer
import fi.selbenix.common.appconfig.UrlProvider
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi")
class StartApp {
    companion object {
        private var server: ContentServer? = null

        // Runs before Robolectric creates the Application, so the app's first appconfig request
        // finds the server at the address that the build's setting gives the app
        // (appconfig.base.url). START_SERVER=false starts the app with no server.
        @BeforeClass
        @JvmStatic
        fun startServer() {
            if (System.getenv("START_SERVER") != "false") {
                val address = java.net.URI(System.getProperty(UrlProvider.APPCONFIG_BASE_URL_PROPERTY))
                server = ContentServer.start(port = address.port)
                println("Content server: ${server?.baseUrl}")
            }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    @Test
    fun start() {
        val application = RuntimeEnvironment.getApplication()
        val launchIntent = application.packageManager.getLaunchIntentForPackage(application.packageName)
            ?: error("The manifest names no launcher activity")
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launchIntent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(activityClass, launchIntent).setup()

        // The app works on background threads and posts to the main thread: let both run.
        val waitSeconds = System.getProperty("start.wait.seconds", "8").toLong()
        val until = System.currentTimeMillis() + waitSeconds * 1000
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }

        val decorView = controller.get().window.decorView
        val bitmap = Bitmap.createBitmap(decorView.width, decorView.height, Bitmap.Config.ARGB_8888)
        decorView.draw(Canvas(bitmap))
        val file = File("target/start.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved: $file")
    }
}
