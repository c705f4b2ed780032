/*
 * Immutable row model for the table-of-contents list. Each entry holds a title, a nesting depth
 * that TocViewAdapter turns into indentation, an optional page number, and the position marker the
 * entry points to.
 */
package fi.selbenix.booklibraryui.books;

class TocViewEntry {
    TocViewEntry(String title, int indentationLevel, Integer pageNumber, PositionMarker positionMarker) {
        mTitle = title;
        mIndentationLevel = indentationLevel;
        mPageNumber = pageNumber;
        mPositionMarker = positionMarker;
    }

    String getTitle() {
        return mTitle;
    }

    int getIndentationLevel() {
        return mIndentationLevel;
    }

    /**
     * Boxed so that null can mean no page number; TocViewAdapter then shows an empty label.
     */
    Integer getPageNumber() {
        return mPageNumber;
    }

    public PositionMarker getPositionMarker() {
        return mPositionMarker;
    }

    /**
     * Leaves out the position marker.
     */
    @Override
    public String toString() {
        return "TocViewEntry{" +
               "title='" + mTitle + '\'' +
               ", indentationLevel=" + mIndentationLevel +
               ", pageNumber=" + mPageNumber +
               '}';
    }

    private final String mTitle;
    private final int mIndentationLevel;
    private final Integer mPageNumber;
    private final PositionMarker mPositionMarker;
}
