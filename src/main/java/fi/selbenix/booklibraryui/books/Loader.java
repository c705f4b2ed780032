/*
 * Downloads one book archive to a file, then extracts it on the file-system executor into a
 * directory, and reports progress, success or failure to a single listener. The expected order is
 * setListener, then loadState, then startDownload. Download callbacks arrive on the main thread.
 * The extraction result is posted back to the main thread. mStateOnDisk tracks where the book
 * stands and is updated as the flow moves on. cancel() can be called at any point: it drops the
 * download, and it blocks until a running extraction has cleared mIsExractingTar.
 */
package fi.selbenix.booklibraryui.books;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.maggio.reader.loading.IssueDownload;

import java.io.File;
import java.net.URL;
import java.util.concurrent.Executor;

class Loader {
    private final File mArchiveDownloadPath;
    private final File mExtractionPath;
    private final IUrlDownloadQueue mUrlDownloadQueue;
    private final DRMCryptorProvider mEncryptorProvider;
    private final Executor mMainThreadExecutor;
    private final Executor mFileSystemExecutor;
    private IssueDownload mIssueDownload;
    private TarExtractor mTarExtractor;
    /**
     * Volatile because the extraction job writes these flags on the file-system thread, while
     * cancel() and the job read them from other threads.
     */
    private volatile boolean mIsCanceled, mIsExractingTar;
    private StateOnDisk mStateOnDisk;
    private DataProcessorProvider mTarDecryptorProvider;
    private Listener mListener;
    /**
     * These hold the last values reported by the download and stay 0 until the first progress
     * callback.
     */
    private long mBytesDownloaded, mExpectedBytesToDownload;

    /**
     * The state is inferred from which files exist by stateFromDisk, and is then advanced by
     * extractArchive, succeeded and failed.
     */
    enum StateOnDisk {
        UNDOWNLOADED,
        UNFINISHED_DOWNLOAD,
        UNFINISHED_EXTRACTION,
        DONE,
    }

    interface Listener {
        void onSucceeded();
        void onFailed(Exception e);
        void onProgress(long bytesDownloaded, long expectedBytesToDownload);
    }

    Loader(File archiveDownloadPath, File extractionPath, IUrlDownloadQueue urlDownloadQueue,
           DRMCryptorProvider encryptorProvider,
           Executor mainThreadExecutor, Executor fileSystemExecutor) {
        mArchiveDownloadPath = archiveDownloadPath;
        mExtractionPath = extractionPath;
        mUrlDownloadQueue = urlDownloadQueue;
        mEncryptorProvider = encryptorProvider;
        mMainThreadExecutor = mainThreadExecutor;
        mFileSystemExecutor = fileSystemExecutor;
    }

    void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Until this runs, getStateOnDisk returns null.
     */
    void loadState() {
        mStateOnDisk = stateFromDisk(mArchiveDownloadPath, mExtractionPath);
    }

    StateOnDisk getStateOnDisk() {
        return mStateOnDisk;
    }

    /**
     * The assertion requires no current download; mIssueDownload is cleared only by cancel() and
     * succeeded(). The method returns true on every path shown.
     */
    boolean startDownload(final URL url, DataProcessorProvider tarDecryptorProvider) {
        Assertions.assertTrue(mIssueDownload == null);
        mTarDecryptorProvider = tarDecryptorProvider;
        IssueDownload.Listener issueDownloadListener = new IssueDownload.Listener() {
            @Override
            public void issueDownloadDidSucceed(IssueDownload issueDownload) {
                Assertions.assertMainThread();
                // Callbacks that arrive after cancel() are dropped, so no listener call or
                // extraction follows a cancel.
                if (mIsCanceled) { return; }
                extractArchive(url);
            }

            @Override
            public void issueDownloadDidFailWithError(IssueDownload issueDownload, Exception e) {
                Assertions.assertMainThread();
                if (mIsCanceled) { return; }
                failed(e);
            }
            @Override
            public void issueDownloadBytesReceived(IssueDownload issueDownload,
                                                   long bytesDownloaded,
                                                   long expectedBytesToDownload) {
                Assertions.assertMainThread();
                if (mIsCanceled) { return; }
                mBytesDownloaded = bytesDownloaded;
                mExpectedBytesToDownload = expectedBytesToDownload;
                postOnProgress(bytesDownloaded, expectedBytesToDownload);
            }
        };

        IssueDownload issueDownload = new IssueDownload(mUrlDownloadQueue, mFileSystemExecutor,
                                                        url, mArchiveDownloadPath, -1);
        issueDownload.setListener(issueDownloadListener);
        // The download is stored before it starts, so a cancel() from a callback or another call
        // can still reach and stop it.
        mIssueDownload = issueDownload;
        mIssueDownload.startDownload();
        return true;
    }

