/*
 * Checks that EntitlementsWorkerResponse.response reads the jwt and expires fields of a body and
 * that ExpiringEntitlements built from it follows that expiry. With no expires field the expiry
 * falls about a day ahead, and a non-JSON body gives null.
 */
package fi.belraren.kirjat.entitlements

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EntitlementsWorkerResponseTest {
    @Test
    fun responseGivesTokenAndExpiry() {
        val response = EntitlementsWorkerResponse.response("""{"jwt":"t1","expires":"2001-02-03T04:05:06.000Z"}""")!!

        assertEquals("t1", response.refreshedToken)
        // The expires string must turn into exactly this epoch-millisecond value; as that instant
        // is in the past, the entitlements count as expired.
        assertEquals(981173106000L, response.expiryDate?.time)
        assertTrue(ExpiringEntitlements.fromResponse(response).hasExpired)
    }

    @Test
    fun missingExpiryLastsADayAndBrokenBodyIsAbsent() {
        val entitlements = ExpiringEntitlements.fromResponse(EntitlementsWorkerResponse.response("""{"jwt":"t1"}""")!!)

        assertFalse(entitlements.hasExpired)
        // More than 23 hours rather than exactly 24 leaves room for the time between building the
        // entitlements and reading Date().
        assertTrue(entitlements.expiryDate.time - Date().time > 23 * 3600_000L)
        assertNull(EntitlementsWorkerResponse.response("not json"))
    }
}
