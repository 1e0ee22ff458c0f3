package com.altarex;

import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import ams.dialogs.ConversationRepositoryTest;
import crypto.SoftwareKeyStore;
import sdk.SdkConfig;
import server.MessagingServer;
import server.MonitoringService;

/**
 * What the screen tests share, as the start command sets it up: an empty store, the launcher activity, the messaging
 * server stand-in with the engagement on `sec://start` that the SDK is pointed at, and a software key store; after
 * each test the module logs out and the stand-in stops. A test whose setup differs overrides start and calls it.
 */
public abstract class ScreenTestBase {

    static final String INIT = "LpMessagingAndroidModule initChatModule [\"" + ConversationRepositoryTest.BRAND
            + "\", \"i\", \"token\", \"issuer\", \"app\", \"consumer\", [\"sec://start\"], []]";
    static final String START_CHAT = "LpMessagingAndroidModule startChat [\"\", []]";

    MessagingServer server;
    /** How long play waits for each call's callbacks, in seconds. */
    long waitSeconds = 10;

    @Before
    public void start() throws Exception {
        ConversationRepositoryTest.emptyStore();
        Start.launch();
        server = new MessagingServer("token");
        server.start();
        SdkConfig.getInstance().setDomain(server.getHost());
        SdkConfig.getInstance().setTrustedCertificate(server.getCertificatePem());
        server.monitoring.setEngagements(new MonitoringService.Engagement(11L, 22L, 1, "en-US", null, null, "sec://start"));
        StartScreen.begin(server);
        FormLines.begin(server);
        SoftwareKeyStore.install();
    }

    @After
    public void stop() throws Exception {
        play("LpMessagingAndroidModule logOut");
        server.shutdown();
        SoftwareKeyStore.remove();
    }

    /** What the start command prints for the lines. */
    String play(String... lines) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            Start.play(((ReactApplication) RuntimeEnvironment.getApplication()).getReactHost(), new BufferedReader(new StringReader(String.join("\n", lines))), waitSeconds);
        } finally {
            System.setOut(out);
            out.print(printed);
        }
        return printed.toString();
    }

    /** Init and startChat open the screen, where the consumer sends a first message. */
    String open() throws Exception {
        return play(INIT, START_CHAT, "screen type Hello", "screen tap Send");
    }

    /** What the start command prints for the lines, after the screen is open. */
    String chat(String... lines) throws Exception {
        open();
        return play(lines);
    }

    static void assertShows(String printed, String... texts) {
        for (String text : texts) {
            assertTrue("shows " + text, printed.contains(text));
        }
    }
}
