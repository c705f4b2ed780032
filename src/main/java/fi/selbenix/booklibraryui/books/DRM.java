/*
 * Supplies the cryptor providers used to write extracted book files and read them back. Each file
 * key is the hex SHA-256 of the device's Android ID followed by the archive URL, so the data
 * decrypts only with the same ID and URL pair. Encryption goes through an IV-storing wrapper and
 * decryption through an IV-reading one, both with a 16-byte IV. Each hex-encodes the IV as the
 * tweak for an AES PKCS5-padding cryptor.
 */
package fi.selbenix.booklibraryui.books;

import android.content.Context;
import android.provider.Settings;

import fi.selbenix.common.Helpers;
import fi.selbenix.maggio.reader.loading.CryptorDataProcessor;
import fi.selbenix.maggio.reader.util.StringUtils;

import java.net.URL;
import java.nio.charset.Charset;

import javax.annotation.Nonnull;

class DRM {
    private static final int AES_IV_LENGTH = 16;
    @Nonnull
    private final String mAndroidId;

    DRM(@Nonnull Context context) {
        // ANDROID_ID is read once, at construction, and reused for every key.
        mAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Nonnull
    DRMCryptorProvider extractedFileEncryptorProvider() {
        return archiveUrl -> {
            // The key is computed once each time a provider is requested for an archive URL; every
            // call of the returned inner provider then makes a new cryptor with that key.
            @Nonnull String fileKey = key(archiveUrl);
            return () -> new IVStoringEncrypter(
                iv -> CryptorDataProcessor.newAESPKCS5PaddingEncryptor(StringUtils.byteArrayToHexString(iv), fileKey),
                AES_IV_LENGTH);
        };
    }

    @Nonnull
    public DRMCryptorProvider extractedFileDecryptorProvider() {
        return archiveUrl -> {
            @Nonnull String fileKey = key(archiveUrl);
            return () -> new IVReadingDecryptor(
                iv -> CryptorDataProcessor.newAESPKCS5PaddingDecryptor(StringUtils.byteArrayToHexString(iv), fileKey),
                AES_IV_LENGTH);
        };
    }


    @Nonnull
    private String key(@Nonnull URL archiveUrl) {
        // The ID and the URL string are concatenated, encoded as UTF-8, hashed to 32 bytes and
        // hex-encoded into a 64-character key.
        return StringUtils.byteArrayToHexString(
            Helpers.sha256Hash((mAndroidId + archiveUrl.toString()).getBytes(Charset.forName("UTF-8")))
        );
    }
}
