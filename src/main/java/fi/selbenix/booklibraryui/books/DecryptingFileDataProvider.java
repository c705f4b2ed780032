/*
 * Reads a book file's encrypted bytes through the source provider, decrypts them in a single pass
 * with a new processor, and returns the plain bytes. It returns null when the source has nothing
 * or when either processing step returns null.
 */
package fi.selbenix.booklibraryui.books;

import androidx.annotation.Nullable;

import fi.selbenix.maggio.reader.loading.DataProcessor;

import java.io.ByteArrayOutputStream;

/**
 * Reads files through another provider and decrypts each with a new decryptor.
 */
class DecryptingFileDataProvider implements FileDataProvider {
    private final FileDataProvider mSource;
    private final DataProcessorProvider mDecryptorProvider;

    DecryptingFileDataProvider(FileDataProvider source, DataProcessorProvider decryptorProvider) {
        mSource = source;
        mDecryptorProvider = decryptorProvider;
    }

    /**
     * Null when the file cannot be read or does not decrypt.
     */
    @Nullable
    @Override
    public byte[] dataForFile(String path) {
        byte[] encrypted = mSource.dataForFile(path);
        if (encrypted == null) {
            return null;
        }
        // Each call takes its own processor, so one file's decryption starts with fresh state.
        DataProcessor decryptor = mDecryptorProvider.dataProcessor();
        int[] range = new int[2];
        // The whole file goes into one process call, and range receives the offset and length of
        // the output within the returned array.
        byte[] decrypted = decryptor.process(encrypted, 0, encrypted.length, range);
        if (decrypted == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream(encrypted.length);
        // Only the reported slice is copied, because the returned array may hold bytes outside it.
        output.write(decrypted, range[0], range[1]);
        // processFinal gives the bytes the processor held back, and they are appended after the
        // slice.
        byte[] last = decryptor.processFinal();
        if (last == null) {
            return null;
        }
        output.write(last, 0, last.length);
        return output.toByteArray();
    }
}
