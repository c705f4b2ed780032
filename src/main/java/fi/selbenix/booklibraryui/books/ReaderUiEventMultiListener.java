/*
 * Fans every reader UI event out to a list of registered listeners, in registration order. Each
 * dispatch loops over a fresh copy of the list. A listener that adds or removes listeners during a
 * callback therefore changes only later dispatches, and the loop does not fail.
 */
package fi.selbenix.booklibraryui.books;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ReaderUiEventMultiListener implements ReaderUiEventListener {

    private final ArrayList<ReaderUiEventListener> mReaderUiEventListeners =
            new ArrayList<>();

    /**
     * Adding a listener that is already present (by equals) does nothing, so each listener gets an
     * event at most once per dispatch.
     */
    void addListener(ReaderUiEventListener listener) {
        if (mReaderUiEventListeners.contains(listener)) {
            return;
        }
        mReaderUiEventListeners.add(listener);
    }

    /**
     * Removing a listener that is not registered leaves the list unchanged.
     */
    void removeListener(ReaderUiEventListener listener) {
        mReaderUiEventListeners.remove(listener);
    }

    /**
     * Only registered listeners that are BillingAnalyticsLogger instances receive the attributes;
     * all others are skipped.
     */
    void setAnalyticsExtraAttributes(Map<String, Object> attributes) {
        for (ReaderUiEventListener listener : getListenersCopy()) {
            if (listener instanceof BillingAnalyticsLogger) {
                ((BillingAnalyticsLogger) listener).setExtraAttributes(attributes);
            }
        }
    }

    @Override
    public void onPresented(Activity activity, Book book, String contentURI, ReaderUiEventListener.Orientation orientation) {
        for (ReaderUiEventListener listener : getListenersCopy()) {
            listener.onPresented(activity, book, contentURI, orientation);
        }
    }

    @Override
    public void onDismissed(Activity activity, Book book) {
        for (ReaderUiEventListener listener : getListenersCopy()) {
            listener.onDismissed(activity, book);
        }
    }

    @Override
    public void onNavigatedToPage(Activity activity,
                                  Book book,
                                  int firstPageIndex,
                                  int numPagesCompletelyVisible) {
        for (ReaderUiEventListener listener : getListenersCopy()) {
            listener.onNavigatedToPage(activity,
                                       book,
                                       firstPageIndex,
                                       numPagesCompletelyVisible);
        }
    }

    @Override
    public void onLayoutChanged(Activity activity,
                                Book book,
                                ReaderUiEventListener.Orientation orientation,
                                int width,
                                int height) {
        for (ReaderUiEventListener listener : getListenersCopy()) {
            listener.onLayoutChanged(activity,
                                     book,
                                     orientation,
                                     width,
                                     height);
        }
    }

    @Override
    public void onFontSizeChanged(Activity activity,
                                  Book book,
                                  int fontSize) {
        for (ReaderUiEventListener listener : getListenersCopy()) {
            listener.onFontSizeChanged(activity,
                                       book,
                                       fontSize);
        }
    }

    @Override
    public void onThemeChanged(Activity activity,
                               Book book,
                               String theme) {
        for (ReaderUiEventListener listener : getListenersCopy()) {
            listener.onThemeChanged(activity,
                                    book,
                                    theme);
        }
    }

    @Override
    public void onTocOpened(Activity activity, Book book) {
        for (ReaderUiEventListener listener : getListenersCopy()) {
            listener.onTocOpened(activity, book);
        }
    }

    @Override
    public void onTocClosed(Activity activity, Book book) {
        for (ReaderUiEventListener listener : getListenersCopy()) {
            listener.onTocClosed(activity, book);
        }
    }

    /**
     * The snapshot is what lets callbacks change the registration list safely during a dispatch
     * loop.
     */
    private List<ReaderUiEventListener> getListenersCopy() {
        return new ArrayList<>(mReaderUiEventListeners);
    }
}
