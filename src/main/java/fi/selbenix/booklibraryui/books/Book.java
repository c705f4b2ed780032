/*
 * Models one downloadable book: its disk state, an optional running download, and a listener told
 * about changes. BookFactory builds it from Metadata and a PerBookFactory. loadState derives the
 * disk state from a fresh Loader, while startDownload and continueDownload create a Loader whose
 * callbacks update that state and notify the listener. Only one Loader is kept in mLoader, and
 * callbacks from any loader that is no longer current are dropped. The state-reading and download
 * calls assert that invalidate has not happened.
 */
package fi.selbenix.booklibraryui.books;

import static fi.selbenix.common.Assertions.assertTrue;

import android.content.Context;
import android.content.Intent;

import fi.selbenix.common.Guid;
import fi.selbenix.common.Log;
import fi.selbenix.maggio.reader.loading.CryptorDataProcessor;

import java.net.URL;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Book {
    //
    // API
    //

    public enum DiskState {
        UNDOWNLOADED,
        /**
         * Covers both an unfinished download and an unfinished extraction on disk.
         */
        PARTIALLY_DOWNLOADED,
        DOWNLOADED
    }

    public enum PresentationState {
        UNPRESENTABLE,
        PRESENTABLE
    }

    public static class LoadingState {
        private final long mBytesDownloaded;
        private final long mExpectedByteLength;

        LoadingState(long bytesDownloaded, long expectedByteLength) {
            mBytesDownloaded = bytesDownloaded;
            mExpectedByteLength = expectedByteLength;
        }

        public long getBytesDownloaded() {
            return mBytesDownloaded;
        }

        public long getExpectedByteLength() {
            return mExpectedByteLength;
        }

        @Override
        public String toString() {
            // The percentage is integer division of bytes times 100 by the expected length.
            // Example: 50 of 200 bytes prints "<LoadingState 50/200, 25%>"; an expected length of
            // 0 or less prints "unknown length" instead.
            return "<LoadingState " + getBytesDownloaded() + "/" + getExpectedByteLength()
                + (getExpectedByteLength() > 0 ? (", " + (getBytesDownloaded() * 100 / getExpectedByteLength()) + "%") : ", unknown length")+ ">";
        }
    }

    /**
     * Every notification helper asserts that a listener is set, so set one before starting,
     * continuing or stopping a download.
     */
    public interface Listener {
        void onChangedDiskState();
        void onChangedPresentationState();
        void onChangedLoadingState();

        void onSucceededLoading();
        void onStoppedLoading();
        void onFailedLoading(@Nonnull Exception exception);
    }

    @Nonnull
    public Guid getGuid() {
        return mMetadata.getGuid();
    }

    @Nullable
    public Integer getVersion() {
        // Returns null when the metadata has no archive version; startDownload stores one once the
        // loader has accepted the start.
        if (mMetadata.hasArchiveVersion()) {
            return mMetadata.getArchiveVersion();
        }
        return null;
    }

    @Nullable
    public Listener getListener() {
        return mListener;
    }

    public void setListener(@Nullable Listener listener) {
        mListener = listener;
    }

    @Nonnull
    public DiskState getDiskState() {
        return mDiskState;
    }

    @Nullable
    public LoadingState getLoadingState() {
        assertTrue(!mIsInvalidated);
        // Returns null when no download is running; otherwise builds a new snapshot from the
        // active Loader's counters on each call.
        if (mLoader == null) {
            return null;
        }
        return new LoadingState(mLoader.getBytesDownloaded(), mLoader.getExpectedBytesToDownload());
    }

    @Nonnull
    public PresentationState getPresentationState() {
        assertTrue(!mIsInvalidated);
        // Only a fully downloaded book is presentable; a partial download counts as unpresentable.
        if (getDiskState() == Book.DiskState.DOWNLOADED) {
            return PresentationState.PRESENTABLE;
        } else {
            return PresentationState.UNPRESENTABLE;
        }
    }

    public boolean startDownload(
        @Nonnull URL url,
        int archiveVersion,
        @Nonnull String encryptionTweak,
        @Nonnull String encryptionKey
    ) {
        // The tweak and key are captured in a provider that calls newAESPKCS5PaddingDecryptor
        // again each time it is asked.
        return startDownload(url, archiveVersion, dataProcessorProvider(encryptionTweak, encryptionKey));
    }

    public boolean continueDownload(@Nonnull String encryptionTweak, @Nonnull String encryptionKey) {
        return continueDownload(dataProcessorProvider(encryptionTweak, encryptionKey));
    }

    public void stopLoading() {
        assertTrue(!mIsInvalidated);
        // Requires a running download. It cancels the download, clears mLoader so late callbacks
        // are dropped, then posts a loading-state change and a stop; the disk state is left as it
        // was.
        assertTrue(mLoader != null);

        mLoader.cancel();
        mLoader = null;

        postOnChangedLoadingState();
        postOnStoppedLoading();
    }

    @Nullable
    public Intent intentForReadingActivity(@Nonnull Context context) {
        // Returns null unless the book is fully downloaded. The activity receives the book only as
        // its GUID string under the "guid" extra.
        if (getPresentationState() != PresentationState.PRESENTABLE) {
            return null;
        }

        Intent intent = new Intent(context, ReadingActivity.class);
        intent.putExtra(BOOK_READING_ACTIVITY_INTENT_GUID_KEY, getGuid().toString());
        return intent;
    }

    //
    // Package-private API
    //

    @Nonnull
    private DiskState diskState(@Nonnull Loader loader, @Nonnull Metadata metadata) {
        Book.DiskState diskState;
        // Example: UNFINISHED_EXTRACTION maps to PARTIALLY_DOWNLOADED, and any unlisted loader
        // state falls back to UNDOWNLOADED.
        switch (loader.getStateOnDisk()) {
            case UNDOWNLOADED:
                diskState = DiskState.UNDOWNLOADED;
                break;
            case UNFINISHED_DOWNLOAD:
            case UNFINISHED_EXTRACTION:
                diskState = DiskState.PARTIALLY_DOWNLOADED;
                break;
            case DONE:
                diskState = DiskState.DOWNLOADED;
                break;
            default:
                diskState = DiskState.UNDOWNLOADED;
        }

        // Don't want to start the remaining download if there's no remote archive to get
        if (diskState == DiskState.PARTIALLY_DOWNLOADED && metadata.getUrl() == null) {
            diskState = DiskState.UNDOWNLOADED;
        }

        return diskState;
    }

    boolean loadState() {
        assertTrue(!mIsInvalidated);

        // A temporary Loader reads the on-disk state and is not kept in mLoader.
        Loader loader = mFactory.newLoader();
        loader.loadState();

        mDiskState = diskState(loader, mMetadata);

        // A book judged undownloaded, including a partial one with no stored URL, has its
        // downloaded archive and extracted files deleted, so a later download starts from empty
        // storage.
        if (mDiskState == DiskState.UNDOWNLOADED) {
            loader.removeDownloadedArchive();
            loader.removeExtractedArchive();
        }

        // Always returns true here, though BookFactory.loadBook still checks the result.
        return true;
    }

    void invalidate() {
        // Marks the book unusable and cancels any download without notifying the listener.
        mIsInvalidated = true;

        if (mLoader != null) {
            mLoader.cancel();
            mLoader = null;
        }
    }

    protected Book(@Nonnull Metadata metadata, @Nonnull PerBookFactory factory) {
        mMetadata = metadata;
        mFactory = factory;

        // Stays UNDOWNLOADED until loadState or download callbacks change it.
        mDiskState = DiskState.UNDOWNLOADED;
    }

    @Nonnull
    private DataProcessorProvider dataProcessorProvider(
        @Nonnull String encryptionTweak, @Nonnull String encryptionKey
    ) {
        return () -> CryptorDataProcessor.newAESPKCS5PaddingDecryptor(encryptionTweak, encryptionKey);
    }

    boolean startDownload(@Nonnull URL url, int archiveVersion, @Nonnull DataProcessorProvider dataProcessorProvider) {
        assertTrue(!mIsInvalidated);
        assertTrue(mLoader == null);
        // A fresh download is allowed only from UNDOWNLOADED; a partial book goes through
        // continueDownload.
        assertTrue(mDiskState == DiskState.UNDOWNLOADED);

        if (!startOrContinueDownload(url, dataProcessorProvider)) {
            return false;
        }

        // The URL and version are saved only after the loader accepts the start, so a refused
        // start leaves the metadata untouched. A save failure is only logged, and the download
        // keeps running.
        mMetadata.setUrl(url);
        mMetadata.setArchiveVersion(archiveVersion);
        saveMetadata();
        return true;
    }

    boolean continueDownload(@Nonnull DataProcessorProvider dataProcessorProvider) {
        assertTrue(!mIsInvalidated);
        assertTrue(mLoader == null);
        assertTrue(mDiskState == DiskState.PARTIALLY_DOWNLOADED);

        URL url = mMetadata.getUrl();
        assertTrue(url != null);
        // If execution passes the assertion with no URL, this check still returns false instead of
        // passing null on.
        if (url == null) {
            Log.error("No url, download hasn't been started?");
            return false;
        }

        return startOrContinueDownload(url, dataProcessorProvider);
    }

    @Nonnull
    ModelReader modelReader() {
        // Needs the URL that startDownload saved; without one it throws rather than building a
        // reader.
        URL url = this.mMetadata.getUrl();
        if (url == null) {
            throw new IllegalStateException("Metadata URL is null");
        }
        return this.mFactory.newModelReader(url);
    }

    //
    // Internals
    //

    private void saveMetadata() {
        try {
            mMetadata.save();
        } catch (Exception exception) {
            Log.error("Saving book metadata failed.", exception);
        }
    }

    private boolean startOrContinueDownload(@Nonnull URL url, @Nonnull DataProcessorProvider dataProcessorProvider) {
        Loader loader = mFactory.newLoader();
        // If the loader refuses to start, nothing is stored and the listener is not called.
        boolean started = loader.startDownload(url, dataProcessorProvider);
        if (!started) {
            return false;
        }
        // mLoader is set before the listener is attached, so the identity checks in the callbacks
        // below see this loader as current.
        mLoader = loader;
        loader.setListener(new Loader.Listener() {
            @Override
            public void onSucceeded() {
                // Callbacks from a loader that was stopped, invalidated or replaced by a newer one
                // are ignored.
                if (mLoader != loader) {
                    return;
                }
                mLoader = null;
                mDiskState = DiskState.DOWNLOADED;
                postOnChangedDiskState();
                // On success the order is disk, presentation, loading state, then success.
                // Presentation is posted only here because DOWNLOADED is the only presentable
                // state.
                postOnChangedPresentationState();
                postOnChangedLoadingState();
                postOnSucceededLoading();
            }

            @Override
            public void onFailed(@Nonnull Exception exception) {
                if (mLoader != loader) {
                    return;
                }

                Log.error("Failed", exception);
                mLoader = null;
                // A failure resets the state to UNDOWNLOADED even after progress made it partial.
                // Presentation is not posted because the book was already unpresentable.
                mDiskState = DiskState.UNDOWNLOADED;
                postOnChangedDiskState();
                postOnChangedLoadingState();
                postOnFailedLoading(exception);
            }

            @Override
            public void onProgress(long bytesDownloaded, long bytesExpected) {
                if (mLoader != loader) {
                    return;
                }
                Log.verbose("Progressing " + (bytesDownloaded + 1) + "/" + bytesExpected);
                // The first progress callback moves the book to PARTIALLY_DOWNLOADED and posts one
                // disk-state change; later callbacks post only loading-state changes.
                if (mDiskState != DiskState.PARTIALLY_DOWNLOADED) {
                    mDiskState = DiskState.PARTIALLY_DOWNLOADED;
                    postOnChangedDiskState();
                }
                postOnChangedLoadingState();
            }
        });
        // The listener learns of the new download right away, before any progress arrives.
        postOnChangedLoadingState();
        return true;
    }

    private void postOnChangedDiskState() {
        // Each helper calls the listener directly on the current thread after asserting that it is
        // set.
        assertTrue(mListener != null);
        mListener.onChangedDiskState();
    }

    private void postOnChangedPresentationState() {
        assertTrue(mListener != null);
        mListener.onChangedPresentationState();
    }

    private void postOnChangedLoadingState() {
        assertTrue(mListener != null);
        mListener.onChangedLoadingState();
    }

    private void postOnSucceededLoading() {
        assertTrue(mListener != null);
        mListener.onSucceededLoading();
    }

    private void postOnStoppedLoading() {
        assertTrue(mListener != null);
        mListener.onStoppedLoading();
    }

    private void postOnFailedLoading(@Nonnull Exception e) {
        assertTrue(mListener != null);
        mListener.onFailedLoading(e);
    }

    //
    // Constants
    //

    static final String BOOK_READING_ACTIVITY_INTENT_GUID_KEY = "guid";

    //
    // State
    //

    @Nonnull
    private final Metadata mMetadata;
    @Nonnull
    private final PerBookFactory mFactory;

    @Nonnull
    private DiskState mDiskState;
    @Nullable
    private Loader mLoader;
    @Nullable
    private Listener mListener;

    /**
     * Set by invalidate and never cleared.
     */
    private boolean mIsInvalidated;
}
