/*
 * Checks EncryptionUtil under the in-memory key store installed around each test. VERSION_1
 * produces text that differs from the input and decrypts back to it, while NONE returns the value
 * unchanged in both directions.
 */
package crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import encoding.EncodingVersion;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncryptionUtilTest {

    @Before
    public void addKeyStore() {
        // Installed before each test and removed after, so every test starts with no keys.
        SoftwareKeyStore.install();
    }

    @After
    public void removeKeyStore() {
        SoftwareKeyStore.remove();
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
}
