package fi.selbenix.booklibraryui.audiobooks

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat

/**
 * Holds the audio focus for playback and tells the listener when it is granted, lost and regained,
 * and when a phone call rings, is answered or ends while focus is held. Callbacks come on the
 * thread that created it, which must have a looper.
 */
class AudiobookPlayerFocusManager(private val context: Context, private val listener: Listener) {
    interface Listener {
        /** A request was granted at once. */
        fun onDidGetFocus()

        /** Focus came back (true), or a call ended (false). */
        fun onDidGainFocus(focusGranted: Boolean)

        fun onDidLoseFocus(reason: LossReason)
    }

    enum class LossReason { FOCUS, FOCUS_TRANSIENT, PHONE_OFFHOOK, PHONE_RING }

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private val focusRequest = AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
        .setAudioAttributes(
            AudioAttributesCompat.Builder()
                .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                .setContentType(AudioAttributesCompat.CONTENT_TYPE_SPEECH)
                .build()
        )
        // Spoken word is paused rather than ducked.
        .setWillPauseWhenDucked(true)
        .setOnAudioFocusChangeListener { change ->
            when (change) {
                AudioManager.AUDIOFOCUS_GAIN -> listener.onDidGainFocus(true)
                AudioManager.AUDIOFOCUS_LOSS -> listener.onDidLoseFocus(LossReason.FOCUS)
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> listener.onDidLoseFocus(LossReason.FOCUS_TRANSIENT)
            }
        }
        .build()

    private var phoneStateListener: PhoneStateListener? = null

    fun requestAudioFocus(): Boolean {
        val granted = AudioManagerCompat.requestAudioFocus(audioManager, focusRequest) ==
            AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        if (granted) {
            listenToCalls(true)
            listener.onDidGetFocus()
        }
        return granted
    }

    fun abandonAudioFocus() {
        listenToCalls(false)
        AudioManagerCompat.abandonAudioFocusRequest(audioManager, focusRequest)
    }

    /**
     * From Android 12 on, call states need the phone state permission; without it calls are left
     * to the audio focus alone.
     */
    @Suppress("DEPRECATION")
    private fun listenToCalls(listen: Boolean) {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return
        if (!listen) {
            phoneStateListener?.let { telephonyManager.listen(it, PhoneStateListener.LISTEN_NONE) }
            phoneStateListener = null
            return
        }
        if (phoneStateListener != null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
        ) return
        phoneStateListener = object : PhoneStateListener() {
            override fun onCallStateChanged(state: Int, phoneNumber: String?) {
                when (state) {
                    TelephonyManager.CALL_STATE_RINGING -> listener.onDidLoseFocus(LossReason.PHONE_RING)
                    TelephonyManager.CALL_STATE_OFFHOOK -> listener.onDidLoseFocus(LossReason.PHONE_OFFHOOK)
                    TelephonyManager.CALL_STATE_IDLE -> listener.onDidGainFocus(false)
                }
            }
        }.also { telephonyManager.listen(it, PhoneStateListener.LISTEN_CALL_STATE) }
    }
}
