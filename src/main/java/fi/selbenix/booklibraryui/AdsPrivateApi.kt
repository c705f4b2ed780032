/*
 * Calls AdManager's declared getAppdataNetworking getter reflectively to get its
 * AppdataNetworking, and wraps any lookup or invocation failure in an IllegalStateException.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.ads.AdManager
import fi.selbenix.common.interfaces.AppdataNetworking

import java.lang.reflect.Method

// The method isn't accessible from here, so it is reached via reflection
object AdsPrivateApi {
    fun appdataNetworking(adManager: AdManager): AppdataNetworking {
        try {
            val method = getAppdataNetworkingMethod()
            // Without this, invoke can fail with IllegalAccessException on a non-public method.
            method.isAccessible = true
            return method.invoke(adManager) as AppdataNetworking
        } catch (e: Exception) {
            throw IllegalStateException(e)
        }
    }

    @Throws(NoSuchMethodException::class)
    fun getAppdataNetworkingMethod(): Method =
        AdManager::class.java.getDeclaredMethod("getAppdataNetworking")
}
