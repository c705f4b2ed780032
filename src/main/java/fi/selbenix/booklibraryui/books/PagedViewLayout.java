/*
 * Maps reading positions to page indices over a fixed list of per-page position markers. It builds
 * page views whose bitmap is filled in later, when the PageBitmapProvider calls back.
 */
package fi.selbenix.booklibraryui.books;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fi.selbenix.common.IntSize;

class PagedViewLayout {

    private final PageBitmapProvider mPageBitmapProvider;
    /**
     * One marker per page. The search in getPageIndexForPositionMarker assumes they ascend under
     * compareTo.
     */
    private final PositionMarker[] mPositionMarkers;
    private int mPageCount;
    private final IntSize mLayoutSize;

    interface PageBitmapProvider {
        interface Callback {
            void onBitmapRendered(Bitmap bitmap);
        }

        void renderBitmap(int pageIndex, int width, int height, Theme theme, Callback callback);
    }

    PagedViewLayout(PageBitmapProvider pageBitmapProvider, PositionMarker[] positionMarkers, int pageCount, IntSize layoutSize) {
        mPageBitmapProvider = pageBitmapProvider;
        mPositionMarkers = positionMarkers;
        mPageCount = pageCount;
        mLayoutSize = layoutSize;
    }

    /**
     * Indices past the end give null.
     */
    PositionMarker getPositionMarker(int pageIndex) {
        if (pageIndex >= mPositionMarkers.length) { return null; }
        return mPositionMarkers[pageIndex];
    }

    int getPageCount() {
        return mPageCount;
    }

    /**
     * The loop advances while the marker compares as exactly 1 against a page's marker. For page
     * markers [a, c, e], marker d compares 1, 1, -1, so the loop stops at 2 and steps back to page
     * 1. Marker e stops at 2 with 0 and stays on page 2. Marker f compares 1 on every page and
     * maps to the last page, 2. A marker before a maps to 0. With no pages the result is 0.
     */
    int getPageIndexForPositionMarker(PositionMarker positionMarker) {
        // A null marker maps to the first page.
        if (positionMarker == null) { return 0; }
        int compareResult = 0;
        int pageIndex;
        for (pageIndex = 0; pageIndex < mPageCount; pageIndex++) {
            compareResult = positionMarker.compareTo(mPositionMarkers[pageIndex]);
            if (compareResult != 1) { break; }
        }

        if (compareResult != 0) {
            if (compareResult == 1) {
                pageIndex = mPageCount - 1;
            } else {
                pageIndex--;
                pageIndex = Math.max(0, pageIndex);
            }
        }
        return pageIndex;
    }

    View getViewForPage(Theme theme, int pageIndex, View parentView) {
        ImageView pageImageView = new ImageView(parentView.getContext());

        final PageBitmapProvider.Callback callback = new PageBitmapProvider.Callback() {
            @Override
            public void onBitmapRendered(Bitmap pageBitmap) {
                // The bitmap is applied only when it is non-null and the image view sits inside a
                // parent, which it does after the root layout adds it below.
                if (pageBitmap != null && pageImageView.getParent() != null) {
                    pageImageView.setImageBitmap(pageBitmap);
                }
            }
        };

        // Pages are rendered at the stored layout size, not at the parent view's size.
        int width = mLayoutSize.width;
        int height = mLayoutSize.height;

        mPageBitmapProvider.renderBitmap(pageIndex, width, height, theme, callback);

        LinearLayout rootView = new LinearLayout(parentView.getContext());
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                               LinearLayout.LayoutParams.MATCH_PARENT));
        rootView.addView(pageImageView);

        return rootView;
    }
}
