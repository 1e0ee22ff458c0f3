/*
 * Drives the wallet module's functions through the ModuleHolder that the app's React host
 * registers as OapWalletModule, with MainActivity set up before each test. Pay's availability and
 * failure are set for each test and reset afterwards, so no test's settings reach the next. call()
 * invokes a function with a Promise that puts each settlement on the settled queue, then waits for
 * it while running the main looper.
 */
package app.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.altarex.MainActivity;
import com.facebook.react.ReactApplication;
import com.google.android.gms.pay.Pay;
import expo.modules.kotlin.ModuleHolder;
import expo.modules.kotlin.Promise;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The wallet Expo module's jobs as JS calls them: through the React host of the app's packages, with the launcher
 * activity running and the Google Pay stand-in set by each test.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletModuleTest {

    ModuleHolder module;
    final BlockingQueue<String> settled = new LinkedBlockingQueue<>();
    final Promise promise = new Promise() {
        @Override
        public void resolve(Object value) {
            settled.add("resolved " + value);
        }

        @Override
        public void reject(String code, String message, Throwable cause) {
            settled.add("rejected " + message);
        }
    };

    @Before
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Looked up only after the activity is set up.
        module = (ModuleHolder) ((ReactApplication) RuntimeEnvironment.getApplication()).getReactHost().getNativeModule("OapWalletModule");
    }

    @After
    public void reset() {
        // These settings are static on Pay, so they are reset here: each test starts with Pay
        // unavailable and with no failure.
        Pay.setAvailable(false);
        Pay.setFailure(null);
    }

    /** How the function's promise settled, running what is posted to the main looper meanwhile. */
    String call(String function, Object... args) throws InterruptedException {
        module.call(function, Arrays.asList(args), promise);
        // Up to 100 rounds of idling the main looper followed by a 20-millisecond wait, about two
        // seconds in all, since the promise may settle only after work posted to the main thread
        // has run.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String shown = settled.poll(20, TimeUnit.MILLISECONDS);
            if (shown != null) {
                return shown;
            }
        }
        throw new AssertionError("not settled");
    }

    @Test
    public void availablePayAnswersTrueAndSavesThePass() throws Exception {
        Pay.setAvailable(true);
        assertEquals("resolved true", call("canSavePassToWallet"));
        // The save resolves true and records the pass id, which the next line reads back.
        assertEquals("resolved true", call("savePassToWallet", "pass-id"));
        assertEquals(List.of("pass-id"), Pay.savedPasses());
    }

    @Test
    public void failedStatusTaskRejectsWithTheModulesMessage() throws Exception {
        Pay.setFailure(new IllegalStateException("no Play services"));
        // The failure from Pay's status check reaches JS with the module's own message, not the
        // cause's text.
        assertEquals("rejected ERROR: Unable to access pay api", call("canSavePassToWallet"));
    }
}
