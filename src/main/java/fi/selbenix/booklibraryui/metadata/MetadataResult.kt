package fi.selbenix.booklibraryui.metadata

/**
 * Wrapper for [Metadata] result, we want to know where the metadata was retrieved.
 *
 * The metadata can also be null.
 */
data class MetadataResult(val metadata: Metadata?, val source: ResultSource)
