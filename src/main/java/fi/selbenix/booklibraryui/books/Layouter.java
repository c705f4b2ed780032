package fi.selbenix.booklibraryui.books;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.common.IntSize;

import java.util.concurrent.Executor;

/**
 * Lays out and renders one opened book through its ReadingContext. The renderer work runs on the
 * background executor, one call at a time, and results are handed back on the main thread. It is
 * also the book's PositionConverter. The display scale reached the renderer when the context was
 * initialized, so it is not applied again here.
 */
class Layouter implements PositionConverter {

    interface Callback {
        void onBookLayout(@Nullable PagedViewLayout layout);
    }

    private final ReadingContext mReadingContext;
    private final Executor mMainThreadExecutor;
    private final Executor mBackgroundThreadExecutor;
    private boolean mDestroyed;

    Layouter(ReadingContext readingContext, Executor mainThreadExecutor, Executor backgroundThreadExecutor, float dpiScale) {
        mReadingContext = readingContext;
        mMainThreadExecutor = mainThreadExecutor;
        mBackgroundThreadExecutor = backgroundThreadExecutor;
    }

    /**
     * The callback gets null when the layout fails or the layouter was destroyed.
     */
    void layoutBook(@NonNull BookLayoutSpec layoutSpec, @NonNull Callback callback) {
        mBackgroundThreadExecutor.execute(() -> {
            PagedViewLayout layout = null;
            synchronized (mReadingContext) {
                if (!mDestroyed) {
                    IntSize size = layoutSpec.getLayoutSize();
                    mReadingContext.layoutPages(size, layoutSpec.getFontScale(), layoutSpec.getLineHeightScale());
                    PositionMarker[] pageStarts = mReadingContext.getPositionMarkerForStartOfAllPages();
                    int pageCount = mReadingContext.getNumberOfPages();
                    if (pageStarts != null && pageCount > 0) {
                        layout = new PagedViewLayout(this::renderBitmap, pageStarts, pageCount, size);
                    }
                }
            }
            final PagedViewLayout result = layout;
            mMainThreadExecutor.execute(() -> callback.onBookLayout(result));
        });
    }

    @Override
    public void positionMarkerForPositionIndex(int positionIndex, @NonNull PositionConverter.Callback callback) {
        mBackgroundThreadExecutor.execute(() -> {
            PositionMarker positionMarker = null;
            synchronized (mReadingContext) {
                if (!mDestroyed && positionIndex >= 0) {
                    positionMarker = mReadingContext.getPositionMarkerForPositionIndex(positionIndex);
                }
            }
            final PositionMarker result = positionMarker;
            mMainThreadExecutor.execute(() -> callback.onPositionMarker(result));
        });
    }

    /**
     * Releases the renderer once the work queued before it has run.
     */
    void destroy() {
        mBackgroundThreadExecutor.execute(() -> {
            synchronized (mReadingContext) {
                mDestroyed = true;
                mReadingContext.dispose();
            }
        });
    }

    /**
     * Pages are rendered at the size of the current layout, in the theme's colours (black on white
     * while no theme is set).
     */
    private void renderBitmap(int pageIndex, int width, int height, @Nullable Theme theme,
                              @NonNull PagedViewLayout.PageBitmapProvider.Callback callback) {
        int textColor = theme != null ? theme.getTextColor() : Color.BLACK;
        int pageColor = theme != null ? theme.getPageColor() : Color.WHITE;
        mBackgroundThreadExecutor.execute(() -> {
            Bitmap bitmap = null;
            synchronized (mReadingContext) {
                if (!mDestroyed) {
                    bitmap = mReadingContext.renderPage(pageIndex, textColor, pageColor);
                }
            }
            final Bitmap result = bitmap;
            mMainThreadExecutor.execute(() -> callback.onBitmapRendered(result));
        });
    }
}
