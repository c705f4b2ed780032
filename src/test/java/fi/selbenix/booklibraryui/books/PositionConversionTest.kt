package fi.selbenix.booklibraryui.books

import android.app.Application
import fi.selbenix.common.Guid
import fi.selbenix.common.IntSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.Executor
import kotlin.concurrent.thread

/**
 * A position stored by an older version as a plain index is turned into a marker by the opened
 * book's layouter, and the page layout finds the page it is on. Runs on the renderer's stand-in
 * (stubs/native), which lays text out in 8 x 16 px cells.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PositionConversionTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val direct = Executor { it.run() }

    @Test
    fun legacyPositionIndexBecomesAMarkerOnItsPage() {
        // Chapter 0: paragraphs of 22 characters starting at 0 and 22; chapter 1 starts at 44.
        val text = "First chapter opening.\nSecond paragraph here.\u000cChapter two begins."
        val readingContext = ReadingContext()
        assertTrue(
            readingContext.initialize(
                FileDataProviderBasedAssetProvider(DiskFileDataProvider(folder.root), "assets"),
                "[]".toByteArray(), text.toByteArray(), byteArrayOf(1), 1f,
            )
        )
        val layouter = Layouter(readingContext, direct, direct, 1f)
        var layout: PagedViewLayout? = null
        // Ten characters a line, two lines a page, each chapter on a new page.
        layouter.layoutBook(BookLayoutSpec(IntSize(80, 32), 1.0, 1f)) { layout = it }
        assertEquals(4, layout!!.pageCount)

        val guid = Guid.newGuid("book")!!
        val persister = ReadingPositionPersister(
            folder.newFile("positions").apply { writeText("""{"book":{"local":{"positionIndex":25}}}""") },
            direct,
            direct,
        )
        thread { persister.loadPositions() }.join()
        var marker: PositionMarker? = null
        persister.readStoredPosition(guid, layouter) { marker = it }

        assertEquals(listOf(0L, 1L, 0L, 3L), marker!!.run { listOf(chapterIndex, paragraphIndex, spanIndex, characterIndex) })
        assertEquals(25.0 / 63, marker!!.progress, 1e-9)
        assertEquals(1, layout!!.getPageIndexForPositionMarker(marker))
        assertEquals(3, layout!!.getPageIndexForPositionMarker(PositionMarker(1, 0, 0, 3)))
        layouter.destroy()
    }
}
