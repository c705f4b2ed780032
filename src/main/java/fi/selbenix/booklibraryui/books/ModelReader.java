/*
 * Loads a book model asynchronously. It reads three content files through a decrypting provider on
 * the file-system executor, then builds and validates a ReadingContext on the background executor.
 * The result, or null on failure, is delivered to the caller's callback on the main thread.
 */
package fi.selbenix.booklibraryui.books;

import java.io.File;
import java.util.concurrent.Executor;

class ModelReader {
    private final File mBookContentsDir;
    private final DataProcessorProvider mDecryptorProvider;
    private final Executor mMainThreadExecutor;
    private final Executor mFileSystemExecutor;
    private final Executor mBackgroundThreadExecutor;

    /**
     * Bundles the loaded parts handed to LoadingCallbacks.onLoaded.
     */
    static class LoadingResult {
        private final BookInfo mBookInfo;
        private final Layouter mLayouter;
        private final Toc mToc;
        private final PositionConverter mPositionConverter;

        LoadingResult(BookInfo bookInfo, Layouter layouter, Toc toc, PositionConverter positionConverter) {
            mBookInfo = bookInfo;
            mLayouter = layouter;
            mToc = toc;
            mPositionConverter = positionConverter;
        }

        BookInfo getBookInfo() {
            return mBookInfo;
        }

        Layouter getLayouter() {
            return mLayouter;
        }

        Toc getToc() {
            return mToc;
        }

        PositionConverter getPositionConverter() {
            return mPositionConverter;
        }
    }

    interface LoadingCallbacks {
        void onLoaded(LoadingResult loadingResult);
    }

    ModelReader(File bookContentsDir, DataProcessorProvider decryptorProvider,
                Executor mainThreadExecutor, Executor fileSystemExecutor,
                Executor backgroundThreadExecutor) {
        mBookContentsDir = bookContentsDir;
        mDecryptorProvider = decryptorProvider;
        mMainThreadExecutor = mainThreadExecutor;
        mFileSystemExecutor = fileSystemExecutor;
        mBackgroundThreadExecutor = backgroundThreadExecutor;
    }

    /**
     * Each checked failure (a missing or empty file, a failed initialize, a null BookInfo or a
     * null Toc) posts a null result. Success posts a populated LoadingResult.
     */
    void startLoadingModel(float displayDpiScale, LoadingCallbacks loadingCallbacks) {
        mFileSystemExecutor.execute(new Runnable() {
            @Override
            public void run() {
                FileDataProvider fileDataProvider = new DiskFileDataProvider(mBookContentsDir);

                // Wrapping the disk provider means every file read below, including the assets,
                // goes through mDecryptorProvider.
                fileDataProvider = new DecryptingFileDataProvider(fileDataProvider, mDecryptorProvider);

                final FileDataProviderBasedAssetProvider assetProvider =
                        new FileDataProviderBasedAssetProvider(fileDataProvider, "assets");

                final byte[] jsonData = fileDataProvider.dataForFile("book.book");
                final byte[] textData = fileDataProvider.dataForFile("book.text");
                final byte[] bitmapData = fileDataProvider.dataForFile("book.bitmap");

                // Parsing moves to the background executor once the bytes are read, so the
                // file-system executor is not held while the context is built.
                mBackgroundThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ReadingContext readingContext =
                                initializeReadingContext(assetProvider, jsonData, textData, bitmapData, displayDpiScale);
                        if (readingContext == null) {
                            postLoadingFailed(loadingCallbacks);
                            return;
                        }

                        BookInfo bookInfo = readingContext.getBookInfo();
                        if (bookInfo == null) {
                            postLoadingFailed(loadingCallbacks);
                            return;
                        }
                        Toc toc = readingContext.getToc();
                        if (toc == null) {
                            postLoadingFailed(loadingCallbacks);
                            return;
                        }

                        // The same Layouter is passed as both layouter and position converter, so
                        // it must implement PositionConverter.
                        Layouter layouter = new Layouter(readingContext, mMainThreadExecutor, mBackgroundThreadExecutor, displayDpiScale);

                        LoadingResult loadingResult = new LoadingResult(bookInfo, layouter, toc, layouter);
                        postLoadingSucceeded(loadingResult, loadingCallbacks);
                    }
                });
            }
        });
    }

    /**
     * Returns null if any of the three byte arrays is null or empty, or if initialize reports
     * failure.
     */
    private ReadingContext initializeReadingContext(FileDataProviderBasedAssetProvider assetProvider,
                                                    byte[] jsonData, byte[] textData, byte[] bitmapData, float displayDpiScale) {
        if (jsonData == null || jsonData.length <= 0 ||
                textData == null || textData.length <= 0 ||
                bitmapData == null || bitmapData.length <= 0) {
            return null;
        }

        ReadingContext readingContext = new ReadingContext();
        if (!readingContext.initialize(assetProvider, jsonData, textData, bitmapData, displayDpiScale)) {
            return null;
        }

        return readingContext;
    }

    private void postLoadingSucceeded(final LoadingResult loadingResult, final LoadingCallbacks loadingCallbacks) {
        postLoadingComplete(loadingResult, loadingCallbacks);
    }

    private void postLoadingFailed(final LoadingCallbacks loadingCallbacks) {
        postLoadingComplete(null, loadingCallbacks);
    }

    private void postLoadingComplete(final LoadingResult loadingResult, final LoadingCallbacks loadingCallbacks) {
        // Both outcomes reach the callback on the main thread.
        mMainThreadExecutor.execute(() -> loadingCallbacks.onLoaded(loadingResult));
    }
}
