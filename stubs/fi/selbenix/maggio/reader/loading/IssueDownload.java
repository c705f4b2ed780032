// Stand-in for the reader SDK's archive download (package fi.selbenix.maggio.reader.loading): a
// real download of a URL to a file through the given queue, reporting on the main thread.
package fi.selbenix.maggio.reader.loading;

import android.os.Handler;
import android.os.Looper;

import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.urldownload.URLDownload;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.Executor;

public class IssueDownload {
    public interface Listener {
        void issueDownloadDidSucceed(IssueDownload issueDownload);

        void issueDownloadDidFailWithError(IssueDownload issueDownload, Exception e);

        void issueDownloadBytesReceived(IssueDownload issueDownload, long bytesDownloaded, long expectedBytesToDownload);
    }

    private final IUrlDownloadQueue mQueue;
    private final Executor mFsExecutor;
    private final URL mUrl;
    private final File mDestination;
    private final long mExpectedSize;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile Listener mListener;
    private volatile URLDownload mDownload;
    private volatile boolean mCanceled;

    /** expectedSize: the archive's size in bytes, or -1 when not known. */
    public IssueDownload(IUrlDownloadQueue queue, Executor fsExecutor, URL url, File destination, long expectedSize) {
        mQueue = queue;
        mFsExecutor = fsExecutor;
        mUrl = url;
        mDestination = destination;
        mExpectedSize = expectedSize;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /** The destination's folder is made on the file-system executor, then the download is queued. */
    public void startDownload() {
        mFsExecutor.execute(() -> {
            File parent = mDestination.getParentFile();
            if (parent != null && !parent.mkdirs() && !parent.isDirectory()) {
                postFailure(new IOException("Cannot create " + parent));
                return;
            }
            if (mCanceled) {
                return;
            }
            URLDownload download = mQueue.getUrlDownloadFactory().downloadToFile(mUrl, mDestination);
            download.setListener(new URLDownload.Listener() {
                @Override
                public void onCompletion(URLDownload urlDownload, boolean success, Exception e) {
                    if (success) {
                        long length = mDestination.length();
                        mMainHandler.post(() -> {
                            Listener listener = mListener;
                            if (listener != null) {
                                listener.issueDownloadBytesReceived(IssueDownload.this, length, mExpectedSize >= 0 ? mExpectedSize : length);
                            }
                            listener = mListener;
                            if (listener != null) {
                                listener.issueDownloadDidSucceed(IssueDownload.this);
                            }
                        });
                    } else {
                        postFailure(e != null ? e : new IOException("Download of " + mUrl + " failed"));
                    }
                }
            });
            mDownload = download;
            mQueue.queueDownload(download);
        });
    }

    public void cancel() {
        mCanceled = true;
        URLDownload download = mDownload;
        if (download != null) {
            download.cancel();
        }
    }

    private void postFailure(Exception e) {
        mMainHandler.post(() -> {
            Listener listener = mListener;
            if (listener != null) {
                listener.issueDownloadDidFailWithError(this, e);
            }
        });
    }
}
