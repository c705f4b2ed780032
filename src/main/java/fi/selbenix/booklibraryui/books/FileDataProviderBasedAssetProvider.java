package fi.selbenix.booklibraryui.books;

import androidx.annotation.Nullable;

/**
 * Hands the renderer the book's assets (images, fonts) from one folder of the book, read through
 * a FileDataProvider. The renderer calls dataForAsset through JNI.
 */
class FileDataProviderBasedAssetProvider {
    private final FileDataProvider mFileDataProvider;
    private final String mAssetDirectory;

    FileDataProviderBasedAssetProvider(FileDataProvider fileDataProvider, String assetDirectory) {
        mFileDataProvider = fileDataProvider;
        mAssetDirectory = assetDirectory;
    }

    @Nullable
    public byte[] dataForAsset(String name) {
        return mFileDataProvider.dataForFile(mAssetDirectory + "/" + name);
    }
}
