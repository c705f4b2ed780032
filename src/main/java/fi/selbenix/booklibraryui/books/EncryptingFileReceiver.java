/*
 * Wraps an extractor's file receiver so each file's bytes are encrypted on the way through. Setup
 * and directory calls pass straight through. beginReceivingFile gets a new cryptor, each data
 * chunk is run through it, and endReceivingFile sends the cryptor's final output before closing
 * the file on the wrapped receiver. For each file the calls must come in the order begin, data,
 * end.
 */
package fi.selbenix.booklibraryui.books;

import fi.selbenix.common.Log;
import fi.selbenix.common.extraction.Extractor;
import fi.selbenix.maggio.reader.loading.DataProcessor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class EncryptingFileReceiver implements Extractor.FileReceiver {
    @Nonnull
    private final Extractor.FileReceiver mOutputFileReceiver;
    @Nonnull
    private final DataProcessorProvider mCryptorProvider;
    @Nullable
    private DataProcessor mCurrentCryptor;

    EncryptingFileReceiver(
        @Nonnull Extractor.FileReceiver outputFileReceiver,
        @Nonnull DataProcessorProvider cryptorProvider) {
        mOutputFileReceiver = outputFileReceiver;
        mCryptorProvider = cryptorProvider;
    }

    @Override
    public boolean prepareReceiving() {
        return mOutputFileReceiver.prepareReceiving();
    }

    @Override
    public boolean foundDirectory(@Nonnull String name) {
        return mOutputFileReceiver.foundDirectory(name);
    }

    @Override
    public boolean beginReceivingFile(@Nonnull String name) {
        // A new cryptor for each file keeps one file's cipher state from carrying into the next.
        // It is created before the wrapped receiver is asked, so it is replaced even when that
        // call returns false.
        mCurrentCryptor = mCryptorProvider.dataProcessor();
        return mOutputFileReceiver.beginReceivingFile(name);
    }

    @Override
    public boolean takeEphemeralFileData(byte[] data, int offset, int length) {
        DataProcessor cryptor = mCurrentCryptor;
        if (cryptor == null) {
            Log.error("Cryptor is null!");
            return false;
        }

        // The cryptor reports where its output sits in the returned array through this two-slot
        // array: index 0 holds the offset and index 1 the length.
        int[] resultOffsetAndLength = new int[2];
        byte[] encryptedBytes = cryptor.process(data, offset, length, resultOffsetAndLength);
        // A null result from the cryptor is returned to the extractor as failure, and nothing is
        // passed on.
        if (encryptedBytes == null) {
            return false;
        }
        int encryptedBytesOffset = resultOffsetAndLength[0];
        int encryptedBytesLength = resultOffsetAndLength[1];
        return mOutputFileReceiver.takeEphemeralFileData(
                encryptedBytes,
                encryptedBytesOffset,
                encryptedBytesLength);
    }

    @Override
    public boolean endReceivingFile() {
        DataProcessor cryptor = mCurrentCryptor;
        if (cryptor == null) {
            Log.error("Cryptor is null!");
            return false;
        }
        // The cryptor is cleared before finishing, so a data or end call without a new begin fails
        // with "Cryptor is null!".
        mCurrentCryptor = null;
        byte[] encryptedBytes = cryptor.processFinal();
        if (encryptedBytes == null) {
            return false;
        }
        // The final output is passed on as its own chunk before the wrapped file is closed; if
        // that fails, the wrapped receiver's endReceivingFile is not called.
        if (!mOutputFileReceiver.takeEphemeralFileData(encryptedBytes, 0, encryptedBytes.length)) {
            return false;
        }
        return mOutputFileReceiver.endReceivingFile();
    }
}
