package fi.selbenix.common.files

import android.util.AtomicFile
import fi.selbenix.common.Log
import java.io.File
import java.io.IOException

/**
 * Data in a file that is replaced as a whole: a write that fails leaves the earlier data.
 */
class AtomicFileDataStore(file: File) : DataStore {
    private val atomicFile = AtomicFile(file)

    @Synchronized
    override fun read(): ByteArray? {
        return try {
            atomicFile.readFully()
        } catch (e: IOException) {
            Log.debug { "No data in ${atomicFile.baseFile}: $e" }
            null
        }
    }

    @Synchronized
    @Throws(IOException::class)
    override fun write(data: ByteArray) {
        atomicFile.baseFile.absoluteFile.parentFile?.mkdirs()
        val stream = atomicFile.startWrite()
        try {
            stream.write(data)
            atomicFile.finishWrite(stream)
        } catch (e: IOException) {
            atomicFile.failWrite(stream)
            throw e
        }
    }
}
