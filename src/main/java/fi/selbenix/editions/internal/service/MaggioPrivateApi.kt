/*
 * Writes boolean fields of a Maggio instance by their declared names through reflection. A missing
 * field or a failed write is rethrown as an IllegalStateException wrapping the cause.
 */
package fi.selbenix.editions.internal.service

import fi.selbenix.maggio.reader.Maggio

/**
 * Sets the reader's non-public options through reflection.
 */
internal object MaggioPrivateApi {
    fun injectPreplacedAdsMode(maggio: Maggio, enabled: Boolean) {
        setBoolean(maggio, "preplacedAdsMode", enabled)
    }

    fun injectEnableCrosswords(maggio: Maggio, enabled: Boolean) {
        setBoolean(maggio, "enableCrosswords", enabled)
    }

    private fun setBoolean(maggio: Maggio, name: String, value: Boolean) {
        try {
            val field = Maggio::class.java.getDeclaredField(name)
            // Lifts the Java access check, so that non-public fields can be written.
            field.isAccessible = true
            field.setBoolean(maggio, value)
        } catch (e: Exception) {
            throw IllegalStateException(e)
        }
    }
}
