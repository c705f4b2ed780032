/*
 * Declares the reader UI callbacks. Library, billing analytics and any added listeners receive
 * them through one multi listener. Each callback names the presenting activity and the book, so
 * listeners can tell presentations apart.
 */
package fi.selbenix.booklibraryui.books;

import android.app.Activity;

/**
 * Events of the EPUB reader's UI, delivered on the main thread.
 */
public interface ReaderUiEventListener {
    enum Orientation {
        PORTRAIT,
        LANDSCAPE
    }

    /**
     * Library records the activity and book from this call and clears them on the matching
     * onDismissed.
     */
    void onPresented(Activity activity, Book book, String themeIdentifier, Orientation orientation);

    void onDismissed(Activity activity, Book book);

    /**
     * pageNumber is 1-based.
     */
    void onNavigatedToPage(Activity activity, Book book, int pageNumber, int pageCount);

    void onLayoutChanged(Activity activity, Book book, Orientation orientation, int pageNumber, int pageCount);

    void onFontSizeChanged(Activity activity, Book book, int fontSize);

    void onThemeChanged(Activity activity, Book book, String themeIdentifier);

    void onTocOpened(Activity activity, Book book);

    void onTocClosed(Activity activity, Book book);
}
