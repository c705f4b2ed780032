/*
 * Builds Book instances whose files live under one root directory per book: "metadata" for the
 * metadata, "download.archive" for the downloaded archive and "contents" for the extracted files.
 * newBook starts with new metadata for a GUID, while loadBook reads existing metadata and derives
 * the disk state, returning null when either step yields nothing. The shared download queue,
 * executors and cryptor providers go unchanged into each book's PerBookFactory.
 */
package fi.selbenix.booklibraryui.books;

import fi.selbenix.common.Guid;
import fi.selbenix.common.files.AtomicFileDataStore;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;

import java.io.File;
import java.util.concurrent.Executor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class BookFactory {
    @Nonnull
    private final IUrlDownloadQueue mUrlDownloadQueue;
    @Nonnull
    private final Executor mMainThreadExecutor;
    @Nonnull
    private final Executor mFileSystemExecutor;
    @Nonnull
    private final Executor mBackgroundThreadExecutor;
    @Nonnull
    private final DRMCryptorProvider mExtractedFileEncryptorProvider;
    @Nonnull
    private final DRMCryptorProvider mExtractedFileDecryptorProvider;

    BookFactory(
        @Nonnull IUrlDownloadQueue urlDownloadQueue,
        @Nonnull Executor mainThreadExecutor,
        @Nonnull Executor fileSystemExecutor,
        @Nonnull Executor backgroundThreadExecutor,
        @Nonnull DRMCryptorProvider extractedFileEncryptorProvider,
        @Nonnull DRMCryptorProvider extractedFileDecryptorProvider
    ) {
        mUrlDownloadQueue = urlDownloadQueue;
        mMainThreadExecutor = mainThreadExecutor;
        mFileSystemExecutor = fileSystemExecutor;
        mBackgroundThreadExecutor = backgroundThreadExecutor;
        mExtractedFileEncryptorProvider = extractedFileEncryptorProvider;
        mExtractedFileDecryptorProvider = extractedFileDecryptorProvider;
    }


    @Nonnull
    Book newBook(@Nonnull Guid guid, @Nonnull File rootDirectory) {
        AtomicFileDataStore metadataDataStore = newAtomicFileDataStore(rootDirectory);
        // Nothing is written here; the metadata file appears only when the book saves it, as
        // startDownload does.
        Metadata metadata = new Metadata(guid, metadataDataStore);
        PerBookFactory perBookFactory = newPerBookFactory(rootDirectory);
        return new Book(metadata, perBookFactory);
    }

    @Nullable
    Book loadBook(@Nonnull File rootDirectory) {
        AtomicFileDataStore metadataDataStore = newAtomicFileDataStore(rootDirectory);
        // When Metadata.loadFromFile yields null, the directory gives no book and no
        // PerBookFactory is built.
        @Nullable Metadata metadata = Metadata.loadFromFile(metadataDataStore);
        if (metadata == null) {
            return null;
        }
        PerBookFactory perBookFactory = newPerBookFactory(rootDirectory);
        Book book = new Book(metadata, perBookFactory);
        // loadState may delete the archive and contents when the book is judged undownloaded.
        return book.loadState() ? book : null;
    }

    @Nonnull
    private static AtomicFileDataStore newAtomicFileDataStore(@Nonnull File rootDirectory) {
        // newBook and loadBook use the same file name, so a book made by newBook is found again by
        // loadBook once its metadata is saved.
        File metadataFile = new File(rootDirectory, "metadata");
        return new AtomicFileDataStore(metadataFile);
    }

    @Nonnull
    private PerBookFactory newPerBookFactory(@Nonnull File rootDirectory) {
        File archiveFile = new File(rootDirectory, "download.archive");
        File contentsDirectory = new File(rootDirectory, "contents");
        // The paths are only derived here, not created, and the queue, executors and providers are
        // shared by every book from this factory.
        return new PerBookFactory(
            archiveFile,
            contentsDirectory,
            mUrlDownloadQueue,
            this.mExtractedFileEncryptorProvider,
            this.mExtractedFileDecryptorProvider,
            mMainThreadExecutor,
            mFileSystemExecutor,
            mBackgroundThreadExecutor
        );
    }
}
