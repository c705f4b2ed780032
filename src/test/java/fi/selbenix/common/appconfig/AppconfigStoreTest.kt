/*
 * Robolectric test of AppconfigStore with the EditionsConfig serializer. A new store has no
 * config; it accepts valid JSON and exposes it through appconfig and appconfigListener. It refuses
 * malformed JSON and wrongly typed JSON without losing the stored config. A second store on the
 * same preferences reads the stored JSON back. With nestedConfigKey set, editionsOrgs comes from
 * the "editions_config" object while richieAppId comes from the top level.
 */
package fi.selbenix.common.appconfig

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppconfigStoreTest {
    /**
     * Both stores in the test share this preferences file, which is how persistence across stores
     * is checked.
     */
    private val preferences = RuntimeEnvironment.getApplication()
        .getSharedPreferences("appconfig-test", Context.MODE_PRIVATE)

    @Test
    fun takesAValidAppconfigKeepsItAndRefusesABrokenOne() {
        val store = AppconfigStore(EditionsConfig.serializer(), preferences, nestedConfigKey = "editions_config")
        // No config has been stored in these preferences yet, so the store starts without one.
        assertNull(store.appconfig)

        val json = """{"richie_app_id":"app-1","unknown":1,"editions_config":{"editions_orgs":["org"]}}"""
        // The unknown top-level key does not cause a refusal.
        assertTrue(store.setAppConfig(json))
        assertEquals("app-1", store.appconfig?.richieAppId)
        assertEquals(listOf("org"), store.appconfig?.editionsOrgs)
        assertEquals("app-1", store.appconfigListener.value?.richieAppId)

        // Not JSON, and JSON of the wrong shape: both refused, the stored config stays.
        assertFalse(store.setAppConfig("{not json"))
        // The JSON parses, but editions_orgs is a string instead of an array, so the whole config
        // is refused.
        assertFalse(store.setAppConfig("""{"richie_app_id":"app-2","editions_config":{"editions_orgs":"other"}}"""))
        assertEquals(listOf("org"), store.appconfig?.editionsOrgs)

        // A new store reads back what was stored.
        val restored = AppconfigStore(EditionsConfig.serializer(), preferences, nestedConfigKey = "editions_config")
        // The stored string is exactly the accepted JSON; neither refused input replaced it.
        assertEquals(json, restored.appconfigJsonString)
        assertEquals("app-1", restored.appconfig?.richieAppId)
    }
}
