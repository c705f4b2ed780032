package fi.selbenix.common.appconfig

import fi.selbenix.common.OptionalUrlSerializer
import java.net.URL
import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An alert to show at start: its title, buttons (each may open a URL), and how often it nags.
 * Apps whose version code is above maxVersion do not show it.
 */
@Serializable
data class AlertDescription(
    @SerialName("title") val title: String,
    @SerialName("buttons") val buttons: List<Button>,
    @SerialName("identifier") val identifier: String? = null,
    @SerialName("max_version") val maxVersion: Int? = null,
    @SerialName("nag_type") val nagType: NagType,
) {
    @Serializable
    data class Button(
        @SerialName("title") val title: String,
        @SerialName("actionURL")
        @Serializable(with = OptionalUrlSerializer::class)
        val actionUrl: URL? = null,
    )

    @Serializable
    enum class NagType {
        @SerialName("always") ALWAYS,
        @SerialName("once") ONCE,
        @SerialName("always_quit") ALWAYS_QUIT,
    }

    companion object {
        /**
         * The nag type named by a service's string ("always", "once", "always_quit").
         */
        fun AppNagType(name: String): NagType {
            return NagType.valueOf(name.trim().uppercase(Locale.ROOT))
        }
    }
}
