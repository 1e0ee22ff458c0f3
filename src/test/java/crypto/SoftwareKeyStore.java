/*
 * Registers a JCA provider under the platform key store's name with two services: a KeyStore
 * backed by a static map, and an AES KeyGenerator that fills that map. Code that asks for the
 * "AndroidKeyStore" key store or AES generator then gets these. install must come before such
 * lookups and remove after them; remove also empties the map.
 */
package crypto;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

import core.AppContext;

/**
 * Stands in for the device's "AndroidKeyStore", which Robolectric lacks: secret keys made by the
 * JDK's own AES key generator, kept in memory.
 */
public final class SoftwareKeyStore {

    /**
     * The same string names both the provider and its KeyStore type.
     * KeyStore.getInstance("AndroidKeyStore") finds it by that name, and Security.removeProvider
     * drops it by that name.
     */
    private static final String PROVIDER = "AndroidKeyStore";

    /** The platform key store's secret keys. */
    private static final Map<String, SecretKey> keys = new HashMap<>();

    private SoftwareKeyStore() {
    }

    public static void install() {
        // The double-brace subclass is used because putService is protected. Security.addProvider
        // appends the provider at the lowest priority and does nothing if a provider with this
        // name is already installed.
        Security.addProvider(new Provider(PROVIDER, "1", "software keys") {{
            putService(new Service(this, "KeyStore", PROVIDER, "", null, null) {
                @Override
                public Object newInstance(Object param) {
                    return new Store();
                }
            });
            putService(new Service(this, "KeyGenerator", "AES", "", null, null) {
                @Override
                public Object newInstance(Object param) {
                    return new Generator();
                }
            });
        }});
    }

    public static void remove() {
        // The data store is released before the provider is removed, and then the keys are dropped
        // so that the next install starts empty.
        AppContext.instance.getDataStore().release();
        Security.removeProvider(PROVIDER);
        keys.clear();
    }

    private static class Generator extends KeyGeneratorSpi {
        private String alias;

        @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
            // Only a KeyGenParameterSpec is accepted; any other spec fails this cast. The alias it
            // names is where the next generated key is kept.
            alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
        }

        @Override protected SecretKey engineGenerateKey() {
            try {
                // Asking for AES without a provider name resolves to the JDK's own provider, which
                // ranks above this one, so this call does not come back to Generator.
                SecretKey key = KeyGenerator.getInstance("AES").generateKey();
                // Generating again under the same alias replaces the earlier key.
                keys.put(alias, key);
                return key;
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override protected void engineInit(SecureRandom random) { throw new UnsupportedOperationException(); }
        @Override protected void engineInit(int keySize, SecureRandom random) { throw new UnsupportedOperationException(); }
    }

    private static class Store extends KeyStoreSpi {
        /**
         * Loading reads nothing, because the keys live in the static map, which every Store
         * instance shares until remove.
         */
        @Override public void engineLoad(InputStream stream, char[] password) { }
        @Override public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            // For an unknown alias, keys.get returns null and the SecretKeyEntry constructor
            // throws NullPointerException.
            return new KeyStore.SecretKeyEntry(keys.get(alias));
        }
        @Override public void engineDeleteEntry(String alias) { keys.remove(alias); }

        /**
         * Every other operation throws UnsupportedOperationException, so code that relies on one
         * of them fails at once here.
         */
        @Override public Key engineGetKey(String alias, char[] password) { throw new UnsupportedOperationException(); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { throw new UnsupportedOperationException(); }
        @Override public Certificate engineGetCertificate(String alias) { throw new UnsupportedOperationException(); }
        @Override public Date engineGetCreationDate(String alias) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public Enumeration<String> engineAliases() { throw new UnsupportedOperationException(); }
        @Override public int engineSize() { throw new UnsupportedOperationException(); }
        @Override public boolean engineIsKeyEntry(String alias) { throw new UnsupportedOperationException(); }
        @Override public boolean engineIsCertificateEntry(String alias) { throw new UnsupportedOperationException(); }
        @Override public String engineGetCertificateAlias(Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
    }
}
