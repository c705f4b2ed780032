package fi.selbenix.booklibraryui.picassotransformations

import org.junit.Assert.assertEquals
import org.junit.Test

class BlurTransformationTest {
    @Test
    fun aBoxPassSpreadsABrightPixelAndKeepsFlatAreas() {
        val black = 0xFF000000.toInt()
        val input = IntArray(5) { black }.also { it[2] = 0xFFFFFFFF.toInt() }
        val output = IntArray(5)

        BlurTransformation.boxBlur(input, output, 5, 1, 1, horizontal = true)

        // Each of the three pixels around the bright one gets a third of its light.
        assertEquals(listOf(0, 85, 85, 85, 0), output.map { it and 0xff })
        assertEquals(List(5) { 0xff }, output.map { it ushr 24 })
    }
}
