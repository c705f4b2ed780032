// Test-side stand-in for Android's media session service (a host part): Robolectric keeps media
// sessions and controllers apart, so this routes a controller's transport controls and media
// buttons to the app's live session callback (which, as on Android, knows its session and state),
// and the session's metadata and events to the controllers, on the main thread as the system does.
// Used through @Config(shadows = ...).
package fi.belraren.kirjat.jobs

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ListView
import androidx.media.MediaBrowserServiceCompat
import androidx.recyclerview.widget.RecyclerView
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayerActivity
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayerService
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession

object MediaSessionHost {
    private var callback: MediaSession.Callback? = null

    /** The playback state the app's session last published, as the system keeps it. */
    var playbackState: PlaybackState? = null
        private set
    private val controllers = mutableListOf<Controller>()
    private val main = Handler(Looper.getMainLooper())

    /**
     * From the Featured tab, opens [title]'s details and taps Listen, with the playback service bound
     * to the player's MediaBrowser as Android binds it; gives the service and the player activity that
     * the app started, set up.
     */
    fun listen(main: Activity, title: String): Pair<AudiobookPlayerService, ActivityController<AudiobookPlayerActivity>> {
        val root = main.window.decorView
        // The Featured tab's Audiobooks list lies below the first screen: scroll down to it.
        val featured = AppTestHost.views(root).filterIsInstance<RecyclerView>().first { (it.adapter?.itemCount ?: 0) > 2 }
        assertTrue(waitUntil {
            featured.scrollBy(0, 200)
            AppTestHost.texts(root).contains(title)
        })
        AppTestHost.click(root, title)

        val application = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(AudiobookPlayerService::class.java).create().get()
        shadowOf(application).setComponentNameAndServiceForBindService(
            ComponentName(application, AudiobookPlayerService::class.java),
            service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)),
        )
        assertTrue(waitUntil { root.findViewById<View>(R.id.bookDetailsListenButton)?.let { it.isShown && it.hasOnClickListeners() } == true })
        root.findViewById<View>(R.id.bookDetailsListenButton).performClick()
        var started: Intent? = null
        assertTrue(waitUntil(30_000) {
            started = started ?: shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == AudiobookPlayerActivity::class.java.name }
            started != null
        })
        // The player's position animation spans a whole track: let its frames follow the host's clock
        // (Robolectric otherwise runs vsync, and the clock with it, until the animation ends).
        ShadowChoreographer.setPaused(true)
        return service to Robolectric.buildActivity(AudiobookPlayerActivity::class.java, started).setup()
    }

    /** Lets the host's clock run, so that the player's own thread moves on, until [condition] holds. */
    fun playing(condition: () -> Boolean) = waitUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        condition()
    }

    /** Opens the player's table of contents and taps the entry titled [title]. */
    fun chooseTocEntry(player: Activity, title: String) {
        player.findViewById<View>(R.id.audiobooksTocButton).performClick()
        val toc = player.findViewById<ListView>(R.id.audiobooksTocView)
        val entry = (0 until toc.adapter.count).first { AppTestHost.texts(toc.adapter.getView(it, null, toc)).contains(title) }
        toc.performItemClick(toc.adapter.getView(entry, null, toc), entry, toc.adapter.getItemId(entry))
    }

    private fun dispatch(block: (MediaSession.Callback) -> Unit) {
        callback?.let { main.post { block(it) } }
    }

    @Implements(MediaSession::class)
    class Session : ShadowMediaSession() {
        @RealObject private lateinit var session: MediaSession

        @Implementation
        protected fun setCallback(callback: MediaSession.Callback?, handler: Handler?) {
            MediaSessionHost.callback = callback
            reflector(SessionReflector::class.java, session).setCallback(callback, handler)
        }

        @Implementation
        protected fun setPlaybackState(state: PlaybackState?) {
            playbackState = state
            ReflectionHelpers.setField(session, "mPlaybackState", state)
            controllers.toList().forEach {
                it.setPlaybackState(state)
                main.post { it.executeOnPlaybackStateChanged(state) }
            }
        }

        @Implementation
        protected fun setMetadata(metadata: MediaMetadata?) {
            controllers.toList().forEach {
                it.setMetadata(metadata)
                main.post { it.executeOnMetadataChanged(metadata) }
            }
        }

        @Implementation
        protected fun sendSessionEvent(event: String, extras: Bundle?) {
            controllers.toList().forEach { controller ->
                main.post { controller.callbacks.forEach { it.onSessionEvent(event, extras) } }
            }
        }
    }

    @ForType(MediaSession::class)
    interface SessionReflector {
        @Direct
        fun setCallback(callback: MediaSession.Callback?, handler: Handler?)
    }

    @Implements(MediaController::class)
    class Controller : ShadowMediaController() {
        @Implementation
        override fun __constructor__(context: Context, token: MediaSession.Token) {
            super.__constructor__(context, token)
            controllers.add(this)
        }

        @Implementation
        protected fun dispatchMediaButtonEvent(keyEvent: KeyEvent): Boolean {
            dispatch { it.onMediaButtonEvent(Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, keyEvent)) }
            return true
        }
    }

    @Implements(MediaController.TransportControls::class)
    class Controls {
        @Implementation protected fun play() = dispatch { it.onPlay() }
        @Implementation protected fun pause() = dispatch { it.onPause() }
        @Implementation protected fun stop() = dispatch { it.onStop() }
        @Implementation protected fun rewind() = dispatch { it.onRewind() }
        @Implementation protected fun fastForward() = dispatch { it.onFastForward() }
        @Implementation protected fun seekTo(position: Long) = dispatch { it.onSeekTo(position) }
        @Implementation protected fun skipToQueueItem(id: Long) = dispatch { it.onSkipToQueueItem(id) }
        @Implementation protected fun sendCustomAction(action: String, args: Bundle?) = dispatch { it.onCustomAction(action, args) }
    }
}
