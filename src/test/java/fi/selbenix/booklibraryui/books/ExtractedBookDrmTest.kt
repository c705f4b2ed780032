/*
 * Builds an archive in memory, encrypts it as a download would arrive, and runs it through
 * TarExtractor with the download decryptor and the DRM encryptor for one URL. The extracted files
 * must differ from the originals on disk. They must read back intact through
 * DecryptingFileDataProvider with the same URL's decryptor. Read through another URL's decryptor,
 * they must come back wrong. The tar and aes helpers build the input, so the test needs no archive
 * file.
 */
package fi.selbenix.booklibraryui.books

import android.app.Application
import fi.selbenix.maggio.reader.loading.CryptorDataProcessor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import kotlin.random.Random

/**
 * A downloaded archive is extracted with each file encrypted through DRM under a key of this
 * device and the archive URL, and the reader gets the files back only through the same URL's
 * decryptor.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExtractedBookDrmTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val iv = "000102030405060708090a0b0c0d0e0f"
    private val key = "00112233445566778899aabbccddeeff"

    /**
     * Writes a minimal ustar stream. Each file gets a 512-byte header: the name at offset 0, the
     * octal size at 124, type flag '0' (regular file) at 156 and the magic at 257. The content
     * follows, padded to a multiple of 512, and two zero blocks end the stream.
     */
    private fun tar(files: Map<String, ByteArray>): ByteArray = ByteArrayOutputStream().apply {
        for ((name, content) in files) {
            val header = ByteArray(512)
            name.toByteArray().copyInto(header)
            "%011o".format(content.size).toByteArray().copyInto(header, 124)
            header[156] = '0'.code.toByte()
            "ustar".toByteArray().copyInto(header, 257)
            // The checksum sums all header bytes as unsigned values and counts its own 8-byte
            // field as spaces. It is then written as six octal digits, a NUL and a space.
            val checksum = header.indices.sumOf { if (it in 148 until 156) ' '.code else header[it].toInt() and 0xff }
            "%06o\u0000 ".format(checksum).toByteArray().copyInto(header, 148)
            write(header)
            write(content)
            // 70_001 % 512 = 369, so 143 zero bytes follow the content. An exact multiple gives
            // (512 - 0) % 512 = 0, so no padding.
            write(ByteArray((512 - content.size % 512) % 512))
        }
        write(ByteArray(1024))
    }.toByteArray()

    /**
     * process returns a buffer and writes the start and length of the valid output into range.
     * Only that slice is kept, and processFinal then adds the padded last block.
     */
    private fun aes(plain: ByteArray): ByteArray {
        val encryptor = CryptorDataProcessor.newAESPKCS5PaddingEncryptor(iv, key)
        val range = IntArray(2)
        val head = encryptor.process(plain, 0, plain.size, range)
        return head.copyOfRange(range[0], range[0] + range[1]) + encryptor.processFinal()
    }

    @Test
    fun extractedFilesDecryptOnlyForTheirArchiveUrl() {
        // 70_001 bytes from a fixed seed span many blocks, end in the middle of one, and are the
        // same on every run.
        val files = mapOf(
            "book.book" to "[]".toByteArray(),
            "book.text" to Random(2).nextBytes(70_001),
        )
        val archive = folder.newFile("download.archive").apply { writeBytes(aes(tar(files))) }
        val contents = File(folder.root, "contents")
        val drm = DRM(RuntimeEnvironment.getApplication())
        val url = URL("https://books.example/1/book.archive")

        assertTrue(
            TarExtractor().extract(
                archive,
                contents,
                CryptorDataProcessor.newAESPKCS5PaddingDecryptor(iv, key),
                drm.extractedFileEncryptorProvider().provider(url),
            )
        )

        val reader = DecryptingFileDataProvider(DiskFileDataProvider(contents), drm.extractedFileDecryptorProvider().provider(url))
        for ((name, content) in files) {
            // The bytes on disk must differ from the original, so each file was encrypted again on
            // extraction rather than stored plain.
            assertFalse(File(contents, name).readBytes().contentEquals(content))
            assertArrayEquals(content, reader.dataForFile(name))
        }
        val otherUrl = URL("https://books.example/2/book.archive")
        val otherReader = DecryptingFileDataProvider(DiskFileDataProvider(contents), drm.extractedFileDecryptorProvider().provider(otherUrl))
        // With another URL's decryptor, the same file decodes to bytes that differ from the
        // original.
        assertFalse(files.getValue("book.text").contentEquals(otherReader.dataForFile("book.text")))
    }
}
