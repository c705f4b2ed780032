/*
 * Builds a SharedPreferences wrapper that encrypts string values at rest. createEncryptedPrefs
 * derives the key and opens the backing file. EncryptedPrefs decrypts in getString and hands out
 * an Editor that encrypts in putString. Every other read and write passes straight through by
 * delegation, except the non-string puts, which throw.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import android.util.Base64
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The store of ClearKey licences: preferences whose string values are encrypted with AES-GCM under
 * a key bound to this device (the SHA-256 of ANDROID_ID and the package name, as the EPUB DRM ties
 * its keys to ANDROID_ID). Only string values are kept.
 */
@SuppressLint("HardwareIds")
internal fun createEncryptedPrefs(context: Context): SharedPreferences {
    val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    // Values written under a different ANDROID_ID or package name give a different key, so they
    // can no longer be decrypted here.
    val key = Helpers.sha256Hash("$androidId${context.packageName}".toByteArray(Charsets.UTF_8))
    return EncryptedPrefs(
        context.getSharedPreferences("fi.selbenix.audiobooks.licenses", Context.MODE_PRIVATE),
        SecretKeySpec(key, "AES"),
    )
}

private class EncryptedPrefs(
    private val preferences: SharedPreferences,
    private val key: SecretKeySpec,
) : SharedPreferences by preferences {

    /**
     * Null for a value that does not decrypt, such as one written on another device.
     */
    override fun getString(name: String?, defValue: String?): String? {
        // A missing key returns defValue without any decryption.
        val stored = preferences.getString(name, null) ?: return defValue
        return try {
            // The stored form is Base64 of the 12-byte IV followed by the ciphertext and its tag.
            // The IV is read from the front and the rest is decrypted. Bad Base64, a value shorter
            // than the IV, or a tag that does not match throws, and the method logs it and returns
            // defValue.
            val bytes = Base64.decode(stored, Base64.NO_WRAP)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, bytes, 0, IV_LENGTH))
            String(cipher.doFinal(bytes, IV_LENGTH, bytes.size - IV_LENGTH), Charsets.UTF_8)
        } catch (e: Exception) {
            Log.warn(e)
            defValue
        }
    }

    override fun edit(): SharedPreferences.Editor = Editor(preferences.edit())

    /**
     * remove is overridden as well, so that chaining keeps returning this wrapper; a delegated
     * call would return the inner editor, whose putString does not encrypt.
     */
    private inner class Editor(private val editor: SharedPreferences.Editor) : SharedPreferences.Editor by editor {
        override fun putString(name: String?, value: String?): SharedPreferences.Editor {
            // A null value removes the key, matching what SharedPreferences.Editor.putString does
            // for null.
            if (value == null) {
                editor.remove(name)
                return this
            }
            // Each write gets a fresh random IV, as GCM requires. For example, a 5-byte value
            // stores 12 + 5 + 16 = 33 bytes, which Base64 turns into 44 characters.
            val iv = ByteArray(IV_LENGTH).also { random.nextBytes(it) }
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
            editor.putString(name, Base64.encodeToString(iv + cipher.doFinal(value.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP))
            return this
        }

        override fun remove(name: String?): SharedPreferences.Editor {
            editor.remove(name)
            return this
        }

        // Puts of other types throw UnsupportedOperationException instead of storing a value
        // unencrypted.
        override fun putStringSet(name: String?, values: MutableSet<String>?) = unsupported()
        override fun putInt(name: String?, value: Int) = unsupported()
        override fun putLong(name: String?, value: Long) = unsupported()
        override fun putFloat(name: String?, value: Float) = unsupported()
        override fun putBoolean(name: String?, value: Boolean) = unsupported()
    }

    private fun unsupported(): Nothing = throw UnsupportedOperationException("Only strings are stored encrypted")

    private companion object {
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_LENGTH = 12
        const val TAG_BITS = 128
        val random = SecureRandom()
    }
}
