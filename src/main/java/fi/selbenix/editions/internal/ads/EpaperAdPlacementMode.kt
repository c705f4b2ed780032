package fi.selbenix.editions.internal.ads

/**
 * How ads are placed in e-paper editions, from the appconfig's `epaperAdPlacementMode`.
 */
internal enum class EpaperAdPlacementMode {
    DEFAULT,
    DYNAMIC,
}

/** "dynamic" (any case) is DYNAMIC; anything else, or none, is DEFAULT. */
internal fun String?.getEpaperAdPlacementMode(): EpaperAdPlacementMode =
    if (this.equals("dynamic", ignoreCase = true)) EpaperAdPlacementMode.DYNAMIC else EpaperAdPlacementMode.DEFAULT
