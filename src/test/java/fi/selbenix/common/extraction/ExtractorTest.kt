/*
 * Builds small ustar archives in memory and runs them through an Extractor that writes into a
 * temporary directory. The bytes are fed in fixed-size chunks, so headers and data straddle chunk
 * boundaries. The helper returns the success flag that the extractor's completion callback
 * receives after finish. A complete archive is expected to extract byte for byte, while a
 * truncated archive or an entry pointing above the destination is expected to fail.
 */
package fi.selbenix.common.extraction

import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ExtractorTest {

    /** A ustar entry: header block, then the data padded to whole blocks. */
    private fun entry(name: String, type: Char, data: ByteArray = ByteArray(0)): ByteArray {
        val header = ByteArray(512)
        fun put(offset: Int, text: String) = text.toByteArray().copyInto(header, offset)
        put(0, name)
        // The mode is seven octal digits and a NUL; the size and mtime fields below are eleven
        // octal digits and a NUL.
        put(100, "0000644\u0000")
        put(124, "%011o\u0000".format(data.size))
        put(136, "%011o\u0000".format(0))
        header[156] = type.code.toByte()
        put(257, "ustar\u0000")
        put(263, "00")
        "        ".toByteArray().copyInto(header, 148)
        // The sum of the header bytes, taken as unsigned, is stored as six octal digits, then a
        // NUL, then a space.
        put(148, "%06o\u0000 ".format(header.sumOf { it.toInt() and 0xff }))
        // Pads the data to a multiple of 512: 1300 bytes leaves 276 in the last block and gets 236
        // bytes of padding. The outer modulo makes 0 bytes get no padding instead of a whole
        // block.
        val padding = ByteArray((512 - data.size % 512) % 512)
        return header + data + padding
    }

    private fun extract(archive: ByteArray, into: File, chunk: Int): Boolean {
        var result: Boolean? = null
        val extractor = Extractor(Extractor.FileSystemFileReceiver(into)) { _, success -> result = success }
        var ok = true
        for (offset in archive.indices step chunk) {
            // Because of the short-circuit, feeding stops once takeData returns false, and finish
            // then receives false.
            ok = ok && extractor.takeData(archive, offset, minOf(chunk, archive.size - offset))
        }
        extractor.finish(ok)
        // Expects the completion callback to have run by the time finish returns; if it has not,
        // the !! throws.
        return result!!
    }

    @Test
    fun extractsDirectoriesAndFilesFedInPieces() {
        val content = ByteArray(1300) { (it % 251).toByte() }
        val archive = ByteArrayOutputStream().apply {
            write(entry("book/", '5'))
            write(entry("book/content.bin", '0', content))
            write(entry("book/empty.txt", '0'))
            // Two zero blocks end the archive.
            write(ByteArray(1024))
        }.toByteArray()
        val root = Files.createTempDirectory("extract").toFile()

        // A chunk of 100 bytes never lines up with the 512-byte blocks.
        assertTrue(extract(archive, root, chunk = 100))
        assertArrayEquals(content, File(root, "book/content.bin").readBytes())
        assertEquals(0L, File(root, "book/empty.txt").length())
    }

    @Test
    fun refusesATruncatedArchiveAndAnEntryOutsideTheDestination() {
        val content = ByteArray(700) { 1 }
        val whole = entry("a.bin", '0', content)
        val root = Files.createTempDirectory("extract").toFile()
        // 600 bytes is the header plus 88 of the 700 data bytes, so the archive ends in the middle
        // of the file.
        assertFalse(extract(whole.copyOf(600), root, chunk = 512))

        val escaping = entry("../outside.bin", '0', content) + ByteArray(1024)
        // The destination is root/inner, so "../outside.bin" would land at root/outside.bin, and
        // the next line checks that nothing was written there.
        assertFalse(extract(escaping, File(root, "inner"), chunk = 4096))
        assertFalse(File(root, "outside.bin").exists())
    }
}
