/*
 * Serves a book's files straight from disk. Each path is resolved relative to the root directory
 * and loaded by Helpers.
 */
package fi.selbenix.booklibraryui.books;

import androidx.annotation.Nullable;

import fi.selbenix.common.Helpers;

import java.io.File;

/**
 * Reads book files as they lie under one directory.
 */
class DiskFileDataProvider implements FileDataProvider {
    private final File mRootDirectory;

    DiskFileDataProvider(File rootDirectory) {
        mRootDirectory = rootDirectory;
    }

    @Nullable
    @Override
    public byte[] dataForFile(String path) {
        return Helpers.loadBytesFromDisk(new File(mRootDirectory, path));
    }
}
