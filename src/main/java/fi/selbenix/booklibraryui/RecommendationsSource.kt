/*
 * Tells the related items processor to load recommendations from disk or network.
 */
package fi.selbenix.booklibraryui

enum class RecommendationsSource {
    DISK, NETWORK,
}
