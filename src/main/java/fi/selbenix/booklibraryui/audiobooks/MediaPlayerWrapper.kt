/*
 * Wraps a nullable ExoPlayer and routes every call through safely. When a call throws, the
 * exception is logged, the player reference is dropped, and errorCallback is posted to the current
 * looper. After an error or a release, every method is a no-op and the getters return -1, false or
 * null.
 */
package fi.selbenix.booklibraryui.audiobooks

import androidx.media3.common.PlaybackParameters
import androidx.media3.exoplayer.ExoPlayer
import fi.selbenix.common.Log
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.postDelayed

/**
 * Wraps the [ExoPlayer], allows null state and safe calling
 */
internal class MediaPlayerWrapper(
    mediaPlayer: ExoPlayer?,
    private val errorCallback: (Exception) -> Unit
) {
    var mediaPlayer: ExoPlayer? = mediaPlayer
        private set

    val currentPosition: Int
        get() {
            safely {
                // The lambda is inlined, so this return exits the getter. The trailing -1 is
                // reached only when an exception was caught.
                return mediaPlayer?.currentPosition?.toInt() ?: -1
            }

            return -1
        }

    val duration: Int
        get() {
            safely {
                return mediaPlayer?.duration?.toInt() ?: -1
            }

            return -1
        }

    val isPlaying: Boolean
        get() {
            safely {
                return mediaPlayer?.isPlaying ?: false
            }

            return false
        }

    /**
     * The getter returns null when there is no player. The setter ignores a null value, apart from
     * logging a warning.
     */
    var playbackParams: PlaybackParameters?
        get() {
            safely {
                return mediaPlayer?.playbackParameters
            }
            return null
        }
        set(params) {
            safely {
                if (params != null) {
                    mediaPlayer?.playbackParameters = params
                } else {
                    Log.warn { "No params given" }
                }
            }
        }

    /**
     * With postCallbackOnError false, an exception is swallowed without logging. If it is thrown
     * before the reference is cleared, mediaPlayer stays set.
     */
    fun release(postCallbackOnError: Boolean = true) {
        safely(postCallbackOnError) {
            // The player is stopped before release only if it is currently playing.
            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer?.stop()
            }

            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

    fun start() {
        safely {
            mediaPlayer?.play()
        }
    }

    fun pause() {
        safely {
            mediaPlayer?.pause()
        }
    }

    fun stop() {
        safely {
            mediaPlayer?.stop()
        }
    }

    fun seekTo(msec: Int) {
        safely {
            mediaPlayer?.seekTo(msec.toLong())
        }
    }

    private fun postErrorCallback(e: Exception) {
        Log.error(e)
        // Player errored out
        mediaPlayer = null

        // Notify the problem to the player posting
        AndroidVersionUtils.currentLooperHandler().postDelayed(0) {
            errorCallback(e)
        }
    }

    /**
     * Only Exception is caught, so Errors still propagate. Being inline lets the getters return
     * directly from within call.
     */
    private inline fun safely(
        postCallbackOnError: Boolean = true,
        call: () -> Unit
    ) {
        try {
            call()
        } catch (e: Exception) {
            if (postCallbackOnError) {
                postErrorCallback(e)
            }
        }
    }
}
