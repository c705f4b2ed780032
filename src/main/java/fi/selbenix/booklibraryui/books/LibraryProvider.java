package fi.selbenix.booklibraryui.books;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.ads.AdManager;
import fi.selbenix.common.ExecutorPool;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * Builds the EPUB library and everything it runs on: the book factory with the device-bound DRM,
 * the position store and the reader's event listeners, billing analytics first among them.
 */
public final class LibraryProvider {
    @Nullable private static Library sLibrary;

    private LibraryProvider() {
    }

    /**
     * The library made by initializeLibrary, for the reader activity that Android starts.
     */
    @Nullable
    static Library getLibrary() {
        return sLibrary;
    }

    @NonNull
    public static Library initializeLibrary(@NonNull Context context, @NonNull AdManager adManager) {
        Executor mainThreadExecutor = ExecutorPool.INSTANCE.getUiExecutor();
        Executor fileSystemExecutor = ExecutorPool.INSTANCE.getFsExecutor();
        Executor backgroundThreadExecutor = ExecutorPool.INSTANCE.getCpuExecutor();

        File rootDirectory = new File(context.getFilesDir(), "books");
        DRM drm = new DRM(context);
        BookFactory bookFactory = new BookFactory(
            AdsPrivateApi.getAppdataNetworking(adManager),
            mainThreadExecutor,
            fileSystemExecutor,
            backgroundThreadExecutor,
            drm.extractedFileEncryptorProvider(),
            drm.extractedFileDecryptorProvider());

        ReadingPositionPersister positionPersister = new ReadingPositionPersister(
            new File(rootDirectory, "positions"), mainThreadExecutor, fileSystemExecutor);

        ReaderUiEventMultiListener readerUiEventListeners = new ReaderUiEventMultiListener();
        readerUiEventListeners.addListener(new BillingAnalyticsLogger(adManager));

        sLibrary = new Library(rootDirectory, bookFactory, positionPersister, readerUiEventListeners,
            mainThreadExecutor, fileSystemExecutor);
        return sLibrary;
    }
}
