/*
 * Drives the SDK's public calls (init, logout, checkActiveConversation, getUnreadMessagesCount,
 * openConversationWindow) against a local MessagingServer created with one access token. Before
 * each test the server starts and SdkConfig is pointed at its host and certificate; after each
 * test logout must succeed before the server shuts down. Callbacks push their outcome into a
 * BlockingQueue, and await drains the main looper while polling it, so asynchronous results become
 * plain return values. The helpers are static so FileTransfersTest can reuse them.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ams.dialogs.ChatMessage;
import ams.dialogs.ConversationRepositoryTest;
import api.InitParams;
import auth.AuthType;
import auth.AuthenticationParams;
import connection.ConversationStore;
import core.ChatCallback;
import database.MessagingDatabase;
import init.InitCallback;
import logout.LogoutCallback;
import messaging.core.AppContainer;
import messaging.core.MessagingController;
import server.MessagingServer;

/**
 * The SDK as the React Native module drives it, against the messaging server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EvdeDexSdkTest {

    /**
     * BRAND is passed both as brand and as target when sending, and TOKEN is the access token the
     * server is created with.
     */
    static final String BRAND = "brand-1";
    static final String TOKEN = "access-token-1";

    MessagingServer server;

    @Before
    public void startServer() throws Exception {
        server = new MessagingServer(TOKEN);
        server.start();
        // Domain and certificate are set before any test calls init, which then connects to this
        // server.
        SdkConfig.getInstance().setDomain(server.getHost());
        SdkConfig.getInstance().setTrustedCertificate(server.getCertificatePem());
        ConversationRepositoryTest.emptyStore();
    }

    @After
    public void stopServer() throws Exception {
        // Teardown asserts that logout succeeds, so every test, including the one whose init
        // fails, must leave a state where logout still reports success; it runs while the server
        // is still up.
        assertEquals(true, logout());
        server.shutdown();
    }

    /**
     * Uses the same brand and app id as init, and maps success to true and failure to false.
     */
    static Object logout() throws InterruptedException {
        BlockingQueue<Object> answers = answers();
        EvdeDexSdk.logout(RuntimeEnvironment.getApplication(), BRAND, "app-1", new LogoutCallback() {
            @Override
            public void onLogoutSucceeded() {
                answers.add(true);
            }

            @Override
            public void onLogoutFailed() {
                answers.add(false);
            }
        });
        return await(answers);
    }

    /** Waits for the next outcome, running what is posted to the main looper meanwhile. */
    static Object await(BlockingQueue<Object> outcomes) throws InterruptedException {
        // Up to 400 rounds of a 50 ms poll, about 20 seconds. Each round first idles the main
        // looper, because under Robolectric work posted there only runs when the test lets it.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object outcome = outcomes.poll(50, TimeUnit.MILLISECONDS);
            if (outcome != null) {
                return outcome;
            }
        }
        throw new AssertionError("no outcome");
    }

    /**
     * The token is handed over through refreshAuthentication before init is called. The result is
     * true on success or the Exception itself on failure, so callers compare with true or inspect
     * the exception.
     */
    static Object init(String token) throws InterruptedException {
        BlockingQueue<Object> outcomes = new LinkedBlockingQueue<>();
        AuthenticationParams params = new AuthenticationParams(AuthType.AUTH);
        params.setAccessToken(token);
        EvdeDexSdk.refreshAuthentication(params);
        EvdeDexSdk.init(RuntimeEnvironment.getApplication(), new InitParams(BRAND, "app-1", null, new InitCallback() {
            @Override
            public void onInitSucceeded() {
                outcomes.add(true);
            }

            @Override
            public void onInitFailed(Exception exception) {
                outcomes.add(exception);
            }
        }));
        return await(outcomes);
    }

    static BlockingQueue<Object> answers() {
        return new LinkedBlockingQueue<>();
    }

    static ChatCallback into(BlockingQueue<Object> answers) {
        // Success results and errors go into the same queue, so a test expecting true also fails
        // on an error and shows the throwable in the assertion message.
        return new ChatCallback<Object, Throwable>() {
            @Override
            public void onSuccess(Object result) {
                answers.add(result);
            }

            @Override
            public void onError(Throwable error) {
                answers.add(error);
            }
        };
    }

    /**
     * Polls the stored messages until one of this sender type has its server sequence (message
     * text is stored encrypted, so it is not compared).
     */
    static void awaitStored(ChatMessage.ConsumerType type) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sender type is stored as its enum ordinal, so reordering the ConsumerType
            // constants would break this query; try-with-resources closes the cursor each round.
            try (Cursor cursor = MessagingDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(
                    "SELECT COUNT(*) FROM messages WHERE type = ? AND serverSequence >= 0", new String[]{String.valueOf(type.ordinal())})) {
                cursor.moveToFirst();
                if (cursor.getInt(0) > 0) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not stored: " + type);
    }

    @Test
    public void initConnectsTheAccountAndSubscribesToConversations() throws Exception {
        assertEquals(true, init(TOKEN));
        MessagingController controller = AppContainer.getInstance().getMessagingController();
        assertTrue(controller.connectionManager.isConnected(BRAND));
        // Reads the private field subscriptions of ConversationStore by reflection; renaming that
        // field makes this test throw NoSuchFieldException.
        Field subscriptions = ConversationStore.class.getDeclaredField("subscriptions");
        subscriptions.setAccessible(true);
        assertTrue(((Map<?, ?>) subscriptions.get(controller.connectionManager)).containsValue(BRAND));
    }

    @Test
    public void sentMessageComesBackStoredAndAgentMessageIsStoredAndCounted() throws Exception {
        assertEquals(true, init(TOKEN));
        MessagingController controller = AppContainer.getInstance().getMessagingController();
        controller.sendMessage(BRAND, BRAND, "hello", null);
        awaitStored(ChatMessage.ConsumerType.CONSUMER);
        server.postAgentMessage("hi, how can I help?");
        awaitStored(ChatMessage.ConsumerType.AGENT);

        BlockingQueue<Object> answers = answers();
        EvdeDexSdk.checkActiveConversation(into(answers));
        assertEquals(true, await(answers));
        // The same queue serves both calls, and each await takes one answer in order. The unread
        // count is 1 with one message stored from each side.
        EvdeDexSdk.getUnreadMessagesCount("app-1", new AuthenticationParams(AuthType.AUTH), into(answers));
        assertEquals(1, await(answers));
    }

    @Test
    public void logoutClearsTheStoredConversation() throws Exception {
        assertEquals(true, init(TOKEN));
        AppContainer.getInstance().getMessagingController().sendMessage(BRAND, BRAND, "hello", null);
        awaitStored(ChatMessage.ConsumerType.CONSUMER);

        // This logout must succeed, and teardown then logs out a second time and asserts that too.
        assertEquals(true, logout());
        BlockingQueue<Object> answers = answers();
        EvdeDexSdk.checkActiveConversation(into(answers));
        assertEquals(false, await(answers));
        // No brand is left to show.
        assertEquals(false, EvdeDexSdk.openConversationWindow(null, null, new ChatSettings()));
    }

    @Test
    public void wrongAccessTokenFailsInit() throws Exception {
        // A token the server was not created with; the outcome should be an Exception whose
        // message contains 401, and String.valueOf(outcome) shows what came back instead. The &&
        // stops before the cast when the outcome is true.
        Object outcome = init("wrong-token");
        assertTrue(String.valueOf(outcome), outcome instanceof Exception && ((Exception) outcome).getMessage().contains("401"));
    }
}
