/*
 * Serializable config holding one nullable app id, read from JSON key richie_app_id.
 */
package fi.selbenix.common.appconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AdsConfig(
	@SerialName("richie_app_id") override val richieAppId: String?
) : SdkConfig