    /**
     * The listener is detached before cancelling, so the download cannot call back into this
     * Loader afterwards. If an extraction is running, the calling thread sleeps in 100 ms steps
     * until the job finishes.
     */
    void cancel() {
        mIsCanceled = true;
        if (mIssueDownload != null) {
            mIssueDownload.setListener(null);
            mIssueDownload.cancel();
            mIssueDownload = null;
        }
        if (mTarExtractor != null) {
            // Wait for the running extraction to finish
            mTarExtractor = null;
            busywaitUntilTarExtractionHasEnded();
        }
    }

    private void busywaitUntilTarExtractionHasEnded() {
        while (mIsExractingTar) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The flag is set before the job is queued, so a cancel() right after this call still waits
     * for the job.
     */
    private void extractArchive(final URL url) {
        Assertions.assertTrue(mTarExtractor == null);
        mStateOnDisk = StateOnDisk.UNFINISHED_EXTRACTION;
        final TarExtractor tarExtractor = new TarExtractor();
        mTarExtractor = tarExtractor;
        mIsExractingTar = true;
        mFileSystemExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean success = tarExtractor.extract(mArchiveDownloadPath, mExtractionPath,
                        mTarDecryptorProvider.dataProcessor(),
                        mEncryptorProvider.provider(url));

                // The archive is deleted only after a successful, uncancelled extraction. A failed
                // or cancelled run leaves the file, so stateFromDisk later reports
                // UNFINISHED_EXTRACTION or UNFINISHED_DOWNLOAD.
                if (success && !mIsCanceled) {
                    removeDownloadedArchive();
                }
                // Cleared on the worker thread before posting, so a cancel() that is busy-waiting
                // on the main thread can return without needing the posted runnable to run first.
                mIsExractingTar = false;
                mMainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        tarExtractionEnded(tarExtractor, success);
                    }
                });
            }
        });
    }

    private void tarExtractionEnded(TarExtractor tarExtractor, boolean success) {
        if (mIsCanceled) { return; }
        // The identity check discards the result of an extractor that has since been cleared or
        // replaced.
        if (mTarExtractor != tarExtractor) { return; }
        mTarExtractor = null;
        if (success) {
            succeeded();
        } else {
            failed(new Exception("Tar extraction failed"));
        }
    }

    /**
     * Failure is only logged; a leftover archive makes stateFromDisk report an unfinished state on
     * the next load.
     */
    void removeDownloadedArchive() {
        boolean deletionSuccess = mArchiveDownloadPath.delete();
        if (!deletionSuccess) {
            Log.error("Couldn't remove archive download at path '" + mArchiveDownloadPath + "'.");
        }
    }

    void removeExtractedArchive() {
        boolean deletionSuccess = Helpers.deleteDirectory(mExtractionPath);
        if (!deletionSuccess) {
            Log.error("Couldn't remove extracted archive at path '" + mExtractionPath + "'.");
        }
    }

    long getBytesDownloaded() {
        return mBytesDownloaded;
    }

    long getExpectedBytesToDownload() {
        return mExpectedBytesToDownload;
    }

    private void succeeded() {
        mIssueDownload = null;
        mStateOnDisk = StateOnDisk.DONE;
        postOnSuccess();
    }

    /**
     * The state is reset to UNDOWNLOADED whatever files remain on disk; loadState would re-derive
     * it from the files.
     */
    private void failed(Exception e) {
        mStateOnDisk = StateOnDisk.UNDOWNLOADED;
        postOnFailed(e);
    }

    private void postOnSuccess() {
        if (mListener != null) {
            mListener.onSucceeded();
        }
    }

    private void postOnFailed(Exception e) {
        if (mListener != null) {
            mListener.onFailed(e);
        }
    }

    private void postOnProgress(long bytesDownloaded, long expectedBytesToDownload) {
        if (mListener != null) {
            mListener.onProgress(bytesDownloaded, expectedBytesToDownload);
        }
    }

    /**
     * A file at the archive path together with a directory at the extraction path gives
     * UNFINISHED_EXTRACTION. The archive alone gives UNFINISHED_DOWNLOAD. The directory alone
     * gives DONE. If the archive path exists but is a directory, it counts as absent.
     */
    private static StateOnDisk stateFromDisk(File archiveDownloadPath, File extractionPath) {
        boolean extractionDirExists, downloadArchiveExists;
        {
            boolean extractionExists = extractionPath.exists();
            extractionDirExists = extractionExists && extractionPath.isDirectory();
        }
        {
            boolean downloadExists = archiveDownloadPath.exists();
            downloadArchiveExists = downloadExists && !archiveDownloadPath.isDirectory();
        }
        if (extractionDirExists && downloadArchiveExists) {
            return StateOnDisk.UNFINISHED_EXTRACTION;
        } else if (downloadArchiveExists) {
            return StateOnDisk.UNFINISHED_DOWNLOAD;
        } else if (extractionDirExists) {
            return StateOnDisk.DONE;
        } else {
            return StateOnDisk.UNDOWNLOADED;
        }
    }
}
