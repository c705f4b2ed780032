package fi.selbenix.booklibraryui.books;

import androidx.annotation.NonNull;

import fi.selbenix.common.Log;
import fi.selbenix.maggio.reader.loading.DataProcessor;

import java.util.function.Function;

/**
 * Decrypts a stream written by IVStoringEncrypter: the first ivLength bytes are the IV, from which
 * the decryptor for the rest is made.
 */
class IVReadingDecryptor implements DataProcessor {
    private static final byte[] EMPTY = new byte[0];

    private final Function<byte[], DataProcessor> mDecryptorForIv;
    private final byte[] mIv;
    private int mIvBytesRead;
    private DataProcessor mDecryptor;

    IVReadingDecryptor(@NonNull Function<byte[], DataProcessor> decryptorForIv, int ivLength) {
        mDecryptorForIv = decryptorForIv;
        mIv = new byte[ivLength];
    }

    @Override
    public byte[] process(byte[] data, int offset, int length, int[] resultOffsetAndLength) {
        if (mDecryptor == null) {
            int ivBytes = Math.min(mIv.length - mIvBytesRead, length);
            System.arraycopy(data, offset, mIv, mIvBytesRead, ivBytes);
            mIvBytesRead += ivBytes;
            offset += ivBytes;
            length -= ivBytes;
            if (mIvBytesRead < mIv.length) {
                resultOffsetAndLength[0] = 0;
                resultOffsetAndLength[1] = 0;
                return EMPTY;
            }
            mDecryptor = mDecryptorForIv.apply(mIv);
        }
        return mDecryptor.process(data, offset, length, resultOffsetAndLength);
    }

    /**
     * A stream shorter than its IV cannot be decrypted and gives null.
     */
    @Override
    public byte[] processFinal() {
        if (mDecryptor == null) {
            Log.error("Encrypted data ended before its IV");
            return null;
        }
        return mDecryptor.processFinal();
    }
}
