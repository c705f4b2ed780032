package fi.selbenix.common

import android.content.Context
import android.util.TypedValue
import androidx.annotation.RawRes
import fi.selbenix.common.urldownload.ensureDirExists
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

/**
 * File, JSON and hash helpers.
 */
object Helpers {

    @JvmStatic
    fun loadStringFromDisk(file: File): String? {
        return loadBytesFromDisk(file)?.toString(Charsets.UTF_8)
    }

    /**
     * Writes through a temporary file beside the target and renames it over the target, so a
     * reader never sees a half-written file.
     */
    @JvmStatic
    fun saveStringToDisk(file: File, string: String): Boolean {
        return saveBytesToDisk(file, string.toByteArray(Charsets.UTF_8))
    }

    @JvmStatic
    fun loadBytesFromDisk(file: File): ByteArray? {
        return try {
            if (file.isFile) file.readBytes() else null
        } catch (e: IOException) {
            Log.warn(e)
            null
        }
    }

    @JvmStatic
    fun saveBytesToDisk(file: File, bytes: ByteArray): Boolean {
        val parent = file.absoluteFile.parentFile
        if (parent != null && !ensureDirExists(parent)) {
            return false
        }
        // Each save writes a temporary file of its own, so saves of one file at the same time don't clash.
        val temporary = File(parent, file.name + "." + UUID.randomUUID() + ".tmp")
        return try {
            FileOutputStream(temporary).use {
                it.write(bytes)
                it.fd.sync()
            }
            if (!temporary.renameTo(file)) {
                throw IOException("Could not rename $temporary to $file")
            }
            true
        } catch (e: IOException) {
            Log.error(e)
            temporary.delete()
            false
        }
    }

    @JvmStatic
    fun loadJsonObject(file: File): JSONObject? {
        val string = loadStringFromDisk(file) ?: return null
        return try {
            JSONObject(string)
        } catch (e: JSONException) {
            Log.warn(e)
            null
        }
    }

    /**
     * Deletes the directory and everything in it. True when nothing is left at the path.
     */
    @JvmStatic
    fun deleteDirectory(directory: File): Boolean {
        if (!directory.exists()) return true
        return directory.deleteRecursively()
    }

    /**
     * Lower-case hex SHA-256 of the string's UTF-8 bytes.
     */
    @JvmStatic
    fun sha256Hash(string: String): String {
        return sha256Hash(string.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }

    @JvmStatic
    fun sha256Hash(bytes: ByteArray): ByteArray {
        return MessageDigest.getInstance("SHA-256").digest(bytes)
    }

    @JvmStatic
    fun convertDpToPixels(context: Context, dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
    }

    @JvmStatic
    fun loadRawStringResource(context: Context, @RawRes id: Int): String {
        return context.resources.openRawResource(id).use { it.readBytes().toString(Charsets.UTF_8) }
    }
}
