package fi.selbenix.common

/**
 * Where downloaded content is kept: the app's internal storage or its external files directory.
 */
enum class StorageOption {
    INTERNAL,
    EXTERNAL,
}
