/*
 * Keeps a table-of-contents list inside a drawer in step with the reader. An adapter fed through
 * setTocList supplies the rows, and tapping a row reports that entry's position marker to the
 * Listener and then closes the drawer. openDrawer first scrolls the list to the entry covering the
 * current page. Swiping the drawer is locked while it is closed and unlocked once it is open,
 * driven by the DrawerListener callbacks when this object is registered on the layout.
 */
package fi.selbenix.booklibraryui.books;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.List;

class TocViewManager implements DrawerLayout.DrawerListener {
    private final DrawerLayout mDrawerLayout;
    private final ListView mTocView;
    private final TocViewAdapter mTocViewAdapter;

    interface Listener {
        void onTocItemClicked(PositionMarker positionMarker);
    }

    TocViewManager(ListView tocView, DrawerLayout drawerLayout, @NonNull final Listener listener) {
        mTocViewAdapter = new TocViewAdapter(LayoutInflater.from(tocView.getContext()));

        mTocView = tocView;
        mTocView.setAdapter(mTocViewAdapter);
        mTocView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is read back from the adapter by its position, so every adapter
                // item must be a TocViewEntry or this cast fails.
                TocViewEntry entry = (TocViewEntry) mTocViewAdapter.getItem(position);
                listener.onTocItemClicked(entry.getPositionMarker());
                closeDrawer();
            }
        });

        mDrawerLayout = drawerLayout;
        // Starts locked closed, so a swipe cannot reveal the drawer until it has been opened
        // through openDrawer and the open callback unlocks it.
        setAllowSwipe(false);
    }

    boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(mTocView);
    }

    boolean canDrawerOpen() {
        // An empty adapter means there is nothing to show, so callers can use this to skip opening
        // an empty drawer.
        return mTocViewAdapter.getCount() > 0;
    }

    void openDrawer(int pageNumber) {
        pageNumber++; // The pageNumber parameter is zero-based, whereas TocViewEntry PageNumbers are one-based.
        int count = mTocViewAdapter.getCount();
        // Scans from the end and stops at the first entry whose one-based page is at or before the
        // current page, so the last such entry in list order wins; entries without a page number
        // are skipped. Example: pages 1, 5, 12 with zero-based page 6, which becomes 7. Index 2
        // fails because 12 > 7, so index 1 is selected. If no entry matches, the selection is left
        // as it was.
        for (int i = count - 1; i >= 0; i--) {
            TocViewEntry entry = (TocViewEntry) mTocViewAdapter.getItem(i);
            if (entry.getPageNumber() != null && pageNumber >= entry.getPageNumber()) {
                mTocView.setSelection(i);
                break;
            }
        }

        // Checking first means a call while the drawer is already open only moves the selection.
        if (!mDrawerLayout.isDrawerOpen(mTocView)) {
            mDrawerLayout.openDrawer(mTocView);
        }
    }

    void closeDrawer() {
        if (mDrawerLayout.isDrawerOpen(mTocView)) {
            mDrawerLayout.closeDrawer(mTocView);
        }
    }

    void updateViews(@NonNull Theme theme) {
        mTocView.setBackgroundColor(theme.getPageColor());
        mTocViewAdapter.setTheme(theme);
    }

    void setTocList(@NonNull List<TocViewEntry> tocList) {
        mTocViewAdapter.setTocEntries(tocList);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        setAllowSwipe(true);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        setAllowSwipe(false);
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * True sets LOCK_MODE_UNLOCKED so the user can swipe the drawer; false sets
     * LOCK_MODE_LOCKED_CLOSED, which keeps it shut against swipes.
     */
    private void setAllowSwipe(boolean lock) {
        if (lock) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }
}
