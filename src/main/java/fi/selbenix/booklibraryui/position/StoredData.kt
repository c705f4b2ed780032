package fi.selbenix.booklibraryui.position

import io.reactivex.Single

/**
 * Device keys stored on disk, by user key.
 */
data class StoredData(val deviceKeys: Map<String, String>)

internal val emptyData = StoredData(emptyMap())

/**
 * Load state of PositionSyncLocalStore's stored data.
 */
internal sealed class LoadState

internal object Initial : LoadState()

internal class LoadStarted(val future: Single<StoredData>) : LoadState()

internal class Updated(val storedData: StoredData) : LoadState()
