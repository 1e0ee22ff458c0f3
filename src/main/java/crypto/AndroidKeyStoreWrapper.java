/*
 * Keeps one lazily opened handle to the platform key store, guarded by the object's lock.
 * initialize() opens it and, when the fixed alias has no entry yet, generates an AES key there for
 * GCM with no padding. The getters and deleteKey reach the handle through store(), which throws
 * KeyStoreException while it is unset. clear() deletes the entry and drops the handle, so the next
 * initialize() opens the store again and generates a fresh key.
 */
package crypto;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.util.Calendar;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import errors.ErrorCode;
import logging.Logger;

/**
 * KeyStoreWrapper over the platform's "AndroidKeyStore". Every key operation acts on the one entry
 * named by getAlias(); initialize() creates its AES key on first use.
 */
public class AndroidKeyStoreWrapper implements KeyStoreWrapper {

    private static final String TAG = "AndroidKeyStoreWrapper";
    private static final String PROVIDER = "AndroidKeyStore";
    private static final String ALIAS = "messaging_storage_key";

    /**
     * Null until initialize() succeeds and again after release(); non-null means the store loaded
     * and the alias holds a key.
     */
    private KeyStore keyStore;

    @Override
    public synchronized void initialize() {
        // Once opened, later calls return at once, so callers such as EncryptionService can call
        // this before every use.
        if (keyStore != null) {
            return;
        }
        try {
            KeyStore store = KeyStore.getInstance(PROVIDER);
            // The platform key store takes no input stream, and load(null) must come before any
            // other call on it.
            store.load(null);
            if (!store.containsAlias(ALIAS)) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER);
                generator.init(new KeyGenParameterSpec.Builder(ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build());
                generator.generateKey();
            }
            // Set only after key generation finishes, so a failure part-way leaves the field null
            // and the next call tries again.
            keyStore = store;
        } catch (GeneralSecurityException | java.io.IOException e) {
            // The failure is logged, not thrown; callers then get KeyStoreException from store().
            Logger.error(TAG, ErrorCode.ERR_00000000, "Failed to open the key store", e);
        }
    }

    @Override
    public synchronized void release() {
        keyStore = null;
    }

    @Override
    public String getAlias() {
        return ALIAS;
    }

    @Override
    public void clear() {
        try {
            // Opening first lets the delete run even when nothing has used the store yet; if
            // opening fails, store() throws and the catch logs it.
            initialize();
            deleteKey();
        } catch (GeneralSecurityException e) {
            Logger.error(TAG, ErrorCode.ERR_00000000, "Failed to delete the key", e);
        }
        // Runs whether or not the delete succeeded, so the handle never outlives a clear.
        release();
    }

    @Override
    public boolean containsAlias(String alias) throws KeyStoreException {
        return store().containsAlias(alias);
    }

    @Override
    public PublicKey getPublicKey() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
        return getPrivateKeyEntry().getCertificate().getPublicKey();
    }

    @Override
    public KeyPairGenerator createKeyPairGenerator(Calendar start, Calendar end) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, PROVIDER);
        generator.initialize(new KeyGenParameterSpec.Builder(ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setCertificateNotBefore(start.getTime())
                .setCertificateNotAfter(end.getTime())
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .build());
        return generator;
    }

    @Override
    public SecretKey getSecretKey() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
        return ((KeyStore.SecretKeyEntry) store().getEntry(ALIAS, null)).getSecretKey();
    }

    @Override
    public KeyStore.PrivateKeyEntry getPrivateKeyEntry() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
        return (KeyStore.PrivateKeyEntry) store().getEntry(ALIAS, null);
    }

    @Override
    public void deleteKey() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
        store().deleteEntry(ALIAS);
    }

    /**
     * Shares the lock with initialize() and release(), so a caller sees either the opened store or
     * none.
     */
    private synchronized KeyStore store() throws KeyStoreException {
        if (keyStore == null) {
            throw new KeyStoreException("Key store is not available");
        }
        return keyStore;
    }
}
