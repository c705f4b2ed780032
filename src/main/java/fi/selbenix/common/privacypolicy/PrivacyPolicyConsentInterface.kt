package fi.selbenix.common.privacypolicy

/**
 * The user's consent choices, by consent key.
 */
interface PrivacyPolicyConsentInterface {
    fun hasPrivacyConsentForKey(key: String): Boolean
}
