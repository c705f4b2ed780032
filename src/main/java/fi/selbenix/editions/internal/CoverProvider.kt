/*
 * Supplies edition covers, as scaled bitmaps or raw bytes, from a local cover cache or a download.
 * Cache reads and writes run on a scheduler built from the file-system executor, and scaling of
 * cached covers runs on one built from the CPU executor. Online, a cached cover is used if present
 * (for bitmaps, only if large enough); otherwise the URL is downloaded into memory, decoded and
 * saved. Any error then falls back to the cache. Offline calls read only the cache.
 */
package fi.selbenix.editions.internal

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import fi.selbenix.common.IntSize
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.rx.URLDownloadRequest
import fi.selbenix.common.rx.URLSingleFactory
import fi.selbenix.editions.Edition
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.net.URL
import java.util.concurrent.Executor
import kotlin.math.min
import kotlin.math.round

internal class CoverProvider(
    private val cache: EditionsCoverCache,
    fsExecutor: Executor,
    cpuExecutor: Executor,
    downloadQueue: IUrlDownloadQueue
) {
    private val urlSingleFactory: URLSingleFactory = URLSingleFactory.make(downloadQueue)

    private val fsScheduler: Scheduler = Schedulers.from(fsExecutor)
    private val cpuScheduler: Scheduler = Schedulers.from(cpuExecutor)

    fun getCover(edition: Edition, url: URL, boundingBoxSize: IntSize, offline: Boolean): Single<Bitmap> =
        if (offline) {
            getCoverFromCache(edition, boundingBoxSize)
        } else {
            // Single.just(Unit) only serves to move the cache lookup onto the file-system
            // scheduler.
            Single.just(Unit)
                .observeOn(fsScheduler)
                .flatMap {
                    val coverSize = cache.coverSizeForEdition(edition)
                    // An unknown cached size or a cover too small for the box falls through to a
                    // download.
                    if (coverSize != null && coverSizeIsBigEnough(coverSize, boundingBoxSize)) {
                        // A known size with no stored bitmap throws, which routes to the cache
                        // fallback below.
                        val cachedBitmapData = cache.coverForEdition(edition) ?: throw Exception("no cover in cache")
                        return@flatMap Single.just(scaleCover(cachedBitmapData, boundingBoxSize))
                    }

                    val urlDownloadRequest = URLDownloadRequest(url)

                    urlSingleFactory.makeMemorySingle(urlDownloadRequest).observeOn(fsScheduler)
                        .map {
                            val bitmap = BitmapFactory.decodeByteArray(it.bytes, 0, it.bytes.size)
                            // Only a downloaded cover wider than the cached one, or any cover when
                            // no size is cached, overwrites the cache.
                            if ((coverSize?.width ?: 0) < bitmap.width) {
                                cache.saveCoverForEdition(edition, it.bytes)
                            }

                            scaleCover(bitmap, boundingBoxSize)
                        }
                }
                .onErrorResumeNext(getCoverFromCache(edition, boundingBoxSize))
        }

    fun getCoverBytes(edition: Edition, url: URL, offline: Boolean): Single<ByteArray> =
        if (offline) {
            getCoverBytesFromCache(edition)
        } else {
            Single.just(Unit)
                .observeOn(fsScheduler)
                .flatMap {
                    val coverSize = cache.coverSizeForEdition(edition)
                    // Unlike getCover, any cached size is enough here because the bytes are
                    // returned unscaled.
                    if (coverSize != null) {
                        val cachedBitmapData = cache.coverBytesForEdition(edition) ?: throw Exception("no cover in cache")
                        return@flatMap Single.just(cachedBitmapData)
                    }

                    val urlDownloadRequest = URLDownloadRequest(url)

                    urlSingleFactory.makeMemorySingle(urlDownloadRequest).observeOn(fsScheduler)
                        .map {
                            val bitmap = BitmapFactory.decodeByteArray(it.bytes, 0, it.bytes.size)
                            // decodeByteArray returns null for undecodable data, so only decodable
                            // images are cached; the bytes are returned either way.
                            if (bitmap != null) {
                                cache.saveCoverForEdition(edition, it.bytes)
                            }

                            it.bytes
                        }
                }
                .onErrorResumeNext(getCoverBytesFromCache(edition))
        }

    /**
     * Either dimension suffices: a cached 300x450 cover counts as big enough for a 200x600 box
     * because 300 >= 200.
     */
    private fun coverSizeIsBigEnough(coverSize: IntSize, boundingBoxSize: IntSize): Boolean =
        coverSize.width >= boundingBoxSize.width || coverSize.height >= boundingBoxSize.height

    private fun getCoverFromCache(edition: Edition, boundingBoxSize: IntSize): Single<Bitmap> =
        Single.just(Unit)
            .observeOn(fsScheduler)
            .map { cache.coverForEdition(edition) ?: throw Exception("no cached bitmap") }
            .observeOn(cpuScheduler)
            .map { scaleCover(it, boundingBoxSize) }

    /**
     * Bytes come back as stored; the final hop only moves delivery onto the CPU scheduler.
     */
    private fun getCoverBytesFromCache(edition: Edition): Single<ByteArray> =
        Single.just(Unit)
            .observeOn(fsScheduler)
            .map { cache.coverBytesForEdition(edition) ?: throw Exception("no cached bitmap") }
            .observeOn(cpuScheduler)

    // Fits the cover into the bounding box, keeping its aspect ratio.
    private fun scaleCover(cover: Bitmap, boundingBoxSize: IntSize): Bitmap {
        // Width is the smaller of the height-fitted width and the box width. For example, an
        // 800x1200 cover in a 300x300 box gives min(200, 300) = 200 and height 300. A 1200x600
        // cover gives min(600, 300) = 300 and height 150.
        val width = round(min(cover.width.toFloat() * boundingBoxSize.height / cover.height, boundingBoxSize.width.toFloat())).toInt()
        val height = round(cover.height.toFloat() * width / cover.width).toInt()

        // When the size is unchanged, the input bitmap itself is returned instead of a scaled
        // copy.
        return if (width == cover.width && height == cover.height) {
            cover
        } else {
            Bitmap.createScaledBitmap(cover, width, height, true)
        }
    }
}
