/*
 * Holds the per-book paths, download queue, crypto providers and executors, and creates the Loader
 * and ModelReader for one book. Both objects share the extraction path. The Loader writes
 * extracted files using the encryptor provider, and the ModelReader reads them back through the
 * decryptor provider. Each call returns a new instance.
 */
package fi.selbenix.booklibraryui.books;

import fi.selbenix.common.interfaces.IUrlDownloadQueue;

import java.io.File;
import java.net.URL;
import java.util.concurrent.Executor;

class PerBookFactory {
    private final File mArchiveDownloadPath;
    private final File mExtractionPath;
    private final IUrlDownloadQueue mUrlDownloadQueue;
    private final DRMCryptorProvider mExtractedFileEncryptorProvider, mExtractedFileDecryptorProvider;
    private final Executor mMainThreadExecutor;
    private final Executor mFileSystemExecutor;
    private final Executor mBackgroundThreadExecutor;

    PerBookFactory(File archiveDownloadPath, File extractionPath, IUrlDownloadQueue urlDownloadQueue,
                   DRMCryptorProvider extractedFileEncryptorProvider,
                   DRMCryptorProvider extractedFileDecryptorProvider,
                   Executor mainThreadExecutor, Executor fileSystemExecutor,
                   Executor backgroundThreadExecutor) {
        mArchiveDownloadPath = archiveDownloadPath;
        mExtractionPath = extractionPath;
        mUrlDownloadQueue = urlDownloadQueue;
        mExtractedFileEncryptorProvider = extractedFileEncryptorProvider;
        mExtractedFileDecryptorProvider = extractedFileDecryptorProvider;
        mMainThreadExecutor = mainThreadExecutor;
        mFileSystemExecutor = fileSystemExecutor;
        mBackgroundThreadExecutor = backgroundThreadExecutor;
    }

    Loader newLoader() {
        return new Loader(mArchiveDownloadPath, mExtractionPath,
                          mUrlDownloadQueue, mExtractedFileEncryptorProvider,
                          mMainThreadExecutor, mFileSystemExecutor);
    }

    ModelReader newModelReader(URL bookSourceURL) {
        // The decryptor is resolved here for the given source URL, while the Loader resolves its
        // encryptor per URL during extraction.
        return new ModelReader(mExtractionPath, mExtractedFileDecryptorProvider.provider(bookSourceURL),
                               mMainThreadExecutor, mFileSystemExecutor, mBackgroundThreadExecutor);
    }
}
