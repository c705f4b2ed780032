package fi.selbenix.booksappui

import fi.selbenix.ads.AdManager
import fi.selbenix.common.interfaces.AppdataNetworking

import java.lang.reflect.Method

// DO NOT MAKE CLASS OR FUNCTIONS INTERNAL!
// Reaches the non-public AdManager.getAppdataNetworking through reflection.
object AdsPrivateApi {
  /**
   * Any reflection failure, such as a missing method or an unexpected return type, is rethrown as
   * an IllegalStateException.
   */
  fun appdataNetworking(adManager: AdManager) : AppdataNetworking {
    try {
      val method = getAppdataNetworkingMethod()
      // The method is not public, so invoke would fail with IllegalAccessException without this.
      method.isAccessible = true
      return method.invoke(adManager) as AppdataNetworking
    } catch (e: Exception){
      throw IllegalStateException(e)
    }
  }

  fun getAppdataNetworkingMethod() : Method {
    return AdManager::class.java.getDeclaredMethod("getAppdataNetworking")
  }
}
