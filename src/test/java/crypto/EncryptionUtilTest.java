package crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import core.AppContext;
import encoding.EncodingVersion;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncryptionUtilTest {

    private static final String PROVIDER = "AndroidKeyStore";

    /** The platform key store's secret keys, made by the JDK's own AES key generator. */
    private final Map<String, SecretKey> keys = new HashMap<>();

    @Before
    public void addKeyStore() {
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

    @After
    public void removeKeyStore() {
        AppContext.instance.getDataStore().release();
        Security.removeProvider(PROVIDER);
    }

    @Test
    public void version1EncryptsAndReadsBack() {
        String stored = EncryptionUtil.encrypt(EncodingVersion.VERSION_1, "hello");

        assertNotEquals("hello", stored);
        assertEquals("hello", EncryptionUtil.decrypt(EncodingVersion.VERSION_1, stored));
    }

    @Test
    public void otherVersionPassesTheValueThrough() {
        assertEquals("hello", EncryptionUtil.encrypt(EncodingVersion.NONE, "hello"));
        assertEquals("hello", EncryptionUtil.decrypt(EncodingVersion.NONE, "hello"));
    }

    private class Generator extends KeyGeneratorSpi {
        private String alias;

        @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
            alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
        }

        @Override protected SecretKey engineGenerateKey() {
            try {
                SecretKey key = KeyGenerator.getInstance("AES").generateKey();
                keys.put(alias, key);
                return key;
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override protected void engineInit(SecureRandom random) { throw new UnsupportedOperationException(); }
        @Override protected void engineInit(int keySize, SecureRandom random) { throw new UnsupportedOperationException(); }
    }

    private class Store extends KeyStoreSpi {
        @Override public void engineLoad(InputStream stream, char[] password) { }
        @Override public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            return new KeyStore.SecretKeyEntry(keys.get(alias));
        }
        @Override public void engineDeleteEntry(String alias) { keys.remove(alias); }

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
