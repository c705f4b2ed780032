/*
 * The two possible origins of a result: disk or network.
 */
package fi.selbenix.booklibraryui.metadata

enum class ResultSource {
    DISK,
    NETWORK
}
