/*
 * LOCAL lets metadata lookups use cached items and shared requests; NETWORK fetches everything.
 */
package fi.selbenix.booklibraryui.feed

enum class SourcePreference {
    NETWORK,
    LOCAL
}
