/*
 * Holds the parsed top-level table-of-contents entries and answers two tree queries over them. One
 * finds an entry by target identifier using a depth-first search. The other finds the entry that
 * follows a given one in depth-first pre-order, crossing from nested children to later siblings of
 * their ancestors.
 */
package fi.selbenix.booklibraryui.books;

import java.util.List;

class Toc {

    List<TocEntry> getTopLevelEntries() {
        return mTopLevelEntries;
    }

    TocEntry tocEntryWithTargetIdentifier(String targetIdentifier) {
        return Toc.tocEntryWithTargetIdentifier(targetIdentifier, mTopLevelEntries);
    }

    TocEntry nextTocEntry(TocEntry entry) {
        return Toc.nextTocEntry(entry, mTopLevelEntries, false);
    }

    /**
     * Pre-order search that returns the first match at any depth, or null when no entry matches.
     */
    private static TocEntry tocEntryWithTargetIdentifier(String targetIdentifier, List<TocEntry> entries) {
        for (TocEntry entry : entries) {
            if (entry.getTargetIdentifier().equals(targetIdentifier)) {
                return entry;
            } else if (entry.getChildren().size() > 0) {
                TocEntry tocEntry = tocEntryWithTargetIdentifier(targetIdentifier, entry.getChildren());
                if (tocEntry != null) return tocEntry;
            }
        }

        return null;
    }

    /**
     * Entries are compared by reference. For [A[A1, A2], B], asking after A returns A1, asking
     * after A2 returns B, and asking after B returns null. An entry that is not in the tree also
     * yields null.
     */
    private static TocEntry nextTocEntry(TocEntry currentChapter, List<TocEntry> entries, boolean currentChapterFound) {
        for (TocEntry entry : entries) {
            if (currentChapterFound) return entry;
            if (entry == currentChapter) currentChapterFound = true;

            if (entry.getChildren().size() > 0) {
                TocEntry tocEntry = nextTocEntry(currentChapter, entry.getChildren(), currentChapterFound);
                if (tocEntry != null) return tocEntry;
                // Java passes the flag by value, so a match found inside the recursive call is not
                // seen here. This check sets the flag so the next sibling at this level is
                // returned.
                if (containsEntry(currentChapter, entry.getChildren())) currentChapterFound = true;
            }
        }

        return null;
    }

    /**
     * Checks for a reference-equal entry at any depth below the given list.
     */
    private static boolean containsEntry(TocEntry target, List<TocEntry> entries) {
        for (TocEntry entry : entries) {
            if (entry == target || containsEntry(target, entry.getChildren())) return true;
        }
        return false;
    }

    Toc(List<TocEntry> topLevelEntries) {
        mTopLevelEntries = topLevelEntries;
    }

    private final List<TocEntry> mTopLevelEntries;
}
