/*
 * Downloads one library item, which is either an epub, an audiobook or podcast, or an edition, and
 * reports every stage to a single Listener. For an epub or an audiobook whose metadata is
 * BookMetadata, BookDownloadInfoDownload first fetches a DownloadInfo, and the item is swapped for
 * a replacement when its version differs. Podcasts fetch their info through an Rx single with no
 * version check. Editions are looked up in Editions and downloaded by its presenter. The
 * isCancelled flag is shared by all asynchronous callbacks, so any result that arrives after
 * cancel() is dropped instead of being forwarded.
 */
package fi.selbenix.booklibraryui.download

import fi.selbenix.booklibraryui.BookLibraryUrlProvider
import fi.selbenix.booklibraryui.BooksEdition
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.audiobooks.ItemMetadata
import fi.selbenix.booklibraryui.books.Book
import fi.selbenix.booklibraryui.entitlements.FailureReason
import fi.selbenix.booklibraryui.feed.DownloadInfo
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.feed.PodcastSeriesMetadata
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.RAssert
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.editions.DownloadInfoException
import fi.selbenix.editions.DownloadProgressListener
import fi.selbenix.editions.Edition
import fi.selbenix.editions.Editions
import io.reactivex.disposables.Disposable
import java.net.URL

/**
 * The epub, audiobook and edition fields are vars because a version update swaps in a replacement
 * object, and cancel() must then stop that new instance.
 */
