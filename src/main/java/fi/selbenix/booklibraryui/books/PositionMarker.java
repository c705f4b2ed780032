package fi.selbenix.booklibraryui.books;

import androidx.annotation.NonNull;

/**
 * A reading position in an EPUB: chapter, paragraph, span and character index, plus the overall
 * progress (0..1) at that point. The renderer builds these through the five-argument constructor
 * and reads them through the getters. Ordering compares the four indexes only.
 */
public class PositionMarker implements Comparable<PositionMarker> {
    private final long mChapterIndex;
    private final long mParagraphIndex;
    private final long mSpanIndex;
    private final long mCharacterIndex;
    private final double mProgress;

    public PositionMarker(long chapterIndex, long paragraphIndex, long spanIndex, long characterIndex, double progress) {
        mChapterIndex = chapterIndex;
        mParagraphIndex = paragraphIndex;
        mSpanIndex = spanIndex;
        mCharacterIndex = characterIndex;
        mProgress = progress;
    }

    /**
     * A table of contents target, which carries no progress.
     */
    public PositionMarker(int chapterIndex, int paragraphIndex, int spanIndex, int characterIndex) {
        this(chapterIndex, paragraphIndex, spanIndex, characterIndex, 0.0);
    }

    public long getChapterIndex() {
        return mChapterIndex;
    }

    public long getParagraphIndex() {
        return mParagraphIndex;
    }

    public long getSpanIndex() {
        return mSpanIndex;
    }

    public long getCharacterIndex() {
        return mCharacterIndex;
    }

    public double getProgress() {
        return mProgress;
    }

    /**
     * Returns exactly -1, 0 or 1, which PagedViewLayout relies on.
     */
    @Override
    public int compareTo(@NonNull PositionMarker other) {
        int result = Long.compare(mChapterIndex, other.mChapterIndex);
        if (result == 0) result = Long.compare(mParagraphIndex, other.mParagraphIndex);
        if (result == 0) result = Long.compare(mSpanIndex, other.mSpanIndex);
        if (result == 0) result = Long.compare(mCharacterIndex, other.mCharacterIndex);
        return Integer.signum(result);
    }

    @NonNull
    @Override
    public String toString() {
        return "PositionMarker{" + mChapterIndex + "/" + mParagraphIndex + "/" + mSpanIndex + "/"
                + mCharacterIndex + ", progress=" + mProgress + "}";
    }
}
