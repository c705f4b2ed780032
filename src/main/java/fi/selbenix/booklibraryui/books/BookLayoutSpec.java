package fi.selbenix.booklibraryui.books;

import androidx.annotation.NonNull;

import fi.selbenix.common.IntSize;

/**
 * What a layout is made for: the page size in pixels and the font and line height scales. Equal
 * specs give the same layout, so ReadingInteractor skips a relayout for an equal spec.
 */
class BookLayoutSpec {
    @NonNull
    private final IntSize mLayoutSize;
    private final double mFontScale;
    private final float mLineHeightScale;

    BookLayoutSpec(@NonNull IntSize layoutSize, double fontScale, float lineHeightScale) {
        mLayoutSize = layoutSize;
        mFontScale = fontScale;
        mLineHeightScale = lineHeightScale;
    }

    @NonNull
    IntSize getLayoutSize() {
        return mLayoutSize;
    }

    double getFontScale() {
        return mFontScale;
    }

    float getLineHeightScale() {
        return mLineHeightScale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BookLayoutSpec)) return false;
        BookLayoutSpec other = (BookLayoutSpec) o;
        return mLayoutSize.equals(other.mLayoutSize)
                && Double.compare(mFontScale, other.mFontScale) == 0
                && Float.compare(mLineHeightScale, other.mLineHeightScale) == 0;
    }

    @Override
    public int hashCode() {
        int result = mLayoutSize.hashCode();
        result = 31 * result + Double.hashCode(mFontScale);
        result = 31 * result + Float.hashCode(mLineHeightScale);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "BookLayoutSpec{" + mLayoutSize.width + "x" + mLayoutSize.height
                + ", fontScale=" + mFontScale + ", lineHeightScale=" + mLineHeightScale + "}";
    }
}
