package crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import errors.ErrorCode;
import logging.Logger;

/**
 * Encrypts stored text with the secret key of a KeyStoreWrapper (AES in GCM mode). The result is
 * the Base64 IV and the Base64 cipher text joined by ':'.
 */
public class EncryptionService {

    private static final String TAG = "EncryptionService";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int TAG_LENGTH_BITS = 128;

    private final KeyStoreWrapper keyStore;
    private final CipherFactory cipherFactory = new CipherFactory();

    public EncryptionService(KeyStoreWrapper keyStore) {
        this.keyStore = keyStore;
    }

    /**
     * Returns null when the value is null or cannot be encrypted.
     */
    public String encrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            keyStore.initialize();
            CipherWrapper cipher = cipherFactory.create(TRANSFORMATION, Cipher.ENCRYPT_MODE, keyStore.getSecretKey());
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(cipher.getIv(), Base64.NO_WRAP) + ":" + Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Logger.error(TAG, ErrorCode.ERR_00000000, "Failed to encrypt", e);
            return null;
        }
    }

    /**
     * Returns null when the value is null or cannot be decrypted.
     */
    public String decrypt(String value) {
        if (value == null) {
            return null;
        }
        int separator = value.indexOf(':');
        if (separator < 0) {
            Logger.error(TAG, ErrorCode.ERR_00000001, "Failed to decrypt: not an encrypted value");
            return null;
        }
        try {
            keyStore.initialize();
            byte[] iv = Base64.decode(value.substring(0, separator), Base64.NO_WRAP);
            byte[] encrypted = Base64.decode(value.substring(separator + 1), Base64.NO_WRAP);
            CipherWrapper cipher = cipherFactory.createWithSpec(TRANSFORMATION, Cipher.DECRYPT_MODE, keyStore.getSecretKey(),
                    new GCMParameterSpec(TAG_LENGTH_BITS, iv));
            return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.error(TAG, ErrorCode.ERR_00000001, "Failed to decrypt", e);
            return null;
        }
    }
}
