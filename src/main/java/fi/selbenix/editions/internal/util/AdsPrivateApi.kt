/*
 * Reads AdManager's static instance field and calls its getAppdataNetworking method through
 * reflection. Each reflection or cast failure is rethrown as an IllegalStateException.
 */
package fi.selbenix.editions.internal.util

import fi.selbenix.ads.AdManager
import fi.selbenix.common.interfaces.AppdataNetworking

/**
 * Reaches the AdManager's non-public members through reflection.
 */
internal object AdsPrivateApi {
    /** The AdManager already created in this process, or null. */
    fun adManagerInstance(): AdManager? =
        try {
            val field = AdManager::class.java.getDeclaredField("instance")
            field.isAccessible = true
            // The null receiver works because the field is static; a null value means no AdManager
            // has been created yet.
            field.get(null) as AdManager?
        } catch (e: Exception) {
            throw IllegalStateException(e)
        }

    fun appdataNetworking(adManager: AdManager): AppdataNetworking =
        try {
            val method = AdManager::class.java.getDeclaredMethod("getAppdataNetworking")
            method.isAccessible = true
            // A null return fails this cast and is rethrown as IllegalStateException like any
            // other failure.
            method.invoke(adManager) as AppdataNetworking
        } catch (e: Exception) {
            throw IllegalStateException(e)
        }
}
