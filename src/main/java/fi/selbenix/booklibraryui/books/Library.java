/*
 * Keeps the book map, fills it once from disk and then changes it only through createBook and
 * deleteBook, calling the listeners after each change. Disk work runs on the file system executor:
 * creating the root folder, loading positions and book folders, and deleting a book's folder. The
 * loaded books are put into the map on the main-thread executor. A private ReaderUiEventListener
 * is registered on the shared multi listener at construction. It tracks which activity and book
 * the reader presents, so deleteBook can close the reader first. Position reads and UI listener
 * management pass straight through to the persister and the multi listener.
 */
package fi.selbenix.booklibraryui.books;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.common.Guid;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.urldownload.URLDownloadExtensionsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The EPUB library: the books stored under one directory (one folder per book, named by its
 * guid), their reading positions and the reader's UI events. Books are loaded from disk once;
 * after that the book map changes only through create and delete on the main thread.
 */
public class Library {

    /**
     * Called on the main thread once the books are loaded from disk, and after each create or
     * delete.
     */
    public interface Listener {
        void onChanged();
    }

    @NonNull private final File mRootDirectory;
    @NonNull private final BookFactory mBookFactory;
    @NonNull private final ReadingPositionPersister mPositionPersister;
    @NonNull private final ReaderUiEventMultiListener mReaderUiEventListeners;
    @NonNull private final Executor mMainThreadExecutor;
    @NonNull private final Executor mFileSystemExecutor;

    /**
     * Insertion order is kept, so books appear in the order the folders were listed on load,
     * followed by created books in creation order.
     */
    private final Map<Guid, Book> mBooks = new LinkedHashMap<>();
    private final List<Listener> mListeners = new ArrayList<>();
    /**
     * Set before the disk work starts, so a second call returns at once even while the first load
     * is still running.
     */
    private boolean mHasStartedLoading;
    /**
     * Set only on the main thread once the loaded books are in the map; createBook refuses to run
     * until then.
     */
    private boolean mHasLoaded;
    @Nullable private SyncedReadingPositionProvider mSyncedReadingPositionProvider;

    /**
     * The reader activity showing a book, known from the reader's own presented and dismissed
     * events.
     */
    @Nullable private Activity mPresentingActivity;
    @Nullable private Book mPresentedBook;

    Library(
        @NonNull File rootDirectory,
        @NonNull BookFactory bookFactory,
        @NonNull ReadingPositionPersister positionPersister,
        @NonNull ReaderUiEventMultiListener readerUiEventListeners,
        @NonNull Executor mainThreadExecutor,
        @NonNull Executor fileSystemExecutor
    ) {
        mRootDirectory = rootDirectory;
        mBookFactory = bookFactory;
        mPositionPersister = positionPersister;
        mReaderUiEventListeners = readerUiEventListeners;
        mMainThreadExecutor = mainThreadExecutor;
        mFileSystemExecutor = fileSystemExecutor;
        // mPresentationTracker is a field initializer, so it is already set when the constructor
        // body runs here.
        mReaderUiEventListeners.addListener(mPresentationTracker);
    }

    @NonNull
    public List<Book> getBooks() {
        // A copy is returned, so callers may keep or change it while books are created or deleted.
        return new ArrayList<>(mBooks.values());
    }

    @Nullable
    public Book getBook(@NonNull Guid guid) {
        return mBooks.get(guid);
    }

    public void addListener(@NonNull Listener listener) {
        mListeners.add(listener);
    }

    /**
     * Only the first call loads; the listeners are told when the books are in.
     */
    public void startLoadingBooksFromDisk() {
        if (mHasStartedLoading) {
            return;
        }
        mHasStartedLoading = true;

        // Everything up to the hand-over runs on the file system executor and touches only local
        // lists, never mBooks.
        mFileSystemExecutor.execute(() -> {
            URLDownloadExtensionsKt.ensureDirExists(mRootDirectory);
            mPositionPersister.loadPositions();

            List<Book> books = new ArrayList<>();
            // listFiles gives null when the folder cannot be listed; the library then loads as
            // empty and is still marked loaded.
            File[] bookDirectories = mRootDirectory.listFiles(File::isDirectory);
            if (bookDirectories != null) {
                for (File bookDirectory : bookDirectories) {
                    // A folder that does not load as a book is skipped, not removed.
                    Book book = mBookFactory.loadBook(bookDirectory);
                    if (book != null) {
                        books.add(book);
                    }
                }
            }

            // The map and the listeners are touched only on the main thread. If two folders give
            // the same guid, the later put replaces the earlier book.
            mMainThreadExecutor.execute(() -> {
                for (Book book : books) {
                    mBooks.put(book.getGuid(), book);
                }
                mHasLoaded = true;
                postChanged();
            });
        });
    }

