/*
 * Calls LpMessagingAndroidModule through the app's ReactHost against a MessagingServer started for
 * each test, and checks the arguments each call hands its callback. Every callback pushes its
 * argument array onto answers, and next takes them out in order while idling the main looper. So
 * each call's answer must be taken with next before the following call's answer is read. start
 * points SdkConfig at the server and empties the conversation store. stop logs out when init ran,
 * clears the controller's event listener and shuts the server down.
 */
package com.reactlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import ams.dialogs.ConversationRepositoryTest;
import messaging.core.AppContainer;
import messaging.core.MessagingController;
import sdk.SdkConfig;
import server.MessagingServer;

/**
 * The module's jobs as JS calls them: through the React host of the app's package list, against the messaging
 * server stand-in and its monitoring service.
 */
@RunWith(RobolectricTestRunner.class)
public class LpMessagingAndroidModuleTest {

    static final String MODULE = "LpMessagingAndroidModule";
    /** The brand of the other SDK tests: the SDK keeps a brand after logout, and connects each it keeps. */
    static final String BRAND = ConversationRepositoryTest.BRAND;
    /**
     * The server is built with this token; init with another one ("expired-token") leads to the
     * 401 failure checked below.
     */
    static final String TOKEN = "access-token-1";

    MessagingServer server;
    ReactHost host;
    /**
     * Argument arrays of every callback in arrival order, read one at a time by next.
     */
    final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();
    final Callback callback = args -> answers.add(args);
    /**
     * Set by init, so stop logs out only after a session was started.
     */
    boolean initialized;

    @Before
    public void start() throws Exception {
        server = new MessagingServer(TOKEN);
        server.start();
        // The SDK connects to the server's host and trusts its certificate, so no outside service
        // is reached.
        SdkConfig.getInstance().setDomain(server.getHost());
        SdkConfig.getInstance().setTrustedCertificate(server.getCertificatePem());
        // Emptying the store keeps earlier tests' conversations out of the checks and counts.
        ConversationRepositoryTest.emptyStore();
        host = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactHost();
    }

    @After
    public void stop() throws Exception {
        if (initialized) {
            call("logOut", callback);
            next();
            // The closed socket's events arrive after logout; they must not reach the next test's connection.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The controller comes from the AppContainer singleton, so its listener is cleared to keep
        // it from calling into this test's objects later.
        AppContainer.getInstance().getMessagingController().setEventListener(null);
        server.shutdown();
    }

    Object call(String method, Object... args) throws Exception {
        return host.callMethod(MODULE, method, args);
    }

    /** The next callback's arguments, running what is posted to the main looper meanwhile. */
    Object[] next() throws InterruptedException {
        // Makes up to 800 polls of 50 ms (about 40 s), idling the main looper before each, then
        // fails with "no callback".
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object[] args = answers.poll(50, TimeUnit.MILLISECONDS);
            if (args != null) {
                return args;
            }
        }
        throw new AssertionError("no callback");
    }

    Object[] init(String token, String entryPoints) throws Exception {
        initialized = true;
        // Entry points and a single ctmrinfo item go in as ReadableArrays built from JSON text;
        // init's answer is returned through next.
        call("initChatModule", BRAND, "install-1", token, "issuer-1", "app-1", "consumer-1",
                new ReadableArray(new JSONArray(entryPoints)), new ReadableArray(new JSONArray("[{\"type\":\"ctmrinfo\"}]")), callback);
        return next();
    }

    Object[] init(String token) throws Exception {
        return init(token, "[]");
    }

    static void assertFailure(String text, Object[] args) {
        // A failure answer has false first and a message second; the message is shown when the
        // text is missing from it.
        assertEquals(false, args[0]);
        assertTrue(args[1].toString(), args[1].toString().contains(text));
    }

    @Test
    public void getMessageAnswersItsGreeting() throws Exception {
        call("getMessage", callback);
        assertArrayEquals(new Object[]{"Hello from the native Android module!"}, next());
    }

    @Test
    public void checksAndCountsFromTheStoredConversations() throws Exception {
        init(TOKEN);
        call("checkActiveConversation", callback);
        // true is the success flag; false means no active conversation, since the store was
        // emptied.
        assertArrayEquals(new Object[]{true, false}, next());
        call("getUnreadMessagesCount", callback);
        assertArrayEquals(new Object[]{true, 0}, next());
    }

    @Test
    public void initWithoutEngagementAnswersItsErrorThenLogsOut() throws Exception {
        // The server has no engagement configured here, so init answers this failure, yet logOut
        // still succeeds.
        assertFailure("Failed to receive enagagementDetails", init(TOKEN));
        call("logOut", callback);
        assertArrayEquals(new Object[]{true, "successfully logout from MessagingSDK"}, next());
    }

    @Test
    public void initWithoutArraysAnswersItsError() throws Exception {
        // Null entry points and item arrays make initChatModule answer its own error.
        call("initChatModule", BRAND, "install-1", TOKEN, "issuer-1", "app-1", "consumer-1", null, null, callback);
        assertFailure("Error in initChatModule", next());
    }

    @Test
    public void closedScreenCallsTheActiveChatCallback() throws Exception {
        init(TOKEN);
        BlockingQueue<Object[]> closed = new LinkedBlockingQueue<>();
        call("setActiveChatCallback", (Callback) closed::add);
        // Calls the controller's closed-screen hook directly; the active chat callback is then
        // expected within 5 s with no arguments.
        AppContainer.getInstance().getMessagingController().consumerConversations.onConversationFragmentClosed();
        assertEquals(0, closed.poll(5, TimeUnit.SECONDS).length);
    }

    @Test
    public void expiredTokenReachesTheModuleWhichRefreshesIt() throws Exception {
        init("expired-token");
        // The SDK keeps these parameters (token "expired-token") for its next connection.
        call("getUnreadMessagesCount", callback);
        next();
        call("logOut", callback);
        next();
        // The new token is set right after this init; the init itself still answers the 401, and
        // the loop then waits for the connection.
        call("initChatModule", BRAND, "install-1", "expired-token", "issuer-1", "app-1", "consumer-1",
                new ReadableArray(new JSONArray()), new ReadableArray(new JSONArray()), callback);
        call("setAccessToken", TOKEN);
        assertFailure("401", next());
        MessagingController controller = AppContainer.getInstance().getMessagingController();
        // Waits up to 200 idles of 50 ms (about 10 s) for the brand's connection before the log is
        // checked for onTokenExpired.
        for (int i = 0; i < 200 && !controller.connectionManager.isConnected(BRAND); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(ShadowLog.getLogsForTag("LP Module").stream().anyMatch(item -> item.msg.equals("onTokenExpired")));
    }
}
