package fi.selbenix.booklibraryui.feed

/**
 * The request body a composition member gives for its recommendations; it is posted as it is.
 */
data class RecommendationsRequests(val body: String) : java.io.Serializable
