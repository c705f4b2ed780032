/*
 * Reaches two non-public AdManager accessors by reflection: the networking object and the
 * application identifier. Each getter looks up the declared method by name, makes it accessible,
 * invokes it on the given instance and casts the result.
 */
package fi.selbenix.booklibraryui.books;

import fi.selbenix.ads.AdManager;
import fi.selbenix.common.interfaces.AppdataNetworking;

import java.lang.reflect.Method;

/**
 * A package-private API to the AdManager class.
 */
class AdsPrivateApi {
    //
    // AppdataNetworking
    //

    static AppdataNetworking getAppdataNetworking(AdManager adManager) {
        try {
            Method getAppdataNetworkingMethod = getGetAppdataNetworkingMethod();
            // setAccessible lets invoke call the method even when it is not public.
            getAppdataNetworkingMethod.setAccessible(true);
            return (AppdataNetworking) getAppdataNetworkingMethod.invoke(adManager);
        } catch (Exception e) {
            // Any lookup, access, invocation or cast failure is wrapped in an unchecked
            // IllegalStateException, so callers get neither a checked exception nor a null
            // fallback.
            throw new IllegalStateException(e);
        }
    }

    /**
     * getDeclaredMethod finds only methods declared on AdManager itself, not inherited ones, and
     * throws NoSuchMethodException when the name is absent.
     */
    static Method getGetAppdataNetworkingMethod() throws Exception {
        return AdManager.class.getDeclaredMethod("getAppdataNetworking");
    }

    //
    // Application identifier
    //

    static String getApplicationIdentifier(AdManager adManager) {
        try {
            Method getApplicationIdentifierMethod = getGetApplicationIdentifierMethod();
            getApplicationIdentifierMethod.setAccessible(true);
            return (String) getApplicationIdentifierMethod.invoke(adManager);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Method getGetApplicationIdentifierMethod() throws Exception {
        return AdManager.class.getDeclaredMethod("getApplicationIdentifier");
    }
}
