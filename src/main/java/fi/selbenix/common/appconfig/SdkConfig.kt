package fi.selbenix.common.appconfig

/**
 * A configuration decoded from the appconfig.
 */
interface SdkConfig {
    val richieAppId: String?
}
