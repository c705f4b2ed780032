/*
 * Sets one named context parameter to one of two preconfigured values, depending on whether
 * privacy consent is given for a key. fromConfig builds it from a Gson object holding "parameter"
 * and a "value" object with "consent_key", "if_consent_given" and "if_consent_not_given". It
 * returns null if any of these is absent.
 */
package fi.selbenix.common.analytics.http

import com.google.gson.JsonObject
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface

internal class BoundParameterConsent(
    private val name: String,
    private val consentKey: String,
    private val valueIfConsent: Any,
    private val valueIfNoConsent: Any
) : BoundParameter {
    override fun injectIntoContext(
        context: MutableMap<String, Any>,
        privacyPolicyConsent: PrivacyPolicyConsentInterface
    ) {
        // Consent is checked on each injection, so a change in consent affects the next call, and
        // the entry for name is overwritten every time.
        if (privacyPolicyConsent.hasPrivacyConsentForKey(consentKey)) {
            context[name] = this.valueIfConsent
        } else {
            context[name] = this.valueIfNoConsent
        }
    }

    companion object {
        fun fromConfig(jsonObject: JsonObject): BoundParameterConsent? {
            val parameter = jsonObject.get("parameter")?.asString ?: return null
            val value = jsonObject.get("value")?.asJsonObject ?: return null
            val consentKey = value.get("consent_key")?.asString ?: return null
            // The chosen values are kept as raw Gson elements, not unwrapped to primitives.
            val ifConsent = value["if_consent_given"]
                ?: return null
            val ifNoConsent = value["if_consent_not_given"]
                ?: return null
            return BoundParameterConsent(
                parameter,
                consentKey,
                ifConsent,
                ifNoConsent
            )
        }
    }
}