    /**
     * Null before the books are loaded, or when the guid has a book already.
     */
    @Nullable
    public Book createBook(@NonNull Guid guid) {
        // Creating before the load would let a loaded book with the same guid replace the new one
        // when the loaded books are put into the map.
        if (!mHasLoaded) {
            Log.error("Cannot create books before books have been loaded from disk");
            return null;
        }
        if (mBooks.containsKey(guid)) {
            Log.error("Book with guid '" + guid + "' exists already.");
            return null;
        }
        Book book = mBookFactory.newBook(guid, bookDirectory(guid));
        mBooks.put(guid, book);
        postChanged();
        return book;
    }

    /**
     * Closes the reader if it shows this book, then removes the book and its files.
     */
    public void deleteBook(@NonNull Book book) {
        // Identity is compared, so a different Book object that has the same guid is refused.
        if (mBooks.get(book.getGuid()) != book) {
            Log.error("Trying to delete a book that isn't in the library.");
            return;
        }
        // The reader is asked to close before the book is invalidated and its files are removed.
        if (mPresentedBook == book) {
            closeBookIfOpen();
        }
        book.invalidate();
        mBooks.remove(book.getGuid());
        // The folder is deleted later on the file system executor, after the map entry is gone. A
        // failure is only logged, and the book stays removed from the map.
        File directory = bookDirectory(book.getGuid());
        mFileSystemExecutor.execute(() -> {
            if (!Helpers.deleteDirectory(directory)) {
                Log.error("Couldn't remove book at path '" + directory + "'.");
            }
        });
        postChanged();
    }

    public void closeBookIfOpen() {
        Activity activity = mPresentingActivity;
        if (activity != null) {
            activity.finish();
        }
    }

    public void readingPositionForBook(@NonNull Guid guid, @NonNull ReadStoredPositionCallback callback) {
        mPositionPersister.readStoredPosition(guid, null, callback);
    }

    public void readingPositionsForBook(@NonNull List<Guid> guids, @NonNull ReadStoredPositionsCallback callback) {
        mPositionPersister.readStoredPositions(guids, callback);
    }

    public void addReadingUiEventListener(@NonNull ReaderUiEventListener listener) {
        mReaderUiEventListeners.addListener(listener);
    }

    public void removeReadingUiEventListener(@NonNull ReaderUiEventListener listener) {
        mReaderUiEventListeners.removeListener(listener);
    }

    public void setAnalyticsExtraAttributes(@Nullable Map<String, Object> extraAttributes) {
        mReaderUiEventListeners.setAnalyticsExtraAttributes(extraAttributes);
    }

    public void setSyncedReadingPositionProvider(@Nullable SyncedReadingPositionProvider provider) {
        mSyncedReadingPositionProvider = provider;
    }

    @NonNull
    ReadingPositionPersister getPositionPersister() {
        return mPositionPersister;
    }

    @NonNull
    ReaderUiEventListener getReaderUiEventListener() {
        return mReaderUiEventListeners;
    }

    @Nullable
    SyncedReadingPositionProvider getSyncedReadingPositionProvider() {
        return mSyncedReadingPositionProvider;
    }

    @NonNull
    private File bookDirectory(@NonNull Guid guid) {
        return new File(mRootDirectory, guid.toString());
    }

    private void postChanged() {
        // The listeners are called directly on the caller's thread. A copy is iterated, so a
        // listener may add listeners during the callback without breaking the loop.
        for (Listener listener : new ArrayList<>(mListeners)) {
            listener.onChanged();
        }
    }

    private final ReaderUiEventListener mPresentationTracker = new ReaderUiEventListener() {
        @Override
        public void onPresented(Activity activity, Book book, String themeIdentifier, Orientation orientation) {
            // A newer presentation replaces whatever was tracked before.
            mPresentingActivity = activity;
            mPresentedBook = book;
        }

        @Override
        public void onDismissed(Activity activity, Book book) {
            // Only the dismissal of the tracked activity clears the fields, so an older reader
            // closing late does not clear a newer one.
            if (mPresentingActivity == activity) {
                mPresentingActivity = null;
                mPresentedBook = null;
            }
        }

        @Override
        public void onNavigatedToPage(Activity activity, Book book, int pageNumber, int pageCount) {
        }

        @Override
        public void onLayoutChanged(Activity activity, Book book, Orientation orientation, int pageNumber, int pageCount) {
        }

        @Override
        public void onFontSizeChanged(Activity activity, Book book, int fontSize) {
        }

        @Override
        public void onThemeChanged(Activity activity, Book book, String themeIdentifier) {
        }

        @Override
        public void onTocOpened(Activity activity, Book book) {
        }

        @Override
        public void onTocClosed(Activity activity, Book book) {
        }
    };
}
