/*
 * Names the entitlements cache file inside dir and creates nothing on disk.
 */
package fi.belraren.kirjat

import java.io.File

object FileProvider {
    fun entitlementsCache(dir: File): File {
        return File(
            dir,
            "entitlements_worker_data.json"
        )
    }
}
