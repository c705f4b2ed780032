package fi.selbenix.common.files

import java.io.IOException

/**
 * One blob of stored data.
 */
interface DataStore {
    /**
     * The stored data, or null when there is none.
     */
    fun read(): ByteArray?

    @Throws(IOException::class)
    fun write(data: ByteArray)
}
