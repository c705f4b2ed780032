package fi.selbenix.common.shared

import java.util.UUID

/**
 * Supplies the access token that protected requests carry.
 */
interface TokenProvider {
    val hasToken: Boolean

    /**
     * Calls completion once, with the token or null when none can be had.
     */
    fun token(reason: RequestReason, trigger: TokenRequestTrigger, completion: (String?) -> Unit)

    /**
     * Why a token is asked for: none is held yet, access was refused, or the entitlements do not
     * cover the item.
     */
    sealed class RequestReason {
        data class NoToken(val uuid: UUID? = null) : RequestReason()
        object NoAccess : RequestReason()
        data class NoEntitlements(val uuid: UUID? = null) : RequestReason()
    }

    /**
     * The feature that asks for the token.
     */
    enum class TokenRequestTrigger {
        EDITION_DOWNLOAD,
        RECOMMENDATIONS,
        READING_LIST_SYNC,
        READING_POSITION_OPERATION,
        PLAYLISTS,
        USER_RATINGS_POST,
        USER_RATINGS_GET,
        READ_BOOKS_LIST_SYNC,
        PROTECTED_AUDIO,
        BOOK_DOWNLOAD,
    }
}
