package fi.selbenix.booklibraryui.books;

import java.util.List;

/**
 * One entry of an EPUB table of contents: its title, the position it points to, the renderer's
 * identifier of that target, and its sub-entries (never null).
 */
class TocEntry {
    private final String mName;
    private final PositionMarker mPositionMarker;
    private final String mTargetIdentifier;
    private final List<TocEntry> mChildren;

    TocEntry(String name, PositionMarker positionMarker, String targetIdentifier, List<TocEntry> children) {
        mName = name;
        mPositionMarker = positionMarker;
        mTargetIdentifier = targetIdentifier;
        mChildren = children;
    }

    String getName() {
        return mName;
    }

    PositionMarker getPositionMarker() {
        return mPositionMarker;
    }

    String getTargetIdentifier() {
        return mTargetIdentifier;
    }

    List<TocEntry> getChildren() {
        return mChildren;
    }
}
