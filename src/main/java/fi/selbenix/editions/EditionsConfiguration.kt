package fi.selbenix.editions

import fi.selbenix.common.StorageOption

/**
 * Used to configure `Editions`.
 *
 * @property storageLocation Editions's internal storage location.
 */
data class EditionsConfiguration @JvmOverloads constructor(
    val storageLocation: StorageOption = StorageOption.INTERNAL,
)
