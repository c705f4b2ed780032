package fi.selbenix.booklibraryui

// This helper is used to indicate whether book opening is allowed and why, if denied.
// Policy.DENY has an associating reason for why it is denied.
enum class BookOpeningPolicy {
    ALLOW,
    DENY;

    var denialReason: DenialReason? = null
        private set

    companion object {
        /**
         * DENY is a single shared constant, so this sets the reason for every DENY reference and
         * the last call wins. ALLOW never carries a reason.
         */
        fun deny(reason: DenialReason): BookOpeningPolicy {
            val policy = DENY
            policy.denialReason = reason
            return policy
        }
    }

    enum class DenialReason {
        NO_ACCESS,
        NO_ENTITLEMENTS,
        NO_TOKEN,
        NETWORK_ERROR,
        DENIED_BY_HOST,
    }
}
