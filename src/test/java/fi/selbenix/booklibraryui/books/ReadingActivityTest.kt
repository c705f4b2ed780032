/*
 * Runs the reader end to end on a book laid down on disk as a finished download leaves it.
 * storeExtractedBook writes the metadata and the encrypted extracted files before the library
 * loads from disk, so the library can find the book and build its reading intent. ReadingActivity
 * is then opened twice with that intent. The first opening turns to the third page and waits until
 * the library holds a stored position. The second must open on that page, and a font change in its
 * settings must raise the page count. waitFor idles the main looper between checks, so work posted
 * to it runs while the test waits.
 */
package fi.selbenix.booklibraryui.books

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import fi.selbenix.ads.AdManager
import fi.selbenix.booklibraryui.R
import fi.selbenix.common.Guid
import fi.selbenix.common.files.AtomicFileDataStore
import fi.selbenix.maggio.reader.loading.CryptorDataProcessor
import fi.selbenix.swiper.SwiperView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL

/**
 * The reader opens a downloaded, extracted book of the library, lays out its pages, lists its
 * table of contents, stores the page the reader turns to and opens there again, and lays the
 * pages out anew for another font size.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReadingActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The book's directory is named after this GUID, which ties the stored files to
     * library.getBook.
     */
    private val guid = Guid.newGuid("5b1c6c8e-7d3a-4a55-9d1e-2f7a1c0b9e11")!!
    private val archiveUrl = URL("https://books.example/1/book.archive")
    private val iv = "000102030405060708090a0b0c0d0e0f"
    private val key = "00112233445566778899aabbccddeeff"

    @Test
    fun opensTheBookAndReopensAtTheStoredPage() {
        // The files are stored after the library is created but before it loads from disk, so the
        // load finds them.
        val library = LibraryProvider.initializeLibrary(app, AdManager.create(app, "test"))
        storeExtractedBook()
        library.startLoadingBooksFromDisk()
        waitFor { library.getBook(guid) != null }
        // The !! fails the test if the library cannot build a reading intent for the book.
        val intent = library.getBook(guid)!!.intentForReadingActivity(app)!!

        val first = Robolectric.buildActivity(ReadingActivity::class.java, intent).setup().get()
        val pageLabel = first.findViewById<TextView>(R.id.booklibraryuiReadingPageNumberLabel)
        // The label reads "page / count". It starts with "1 / " once the first layout is shown,
        // and its second part gives the page count used below.
        waitFor { pageLabel.text.startsWith("1 / ") }
        val pageCount = pageLabel.text.split(" / ")[1].toInt()
        // More than two pages, so page index 2 exists to turn to.
        assertTrue(pageCount > 2)
        // One table-of-contents row for each entry in the stored book.book list.
        assertEquals(2, first.findViewById<ListView>(R.id.booklibraryuiReadingTocView).adapter.count)

        // Index 2 is the third page, shown as 3 in the label.
        swiper(first).setCurrentPageIndex(2, false)
        waitFor { pageLabel.text == "3 / $pageCount" }
        var stored: PositionMarker? = null
        // readingPositionForBook hands its result to a callback. It is asked again on each poll
        // until a marker comes back.
        waitFor {
            library.readingPositionForBook(guid) { stored = it }
            stored != null
        }
        first.finish()

        val second = Robolectric.buildActivity(ReadingActivity::class.java, intent).setup().get()
        val secondLabel = second.findViewById<TextView>(R.id.booklibraryuiReadingPageNumberLabel)
        // The same page and the same count show that the second reader restored the stored
        // position instead of starting at page 1.
        waitFor { secondLabel.text == "3 / $pageCount" }

        // The largest font in the settings lays the book out again on more pages.
        second.findViewById<View>(R.id.booklibraryuiReadingSettingsButton).performClick()
        val fontButtons = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.fontSizeButtonContainer)
        // The last child in the font button row is taken as the largest size.
        fontButtons.getChildAt(fontButtons.childCount - 1).performClick()
        // An empty label splits into one part, so without the isNotEmpty check, index 1 would
        // throw.
        waitFor { secondLabel.text.isNotEmpty() && secondLabel.text.split(" / ")[1].toInt() > pageCount }
    }

    /**
     * The page swiper is the first child of the page container.
     */
    private fun swiper(activity: ReadingActivity): SwiperView =
        activity.findViewById<android.view.ViewGroup>(R.id.booklibraryuiReadingPageContainer).getChildAt(0) as SwiperView

    private fun waitFor(condition: () -> Boolean) {
        // Up to 500 tries with a 10 ms sleep each: about five seconds, plus the time spent idling.
        repeat(500) {
            // Runs everything queued on the main looper before each check, so posted callbacks can
            // change what the condition sees.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("Condition not reached")
    }

    /** Lays the book down as a finished download leaves it: its metadata and its extracted files. */
    private fun storeExtractedBook() {
        // This test lays the book out under books/<guid> in the files directory, and the library
        // finds it there.
        val bookDirectory = File(app.filesDir, "books/$guid").apply { mkdirs() }
        Metadata(guid, AtomicFileDataStore(File(bookDirectory, "metadata"))).apply {
            // The archive URL stored here is the same URL the DRM encryptor below is given.
            setUrl(archiveUrl)
            setArchiveVersion(1)
            save()
        }
        // Each chapter is 40 paragraphs of well over 100 characters each, which gives the layout
        // enough text for more than two pages.
        val chapter = { n: Int -> (1..40).joinToString("\n") { "Chapter $n paragraph $it. " + "Words of the book. ".repeat(6) } }
        // Two entries, one for each chapter, each pointing at the chapter's first character. The
        // test expects two table-of-contents rows from them.
        val toc = """[{"name":"One","target":{"chapterIndex":0,"paragraphIndex":0,"spanIndex":0,"characterIndex":0},"targetIdentifier":"c1"},
            {"name":"Two","target":{"chapterIndex":1,"paragraphIndex":0,"spanIndex":0,"characterIndex":0},"targetIdentifier":"c2"}]"""
        val files = mapOf(
            "book.book" to toc.toByteArray(),
            "book.text" to (chapter(1) + "\u000c" + chapter(2)).toByteArray(),
            "book.bitmap" to byteArrayOf(0),
        )
        // The archive is encrypted with the same iv and key that the extractor's decryptor gets.
        val archive = File(bookDirectory, "download.archive").apply { writeBytes(aes(tar(files))) }
        assertTrue(
            TarExtractor().extract(
                archive,
                File(bookDirectory, "contents"),
                CryptorDataProcessor.newAESPKCS5PaddingDecryptor(iv, key),
                DRM(app).extractedFileEncryptorProvider().provider(archiveUrl),
            )
        )
        // Removed so that the book directory holds only the metadata and the extracted contents.
        archive.delete()
    }

    /**
     * The same minimal ustar writer as in ExtractedBookDrmTest: 512-byte headers, content padded
     * to 512 bytes, and two zero blocks at the end.
     */
    private fun tar(files: Map<String, ByteArray>): ByteArray = ByteArrayOutputStream().apply {
        for ((name, content) in files) {
            val header = ByteArray(512)
            name.toByteArray().copyInto(header)
            "%011o".format(content.size).toByteArray().copyInto(header, 124)
            header[156] = '0'.code.toByte()
            "ustar".toByteArray().copyInto(header, 257)
            val checksum = header.indices.sumOf { if (it in 148 until 156) ' '.code else header[it].toInt() and 0xff }
            "%06o\u0000 ".format(checksum).toByteArray().copyInto(header, 148)
            write(header)
            write(content)
            write(ByteArray((512 - content.size % 512) % 512))
        }
        write(ByteArray(1024))
    }.toByteArray()

    /**
     * Only the valid slice of process's output is kept, and the final padded block is appended to
     * it.
     */
    private fun aes(plain: ByteArray): ByteArray {
        val encryptor = CryptorDataProcessor.newAESPKCS5PaddingEncryptor(iv, key)
        val range = IntArray(2)
        val head = encryptor.process(plain, 0, plain.size, range)
        return head.copyOfRange(range[0], range[0] + range[1]) + encryptor.processFinal()
    }
}
