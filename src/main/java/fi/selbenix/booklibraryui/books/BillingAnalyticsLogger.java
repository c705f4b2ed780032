/*
 * Listens to reader UI events and sends a "page display" analytics event through AdManager when
 * the reader moves forward exactly one page and the page count is unchanged. Page positions are
 * kept per book GUID: onPresented creates a fresh entry, navigation and layout events update it,
 * and onDismissed removes it. The presenting ReadingActivity's id is remembered, so a dismissal
 * from another ReadingActivity instance leaves the entry in place.
 */
package fi.selbenix.booklibraryui.books;

import android.app.Activity;

import fi.selbenix.ads.AdManager;
import fi.selbenix.common.Guid;
import fi.selbenix.common.Log;
import fi.selbenix.common.utils.RichieErrorReporting;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

class BillingAnalyticsLogger implements ReaderUiEventListener {
    @Nonnull
    private final AdManager mAdManager;
    /**
     * Holds one entry per presented GUID. Presenting the same book again replaces its entry and
     * resets its position.
     */
    @Nonnull
    private final HashMap<Guid, BookState> mStates;
    /**
     * These attributes are copied into every page-display event after "guid" and "pages", so a key
     * with either name here overwrites that value.
     */
    @Nullable
    private Map<String, Object> mExtraAttributes;
    /**
     * Set only when the presenting activity is a ReadingActivity; any other activity leaves the
     * previous id in place.
     */
    @Nullable
    private UUID mCurrentActivityId;

    public BillingAnalyticsLogger(@Nonnull AdManager adManager) {
        mAdManager = adManager;
        mStates = new HashMap<>();
    }

    public void setExtraAttributes(@Nullable Map<String, Object> extraAttributes) {
        mExtraAttributes = extraAttributes;
    }

    @Override
    public void onPresented(@Nonnull Activity activity, @Nonnull Book book, @Nonnull String language, @Nonnull Orientation orientation) {
        // Any earlier position for this GUID is discarded, so the first navigation after
        // presenting only records the position.
        mStates.put(book.getGuid(), new BookState());

        if (activity instanceof ReadingActivity) {
            mCurrentActivityId = ((ReadingActivity) activity).activityId;
        }
    }

    @Override
    public void onDismissed(@Nonnull Activity activity, @Nonnull Book book) {
        if (activity instanceof ReadingActivity) {
            // A ReadingActivity whose id differs from the last presenter's leaves the state alone,
            // so an older instance that finishes after a newer one has presented the same book
            // cannot remove the newer one's entry.
            if (((ReadingActivity) activity).activityId.equals(mCurrentActivityId)) {
                mStates.remove(book.getGuid());
            }
        }
    }

    @Override
    public void onFontSizeChanged(@Nonnull Activity activity, @Nonnull Book book, int fontSizePercent) {
        // not interesting
    }

    @Override
    public void onThemeChanged(@Nonnull Activity activity, @Nonnull Book book, @Nonnull String theme) {
        // not interesting
    }

    @Override
    public void onTocOpened(@Nonnull Activity activity, @Nonnull Book book) {
        // not interesting
    }

    @Override
    public void onTocClosed(@Nonnull Activity activity, @Nonnull Book book) {
        // not interesting
    }

    @Override
    public void onNavigatedToPage(@Nonnull Activity activity, @Nonnull Book book, int currentPageNumber, int totalPageCount) {
        if (activity instanceof ReadingActivity) {
            if (!((ReadingActivity) activity).activityId.equals(mCurrentActivityId)) {
                Log.warn("Activity ids don't match, ignoring event");
            }
        }
        BookState state = mStates.get(book.getGuid());
        // No entry means no onPresented was seen for this GUID since its last dismissal. The case
        // is reported as an error and no event is logged.
        if (state == null) {
            Log.warn("No state available for GUID on navigation event: " + book.getGuid());
            Map<String, String> extras = new HashMap<>();
            extras.put("GUID", book.getGuid().toString());
            RichieErrorReporting.INSTANCE.sendErrorReport("No state available on navigation event", "Extra info", extras);
            return;
        }

        // Example: stored page 4 of 120 and new page 5 of 120 logs one event. New page 6 of 120,
        // page 3 of 120, or page 5 of 118 logs nothing and only updates the stored position.
        if (state.hasCurrentPage()) {
            if (state.currentPageCount == totalPageCount && state.currentPageNumber + 1 == currentPageNumber) {
                logPageDisplayEvent(book, totalPageCount);
            }
        }
        state.currentPageNumber = currentPageNumber;
        state.currentPageCount = totalPageCount;
    }

    @Override
    public void onLayoutChanged(
            @Nonnull Activity activity, @Nonnull Book book, @Nonnull Orientation newOrientation, int currentPageNumber, int totalPages) {
        BookState state = mStates.get(book.getGuid());
        if (state == null) {
            Log.warn("No state available for GUID: " + book.getGuid());
            return;
        }

        // The position reported after the layout change is stored without logging, so the next
        // navigation is compared against the new page count rather than the old one.
        state.currentPageNumber = currentPageNumber;
        state.currentPageCount = totalPages;
    }

    private void logPageDisplayEvent(@Nonnull Book book, int pageCount) {
        try {
            // The event name is the two-element array ["page", "display"], passed to AdManager
            // with "book" as the first argument.
            JSONArray eventName = new JSONArray();
            eventName.put("page");
            eventName.put("display");

            JSONObject attributes = new JSONObject();
            attributes.put("guid", book.getGuid().toString());
            attributes.put("pages", pageCount);
            if (mExtraAttributes != null) {
                for (String key : mExtraAttributes.keySet()) {
                    attributes.put(key, mExtraAttributes.get(key));
                }
            }
            mAdManager.addAnalyticsEvent("book", eventName, attributes);
        } catch (Exception e) {
            Log.error("Cannot log page display event", e);
            RichieErrorReporting.INSTANCE.sendErrorReport(e);
        }
    }

    static class BookState {
        /**
         * -1 in either field means no position has been recorded yet; hasCurrentPage requires both
         * fields to be set.
         */
        int currentPageNumber = -1;
        int currentPageCount = -1;

        public BookState() {
        }

        boolean hasCurrentPage() {
            return currentPageNumber != -1 && currentPageCount != -1;
        }
    }
}
