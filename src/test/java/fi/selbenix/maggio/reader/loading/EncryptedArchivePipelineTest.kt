/*
 * Builds a tar in memory and encrypts it with CryptorDataProcessor's AES encryptor in growing
 * pieces, then writes the result to a temporary file. PipelineProcessor reads that file through a
 * decrypting DataProcessor and untars it into a Recorder. Completion arrives on another thread
 * through Extractor.Listener, so extract blocks on a CountDownLatch for up to 10 seconds. One test
 * checks that a 200,001-byte entry and a small page come through the chunking intact. The other
 * expects failure with a different key.
 */
package fi.selbenix.maggio.reader.loading

import android.app.Application
import fi.selbenix.common.extraction.Extractor
import fi.selbenix.maggio.reader.loading.pipeline.FileStatus
import fi.selbenix.maggio.reader.loading.pipeline.PipelineProcessor
import kotlin.random.Random
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The e-book archive path: an AES-encrypted tar is decrypted chunk by chunk and untarred into a
 * file receiver.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EncryptedArchivePipelineTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val iv = "000102030405060708090a0b0c0d0e0f"
    private val key = "00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff"

    /**
     * Records directories and files in arrival order. The linked map keeps file order for the
     * key-order assertion, and one buffer is reset for each new file.
     */
    private class Recorder : Extractor.FileReceiver {
        val directories = mutableListOf<String>()
        val files = linkedMapOf<String, ByteArray>()
        private var name: String? = null
        private val current = ByteArrayOutputStream()

        override fun prepareReceiving() = true
        /**
         * add always returns true, so every directory is accepted.
         */
        override fun foundDirectory(name: String): Boolean = directories.add(name)
        override fun beginReceivingFile(name: String): Boolean {
            this.name = name
            current.reset()
            return true
        }
        override fun takeEphemeralFileData(data: ByteArray, offset: Int, length: Int): Boolean {
            current.write(data, offset, length)
            return true
        }
        override fun endReceivingFile(): Boolean {
            // Relies on beginReceivingFile having set the name first; toByteArray stores the
            // finished file's bytes.
            files[name!!] = current.toByteArray()
            return true
        }
    }

    /**
     * Fills only the name, size, type and magic fields; every other header field stays zero.
     */
    private fun tarEntry(out: ByteArrayOutputStream, name: String, type: Char, content: ByteArray) {
        val header = ByteArray(512)
        name.toByteArray().copyInto(header)
        "%011o".format(content.size).toByteArray().copyInto(header, 124)
        header[156] = type.code.toByte()
        "ustar".toByteArray().copyInto(header, 257)
        // Counts the eight checksum bytes as spaces without writing them, which gives the same sum
        // as blanking the field first.
        val checksum = header.indices.sumOf { if (it in 148 until 156) ' '.code else header[it].toInt() and 0xff }
        "%06o\u0000 ".format(checksum).toByteArray().copyInto(header, 148)
        out.write(header)
        out.write(content)
        // Padding as in the ustar rule: 200,001 bytes ends 321 bytes into its last block, so 191
        // zeros follow.
        out.write(ByteArray((512 - content.size % 512) % 512))
    }

    /** Encrypts in uneven pieces, as the extracted-file encryptor gets them. */
    private fun encrypt(plain: ByteArray): ByteArray {
        val encryptor = CryptorDataProcessor.newAESPKCS5PaddingEncryptor(iv, key)
        val out = ByteArrayOutputStream()
        // process returns a buffer and writes into range the offset and length of its output,
        // which the write below uses as offset and length.
        val range = IntArray(2)
        var offset = 0
        var piece = 1
        while (offset < plain.size) {
            val length = minOf(piece, plain.size - offset)
            val result = encryptor.process(plain, offset, length, range)
            out.write(result, range[0], range[1])
            offset += length
            // The pieces grow as 1, 10, 37, 118, 361 and so on, so no piece lines up with a cipher
            // block or tar block.
            piece = piece * 3 + 7
        }
        // The final call adds whatever output is still held back, including the padding block.
        out.write(encryptor.processFinal())
        return out.toByteArray()
    }

    private fun extract(archive: File, decryptor: DataProcessor, recorder: Recorder): Boolean {
        val latch = CountDownLatch(1)
        // Written on the pipeline's thread; the latch's countDown and await make the value visible
        // here.
        var succeeded = false
        PipelineProcessor.PipelineBuilder()
            .withDataProcessor(decryptor)
            .withOutputFileReceiver(recorder)
            .withSourceFile(archive)
            .withSourceFileStatus(FileStatus().apply { totalFileSize = archive.length() })
            .withSourceFileExpectedLength(archive.length())
            .withSourceFileMaxDataWaitMillis(1000)
            .withExtractListener(object : Extractor.Listener {
                override fun onComplete(extractor: Extractor?, success: Boolean) {
                    succeeded = success
                    latch.countDown()
                }
            })
            .execute()
        // Fails the test if no completion arrives within 10 seconds.
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        return succeeded
    }

    @Test
    fun decryptsAndUntarsAcrossChunkBoundaries() {
        // Seeded, so the data is the same on every run; the odd size makes the entry end partway
        // into a block.
        val big = Random(1).nextBytes(200_001)
        val small = "<html>page</html>".toByteArray()
        val tar = ByteArrayOutputStream().apply {
            tarEntry(this, "OEBPS/", '5', ByteArray(0))
            tarEntry(this, "OEBPS/image.bin", '0', big)
            tarEntry(this, "OEBPS/page.html", '0', small)
            write(ByteArray(1024))
        }.toByteArray()
        val archive = folder.newFile("book.tar.aes").apply { writeBytes(encrypt(tar)) }

        val recorder = Recorder()
        assertTrue(extract(archive, CryptorDataProcessor.newAESPKCS5PaddingDecryptor(iv, key), recorder))

        assertEquals(listOf("OEBPS/"), recorder.directories)
        // Directory entries are expected to go to foundDirectory and never to become files.
        assertEquals(listOf("OEBPS/image.bin", "OEBPS/page.html"), recorder.files.keys.toList())
        assertArrayEquals(big, recorder.files["OEBPS/image.bin"])
        assertArrayEquals(small, recorder.files["OEBPS/page.html"])
    }

    @Test
    fun failsWithTheWrongKey() {
        val tar = ByteArrayOutputStream().apply {
            tarEntry(this, "page.html", '0', ByteArray(3000) { it.toByte() })
            write(ByteArray(1024))
        }.toByteArray()
        val archive = folder.newFile("book.tar.aes").apply { writeBytes(encrypt(tar)) }
        // The reversed string has the same length and different bytes.
        val otherKey = key.reversed()

        assertFalse(extract(archive, CryptorDataProcessor.newAESPKCS5PaddingDecryptor(iv, otherKey), Recorder()))
    }
}
