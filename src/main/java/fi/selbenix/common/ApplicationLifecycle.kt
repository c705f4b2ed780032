/*
 * Tracks whether the app process as a whole is in the foreground and calls Callbacks on each
 * transition. It observes ProcessLifecycleOwner from construction until
 * stopListeningForApplicationLifecycleCallbacks. appInBackground starts from the current process
 * state. After that only ON_RESUME and ON_STOP change it, and each fires its callback only when
 * the flag actually flips.
 */
package fi.selbenix.common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

class ApplicationLifecycle(
    private val callbacks: Callbacks
) : LifecycleEventObserver {
    /**
     * Returns a boolean that is true when the application is in the background, meaning app is not
     * in foreground on the device. False otherwise.
     */
    var appInBackground: Boolean = false
        private set
    private val processLifecycleOwner: LifecycleOwner = ProcessLifecycleOwner.get()

    interface Callbacks {
        fun onAppToForeground()
        fun onAppToBackground()
    }

    init {
        // Adding the observer replays events up to the current state while appInBackground is
        // still false. A replayed ON_RESUME therefore fires no callback.
        processLifecycleOwner.lifecycle.addObserver(this)

        // Only RESUMED counts as foreground. A process that is STARTED starts out as background,
        // so its next ON_RESUME fires onAppToForeground.
        appInBackground = when (processLifecycleOwner.lifecycle.currentState) {
            Lifecycle.State.INITIALIZED,
            Lifecycle.State.CREATED,
            Lifecycle.State.STARTED,
            Lifecycle.State.DESTROYED -> true
            Lifecycle.State.RESUMED -> false
        }
    }

    fun stopListeningForApplicationLifecycleCallbacks() {
        processLifecycleOwner.lifecycle.removeObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                if (appInBackground) {
                    appInBackground = false
                    callbacks.onAppToForeground()
                }
            }
            // Background is marked on ON_STOP, not ON_PAUSE. A pause followed by a resume with no
            // stop in between fires no callback.
            Lifecycle.Event.ON_STOP -> {
                if (!appInBackground) {
                    appInBackground = true
                    callbacks.onAppToBackground()
                }
            }
            Lifecycle.Event.ON_CREATE -> {
            } // ignore
            Lifecycle.Event.ON_START -> {
            } // ignore
            Lifecycle.Event.ON_PAUSE -> {
            } // ignore
            Lifecycle.Event.ON_DESTROY -> {
            } // ignore
            Lifecycle.Event.ON_ANY -> {
            } // ignore
        }
    }
}
