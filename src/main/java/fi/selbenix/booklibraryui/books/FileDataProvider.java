package fi.selbenix.booklibraryui.books;

import androidx.annotation.Nullable;

/**
 * Reads a book file by its path inside the book; null when it cannot be read.
 */
interface FileDataProvider {
    @Nullable
    byte[] dataForFile(String path);
}