class BookDownload(
    private val guid: Guid,
    private val kind: MediaKind,
    private val downloadRequirements: DownloadRequirements,
    private val metadata: Metadata,
    private var epub: Book? = null,
    private var audiobook: Audiobook? = null,
    private var downloadFullAudiobook: Boolean = true,
    private var edition: BooksEdition? = null,
    private var editions: Editions? = null,
    private val listener: Listener,
) {
    /**
     * Callbacks for the owner of the download; onVersionUpdated must return the replacement object
     * for the item it receives.
     */
    interface Listener {
        fun onDownloadWillStart()

        fun onDownloadDidStart(book: Any)

        fun onVersionUpdated(book: Any): Any?

        fun onDownloadProgress()

        fun onDownloadCompleted()

        fun onDownloadStopped()

        fun onDownloadFailed(failureReason: FailureReason)

        fun onChangedPresentationState()
    }

    /**
     * Dependencies handed on to each BookDownloadInfoDownload; coverInfoProvider is read only for
     * playlist track covers.
     */
    data class DownloadRequirements(
        val urlProvider: BookLibraryUrlProvider,
        val downloadFactory: UrlDownloadFactory,
        val downloadQueue: IUrlDownloadQueue,
        val tokenProvider: TokenProvider,
        val coverInfoProvider: ProviderSingleWrapper<CoverInfoProvider>,
    )

    /**
     * Holds the subscription to the audiobook's events; it is replaced on each audiobook start and
     * released only by dispose().
     */
    private var audiobookDisposable: Disposable? = null

    /**
     * Set once by cancel() and never reset, so this instance cannot be restarted after a cancel.
     */
    private var isCancelled: Boolean = false

    /**
     * Handle of the edition download in progress; it is cleared when the download completes, fails
     * or is canceled.
     */
    private var downloadingEdition: Cancelable? = null
    /**
     * Progress of the edition download, readable from outside; it stays null until the download
     * starts and becomes null again once it ends.
     */
    var editionLoadingState: BooksEdition.LoadingState? = null
        private set

    /**
     * For example, an epub alone passes this check, while an epub together with an audiobook gives
     * false xor (true xor true) = false, so check throws IllegalStateException.
     */
    init {
        // Expects a single kind of content: an epub, an audiobook or an edition with its editions.
        check((edition != null && editions != null) xor ((epub != null) xor (audiobook != null)))
    }

    /**
     * Starts the path for each content field that is not null; results arrive later through the
     * listener.
     */
    fun startDownload() {
        epub?.let {
            startDownloadingEpub(guid, kind, it, listener)
        }

        audiobook?.let {
            startDownloadingAudiobook(guid, kind, it, listener)
        }

        edition?.let {
            startDownloadingEdition(it, listener)
        }
    }

    fun dispose() {
        audiobookDisposable?.dispose()
    }

    /**
     * The first stage fetches the download info; the second stage, in the overload below, starts
     * the actual transfer.
     */
    private fun startDownloadingEpub(
        guid: Guid,
        kind: MediaKind,
        epub: Book,
        listener: Listener,
    ) {
        val downloadInfoDownload = BookDownloadInfoDownload(downloadRequirements)

        downloadInfoDownload.downloadInfoForGuid(
            guid,
            kind,
            metadata.isFreelyAvailable,
            object : BookDownloadInfoDownload.Listener {
                // When a replacement is returned, it is stored in the field before the transfer
                // starts, so that cancel() stops the object that is really loading.
                override fun onDownloadCompleted(downloadInfo: DownloadInfo, token: String?) {
                    if (isCancelled) {
                        return
                    }

                    val book = updateEpubIfNeeded(epub, downloadInfo, listener)
                        ?.let { replacementEpub ->
                            this@BookDownload.epub = replacementEpub
                            replacementEpub
                        } ?: epub

                    listener.onDownloadDidStart(book)
                    startDownloadingEpub(book, guid, downloadInfo, listener)
                }

                override fun onDownloadFailed(failureReason: FailureReason) {
                    if (isCancelled) {
                        return
                    }

                    listener.onDownloadFailed(failureReason)
                }
            },
        )

        listener.onDownloadWillStart()
    }

    /**
     * Returns null when the book has no stored version or the versions match. Otherwise it asks
     * the listener for a new Book, and the cast throws if the listener returns null or another
     * type.
     */
    private fun updateEpubIfNeeded(
        epub: Book,
        downloadInfo: DownloadInfo,
        listener: Listener,
    ): Book? = epub.version?.let { currentVersion ->
        if (currentVersion != downloadInfo.version) {
            Log.debug {
                "Epub '${epub.guid}' updated, replacing"
            }

            return (listener.onVersionUpdated(epub) as Book)
        }

        return null
    }

    private fun startDownloadingEpub(
        epub: Book,
        guid: Guid,
        downloadInfo: DownloadInfo,
        listener: Listener,
    ) {
        // Each elvis operator returns the Unit from onDownloadFailed, which reports the missing
        // field and ends the method.
        val key = downloadInfo.key ?: return listener.onDownloadFailed(FailureReason.MissingMetadata("Missing key and/or iv"))
        val iv = downloadInfo.iv ?: return listener.onDownloadFailed(FailureReason.MissingMetadata("Missing key and/or iv"))
        val url = downloadInfo.epubUrl ?: return listener.onDownloadFailed(FailureReason.MissingMetadata("Missing key and/or iv"))

        // The Book's callbacks are wired before any transfer starts, so the first state change is
        // already forwarded to the listener.
        epub.listener = object : Book.Listener {
            override fun onChangedDiskState() {
                Log.verbose { "${epub.diskState}" }
            }

            override fun onChangedPresentationState() {
                Log.verbose { "${epub.presentationState}" }
                listener.onChangedPresentationState()
            }

            override fun onChangedLoadingState() {
                Log.verbose { "${epub.loadingState}" }
                listener.onDownloadProgress()
            }

            override fun onSucceededLoading() {
                Log.verbose { "" }
                listener.onDownloadCompleted()
            }

            override fun onStoppedLoading() {
                Log.verbose { "" }
                listener.onDownloadStopped()
            }

            override fun onFailedLoading(error: Exception) {
                Log.error(error)
                listener.onDownloadFailed(FailureReason.BookDownloadFailed)
            }
        }

        // The disk state decides between starting from the URL, resuming with only iv and key, or
        // reporting completion straight away.
        when (epub.diskState) {
            Book.DiskState.UNDOWNLOADED -> epub.startDownload(url, downloadInfo.version, iv, key)
            Book.DiskState.PARTIALLY_DOWNLOADED -> epub.continueDownload(iv, key)
            Book.DiskState.DOWNLOADED -> {
                Log.warn { "Book $guid already downloaded" }
                listener.onDownloadCompleted()
            }
        }
    }

    /**
     * onDownloadWillStart fires before the metadata type is checked, so an unknown type still gets
     * WillStart followed by Failed.
     */
    private fun startDownloadingAudiobook(
        guid: Guid,
        kind: MediaKind,
        audiobook: Audiobook,
        listener: Listener,
    ) {
        listener.onDownloadWillStart()

        // The property is bound to a local variable so that it can be smart cast inside each
        // branch.
        when (val metadata = metadata) {
            is BookMetadata -> {
                startDownloadingAudiobookWithInfoDownload(guid, kind, audiobook, listener)
            }
            is PodcastSeriesMetadata,
            is PodcastEpisode,
            -> {
                // Podcast series and episodes skip the version check and fetch their info by
                // metadata instead of by guid.
                startDownloadingPodcast(metadata, guid, audiobook, listener)
            }
            else -> {
                Log.error { "Unknown metadata type" }
                listener.onDownloadFailed(FailureReason.Other)
            }
        }
    }

    private fun startDownloadingAudiobookWithInfoDownload(
        guid: Guid,
        kind: MediaKind,
        audiobook: Audiobook,
        listener: Listener,
    ) {
        // This follows the same flow as the epub info stage, but it passes the token on so the
        // audiobook download can use it.
        val downloadInfoDownload = BookDownloadInfoDownload(downloadRequirements)

        val infoListener = object : BookDownloadInfoDownload.Listener {
            override fun onDownloadCompleted(downloadInfo: DownloadInfo, token: String?) {
                if (isCancelled) {
                    return
                }

                val book = updateAudiobookIfNeeded(audiobook, downloadInfo, listener)
                    ?.let { replacementBook ->
                        this@BookDownload.audiobook = replacementBook
                        replacementBook
                    } ?: audiobook

                listener.onDownloadDidStart(book)
                startDownloadingAudiobook(book, guid, downloadInfo, token, listener)
            }

            override fun onDownloadFailed(failureReason: FailureReason) {
                if (isCancelled) {
                    return
                }

                listener.onDownloadFailed(failureReason)
            }
        }

        downloadInfoDownload.downloadInfoForGuid(guid, kind, metadata.isFreelyAvailable, infoListener)
    }

    /**
     * This mirrors updateEpubIfNeeded, and the listener must return an Audiobook here.
     */
    private fun updateAudiobookIfNeeded(
        audiobook: Audiobook,
        downloadInfo: DownloadInfo,
        listener: Listener,
    ): Audiobook? = audiobook.version?.let { currentVersion ->
        if (currentVersion != downloadInfo.version) {
            Log.debug {
                "Audiobook '${audiobook.guid}' updated, replacing"
            }

            return (listener.onVersionUpdated(audiobook) as Audiobook)
        }

        return null
    }

    private fun startDownloadingPodcast(
        metadata: Metadata,
        guid: Guid,
        audiobook: Audiobook,
        listener: Listener,
    ) {
        val downloadInfoDownload = BookDownloadInfoDownload(downloadRequirements)

        // DidStart is reported before the info is fetched, unlike the guid path, where it is
        // reported after.
        listener.onDownloadDidStart(audiobook)

        downloadInfoDownload
            .downloadInfoForPodcast(metadata)
            .subscribeBy(
                onError = {
                    Log.error(it)
                    if (!isCancelled) {
                        listener.onDownloadFailed(FailureReason.Other)
                    }
                },
                onSuccess = { (downloadInfo, token) ->
                    if (!isCancelled) {
                        startDownloadingAudiobook(audiobook, guid, downloadInfo, token, listener)
                    }
                },
            )
    }

    /**
     * Builds per-item metadata from the info and subscribes to the audiobook's events. It creates
     * the on-disk metadata when needed and then starts or resumes the transfer.
     */
    private fun startDownloadingAudiobook(
        audiobook: Audiobook,
        guid: Guid,
        downloadInfo: DownloadInfo,
        token: String?,
        listener: Listener,
    ) {
        val audioItems = downloadInfo.audioItems
        if (audioItems.isNullOrEmpty()) {
            listener.onDownloadFailed(FailureReason.MissingMetadata("No audio items received"))
            return
        }

        // An item with no guid or no audio asset is dropped here, and that drop is caught by the
        // size comparison below.
        val metadataItems = audioItems.mapNotNull { item ->
            val itemGuid = item.guid
            val itemUrl = item.audioAsset
            if (itemGuid != null && itemUrl != null) {
                ItemMetadata(
                    title = item.title,
                    artist = item.artist,
                    guid = itemGuid,
                    coverImageUrl = coverImageUrl(downloadInfo, this, itemGuid),
                    audioAsset = itemUrl,
                )
            } else {
                null
            }
        }
        // For example, if 5 items arrive and one has no audioAsset, 4 remain, and the reported
        // message reads "4 valid items vs 5 received". The bare return inside the lambda exits
        // this whole method, which Kotlin allows only because RAssert.assert is inline.
        RAssert.assert(metadataItems.size == audioItems.size) {
            listener.onDownloadFailed(
                FailureReason.MissingMetadata(
                    "Item metadata size mismatch: ${metadataItems.size} valid items vs ${audioItems.size} received",
                ),
            )
            return
        }

        // Books and podcasts take the author field, while albums and playlists take the artist
        // field; a null value becomes an empty string.
        val artist = when (downloadInfo.kind) {
            MediaKind.BOOK -> downloadInfo.author
            MediaKind.ALBUM -> downloadInfo.artist
            MediaKind.PLAYLIST -> downloadInfo.artist
            MediaKind.PODCAST -> downloadInfo.author
        } ?: ""

        // The subscription is set up before createMetadata and startDownload, so that state events
        // raised by those calls reach the listener.
        audiobookDisposable = audiobook.events.subscribe { event ->
            when (event) {
                is Audiobook.Event.DiskStateChanged -> {
                    Log.verbose { "Disk state changed: ${audiobook.diskState}" }
                }
                is Audiobook.Event.PresentationStateChanged -> {
                    Log.verbose { "Presentation state changed: ${audiobook.presentationState}" }
                    listener.onChangedPresentationState()

                    // When only part of the audiobook is requested, the download counts as
                    // complete once the audiobook becomes presentable, and no transfer is started
                    // further below.
                    if (!downloadFullAudiobook && audiobook.presentationState == Audiobook.PresentationState.PRESENTABLE) {
                        listener.onDownloadCompleted()
                    }
                }
                is Audiobook.Event.LoadingStateChanged -> {
                    Log.verbose { "Loading state changed: ${audiobook.loadingState}" }
                    listener.onDownloadProgress()
                }
                is Audiobook.Event.LoadingSucceeded -> {
                    Log.verbose { "Loading succeeded" }
                    listener.onDownloadCompleted()
                }
                is Audiobook.Event.LoadingStopped -> {
                    Log.verbose { "Loading stopped" }
                    listener.onDownloadStopped()
                }
                is Audiobook.Event.LoadingFailed -> {
                    Log.error(event.error)
                    listener.onDownloadFailed(FailureReason.BookDownloadFailed)
                }
            }
        }

        // Metadata is written only for an audiobook that has not been set up yet; one that already
        // exists on disk keeps the metadata it has.
        if (audiobook.diskState == Audiobook.DiskState.CREATED) {
            val success = audiobook.createMetadata(
                items = metadataItems,
                version = downloadInfo.version,
                title = downloadInfo.title,
                author = artist,
                coverUrl = downloadInfo.audioCoverUrl,
                kind = downloadInfo.trackStoreKind,
            )
            RAssert.assert(success) {
                listener.onDownloadFailed(FailureReason.BookDownloadFailed)
                return
            }
        }

        // After setup, the audiobook must have left the CREATED state before any transfer can
        // begin.
        RAssert.assert(audiobook.diskState != Audiobook.DiskState.CREATED) {
            listener.onDownloadFailed(FailureReason.BookDownloadFailed)
            return
        }

        // When downloadFullAudiobook is false, this block is skipped and no transfer is started
        // here.
        if (downloadFullAudiobook) {
            when (audiobook.diskState) {
                Audiobook.DiskState.CREATED -> {
                    Log.warn { "Expected `UNDOWNLOADED`!" }
                    listener.onDownloadFailed(FailureReason.BookDownloadFailed)
                }
                Audiobook.DiskState.UNDOWNLOADED -> {
                    audiobook.startDownload(token)
                }
                Audiobook.DiskState.PARTIALLY_DOWNLOADED -> {
                    audiobook.continueDownload(token)
                }
                Audiobook.DiskState.DOWNLOADED -> {
                    Log.warn { "Book $guid already downloaded" }
                    listener.onDownloadCompleted()
                }
            }
        }
    }

    /**
     * Fails at once when no Editions object was supplied. If the edition is not found, the feed is
     * refreshed and the lookup is tried exactly once more; a second miss reaches
     * downloadEditionOrFail with null.
     */
    private fun startDownloadingEdition(edition: BooksEdition, listener: Listener) {
        val editions = editions ?: return listener.onDownloadFailed(FailureReason.Other)

        editions.editionProvider
            ?.edition(guid = edition.uuid) { foundEdition ->
                if (foundEdition == null) {
                    editions.updateFeed {
                        editions.editionProvider
                            ?.edition(guid = edition.uuid) { updatedEdition ->
                                downloadEditionOrFail(editions, listener, updatedEdition)
                            }
                    }
                } else {
                    downloadEditionOrFail(editions, listener, foundEdition)
                }
            }
    }

    /**
     * A null edition, or a presenter that returns no Cancelable, is reported as MissingMetadata;
     * otherwise the handle is kept so cancel() can stop it.
     */
    private fun downloadEditionOrFail(
        editions: Editions,
        listener: Listener,
        edition: Edition?,
    ) {
        if (edition == null) {
            return listener.onDownloadFailed(FailureReason.MissingMetadata("Edition not found or already downloaded"))
        }
        val cancelable = downloadEdition(editions, edition, listener)
        cancelable?.let {
            downloadingEdition = it
        }
            ?: run {
                listener.onDownloadFailed(FailureReason.MissingMetadata("Edition not found or already downloaded"))
            }
    }

    /**
     * The presenter's callbacks keep editionLoadingState and downloadingEdition up to date and
     * forward each stage to the listener.
     */
    private fun downloadEdition(
        editions: Editions,
        edition: Edition,
        listener: Listener,
    ): Cancelable? {
        return editions.editionPresenter
            .downloadEdition(edition, object : DownloadProgressListener {
                override fun editionWillStartDownload(edition: Edition) {
                    listener.onDownloadWillStart()
                    // Until the first progress callback arrives, the state holds progress -1 and
                    // zero bytes.
                    editionLoadingState = BooksEdition.LoadingState(
                        progress = -1f,
                        downloadedBytes = 0,
                        expectedTotalBytes = 0,
                        isBeingPreparedForPresentation = false,
                    )
                }

                override fun editionDownloadProgress(
                    edition: Edition,
                    progress: Float,
                    isBeingPreparedForPresentation: Boolean,
                    downloadedBytes: Long,
                    expectedTotalBytes: Long,
                ) {
                    editionLoadingState =
                        BooksEdition.LoadingState(
                            progress = progress,
                            downloadedBytes = downloadedBytes,
                            expectedTotalBytes = expectedTotalBytes,
                            isBeingPreparedForPresentation = isBeingPreparedForPresentation,
                        )
                    listener.onDownloadProgress()
                }

                // Both fields are cleared before the listener is notified, so a listener that
                // reads editionLoadingState sees null.
                override fun editionDidDownload(edition: Edition) {
                    downloadingEdition = null
                    editionLoadingState = null
                    listener.onDownloadCompleted()
                }

                override fun editionDidFailDownload(edition: Edition, exception: Throwable?) {
                    downloadingEdition = null
                    editionLoadingState = null
                    // Any of the three entitlement exceptions becomes NoEntitlements; any other
                    // exception, and a null one, becomes BookDownloadFailed.
                    val reason = when (exception) {
                        is DownloadInfoException.InvalidEntitlements,
                        is DownloadInfoException.NoEntitlements,
                        is DownloadInfoException.EntitlementsExpired,
                        -> FailureReason.NoEntitlements
                        else -> FailureReason.BookDownloadFailed
                    }
                    listener.onDownloadFailed(reason)
                }

                // Clears the state but makes no listener call, because a cancel is started from
                // this class's cancel().
                override fun editionDownloadCanceled(edition: Edition) {
                    downloadingEdition = null
                    editionLoadingState = null
                }
            })
    }

    /**
     * The flag is set first, so that info callbacks still pending return without notifying the
     * listener.
     */
    fun cancel() {
        isCancelled = true
        // Only an item whose loadingState is not null is stopped; an item that is not loading is
        // left alone.
        epub?.let {
            if (it.loadingState != null) {
                it.stopLoading()
            }
        }

        audiobook?.let {
            if (it.loadingState != null) {
                it.stopLoading(false)
            }
        }

        // The handle is cleared after the cancel call, so a second cancel() does nothing to the
        // edition.
        downloadingEdition?.cancel()
        downloadingEdition = null
    }

    companion object {
        /**
         * Books get no per-item cover, and albums and podcasts reuse the shared audio cover.
         * Playlists look up each track's cover, which yields null when the provider gives nothing.
         */
        private fun coverImageUrl(
            info: DownloadInfo,
            download: BookDownload,
            guid: Guid,
        ): URL? {
            return when (info.kind) {
                MediaKind.BOOK -> {
                    null
                }
                MediaKind.ALBUM,
                MediaKind.PODCAST,
                -> {
                    info.audioCoverUrl
                }
                MediaKind.PLAYLIST -> {
                    download.downloadRequirements.coverInfoProvider.get()?.coverInfoForTrack(guid)?.url
                }
            }
        }
    }
}
