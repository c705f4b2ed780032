// Stand-in for the reader SDK's AES cryptor (package fi.selbenix.maggio.reader.loading): a real
// AES/CBC/PKCS5Padding encryptor and decryptor over DataProcessor.
package fi.selbenix.maggio.reader.loading;

import fi.selbenix.common.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptorDataProcessor implements DataProcessor {
    private static final byte[] EMPTY = new byte[0];

    private final Cipher mCipher;

    private CryptorDataProcessor(int mode, String ivHex, String keyHex) {
        try {
            mCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            mCipher.init(mode, new SecretKeySpec(hexToBytes(keyHex), "AES"), new IvParameterSpec(hexToBytes(ivHex)));
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot set up AES cryptor", e);
        }
    }

    /** ivHex: the 16-byte IV in hex; keyHex: the AES key in hex. */
    public static DataProcessor newAESPKCS5PaddingEncryptor(String ivHex, String keyHex) {
        return new CryptorDataProcessor(Cipher.ENCRYPT_MODE, ivHex, keyHex);
    }

    /** ivHex: the 16-byte IV in hex; keyHex: the AES key in hex. */
    public static DataProcessor newAESPKCS5PaddingDecryptor(String ivHex, String keyHex) {
        return new CryptorDataProcessor(Cipher.DECRYPT_MODE, ivHex, keyHex);
    }

    @Override
    public byte[] process(byte[] data, int offset, int length, int[] resultOffsetAndLength) {
        byte[] result = mCipher.update(data, offset, length);
        if (result == null) {
            result = EMPTY;
        }
        resultOffsetAndLength[0] = 0;
        resultOffsetAndLength[1] = result.length;
        return result;
    }

    @Override
    public byte[] processFinal() {
        try {
            return mCipher.doFinal();
        } catch (Exception e) {
            Log.error("AES final block failed", e);
            return null;
        }
    }

    private static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd hex length");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
