/*
 * Drives the wallet module's part of the start under Robolectric. It launches the app's activity,
 * shows its React views and replays the lines of the wallet calls file through Start.play, while
 * everything printed to System.out goes into a buffer. The buffer is then compared with the
 * expected transcript: the view's tap event first, then each call's answer. Both wallet calls
 * resolve false while the activity lives, and savePassToWallet rejects once the activity has
 * finished.
 */
package com.altarex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wallet's part of the start as a user runs it: its view tapped, then the example calls file. */
@RunWith(RobolectricTestRunner.class)
public class StartWalletTest {

    @Test
    public void walletAnswersNotAvailableAndItsButtonSendsItsEvent() throws Exception {
        Activity activity = Start.launch().get();
        ReactHost host = ((ReactApplication) activity.getApplication()).getReactHost();
        // Keeps the real stream so the finally block can restore it even when playing fails;
        // otherwise later tests would print into this buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer at once, so the comparison sees every
        // line.
        System.setOut(new PrintStream(shown, true));
        try (BufferedReader calls = new BufferedReader(new FileReader("src/test/start-calls-wallet.txt"))) {
            StartExpo.showViews(host, activity);
            Start.play(host, calls, 5);
        } finally {
            System.setOut(out);
        }
        // The trailing empty string makes the joined text end with a newline, matching the newline
        // of the last println.
        assertEquals(String.join("\n",
                "OapWalletModule view OapWalletModuleView tapped: onButtonPress {}",
                "> OapWalletModule.canSavePassToWallet []",
                "  canSavePassToWallet resolved: false",
                "> OapWalletModule.savePassToWallet [\"pass-id\"]",
                "  savePassToWallet resolved: false",
                "> activity.finish []",
                "  MainActivity finishing",
                "> OapWalletModule.savePassToWallet [\"pass-id\"]",
                "  savePassToWallet rejected: CodedException: ERROR: Unable to access current activity",
                ""), shown.toString());
    }
}
