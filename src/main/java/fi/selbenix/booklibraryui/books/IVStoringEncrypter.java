/*
 * Wraps an encryptor built for a random IV drawn at construction, and puts that IV in front of the
 * first output of the stream, whether that output comes from process or from processFinal. The
 * mIvWritten flag links the two methods: it is set on the first output, and every later output
 * passes through as it is. One instance serves one stream.
 */
package fi.selbenix.booklibraryui.books;

import androidx.annotation.NonNull;

import fi.selbenix.maggio.reader.loading.DataProcessor;

import java.security.SecureRandom;
import java.util.function.Function;

/**
 * Encrypts one stream with a fresh random IV and writes that IV in front of the ciphertext, so
 * that IVReadingDecryptor can read it back.
 */
class IVStoringEncrypter implements DataProcessor {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final byte[] mIv;
    private final DataProcessor mEncryptor;
    private boolean mIvWritten;

    IVStoringEncrypter(@NonNull Function<byte[], DataProcessor> encryptorForIv, int ivLength) {
        mIv = new byte[ivLength];
        RANDOM.nextBytes(mIv);
        // The encryptor is built from the same IV array that is later written out, so the reading
        // side can make a matching decryptor from those bytes.
        mEncryptor = encryptorForIv.apply(mIv);
    }

    @Override
    public byte[] process(byte[] data, int offset, int length, int[] resultOffsetAndLength) {
        byte[] encrypted = mEncryptor.process(data, offset, length, resultOffsetAndLength);
        if (encrypted == null) {
            return null;
        }
        // The encryptor's range is read into the arguments before withIvIfFirst overwrites the
        // same array with the range of what it returns. For example, an IV length of 16 and a
        // first output of 32 bytes give a new 48-byte array with range 0, 48.
        return withIvIfFirst(encrypted, resultOffsetAndLength[0], resultOffsetAndLength[1], resultOffsetAndLength);
    }

    @Override
    public byte[] processFinal() {
        byte[] encrypted = mEncryptor.processFinal();
        if (encrypted == null) {
            return null;
        }
        int[] range = new int[2];
        byte[] result = withIvIfFirst(encrypted, 0, encrypted.length, range);
        // processFinal returns a bare array with no range, so a result that is exactly its range
        // is handed back unchanged.
        if (range[0] == 0 && range[1] == result.length) {
            return result;
        }
        byte[] copy = new byte[range[1]];
        System.arraycopy(result, range[0], copy, 0, range[1]);
        return copy;
    }

    /**
     * The first output of the stream gets the IV in front; later outputs pass unchanged.
     */
    private byte[] withIvIfFirst(byte[] bytes, int offset, int length, int[] resultOffsetAndLength) {
        if (mIvWritten) {
            resultOffsetAndLength[0] = offset;
            resultOffsetAndLength[1] = length;
            return bytes;
        }
        mIvWritten = true;
        byte[] result = new byte[mIv.length + length];
        System.arraycopy(mIv, 0, result, 0, mIv.length);
        System.arraycopy(bytes, offset, result, mIv.length, length);
        resultOffsetAndLength[0] = 0;
        resultOffsetAndLength[1] = result.length;
        return result;
    }
}
