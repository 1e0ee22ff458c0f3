/*
 * Exercises one proactive message end to end. It is queued on js.server.push before init and must
 * reach NotificationStore. It is then promoted over the welcome message by marking it primary and
 * re-running the initial-message dispatch, and it is deleted on the server. Finally the consumer's
 * badge is cleared twice through ClearBadgeCountCommand. Each asynchronous step is followed by
 * await, which drives the Robolectric main looper rather than only sleeping.
 */
package com.reactlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import app.extensions.ConversationDispatcher;
import core.ChatCallback;
import messaging.core.AppContainer;
import messaging.core.MessagingController;
import pusher.ClearBadgeCountCommand;
import pusher.NotificationStore;
import tasks.TaskRunner;

/**
 * Pending proactive messages of the push service stand-in: listed at connection, the clicked one
 * shown in place of the welcome message, deleted, and the badge cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class ProactiveMessagesTest {

    final LpMessagingAndroidModuleTest js = new LpMessagingAndroidModuleTest();

    @Before
    public void start() throws Exception {
        js.start();
    }

    @After
    public void stop() throws Exception {
        // NotificationStore.INSTANCE is a process-wide singleton, so it is emptied here; otherwise
        // the message would still be found by the next test.
        NotificationStore.INSTANCE.clear();
        js.stop();
    }

    /**
     * Polls up to 200 times, 50 ms apart, which is about ten seconds. Each round idles the paused
     * main looper so that callbacks posted to it run, since they would otherwise never fire in a
     * Robolectric test. The final assert fails the test on timeout.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void pendingMessageIsListedShownDeletedAndItsBadgeCleared() throws Exception {
        // Added before init so that the message is already pending when the connection lists it.
        String id = js.server.push.addPendingMessage("Our sale starts today", "PROACTIVE");
        js.init(LpMessagingAndroidModuleTest.TOKEN);
        MessagingController controller = AppContainer.getInstance().getMessagingController();
        await(() -> NotificationStore.INSTANCE.getProactiveMessage(id, js.BRAND) != null);
        assertEquals("Our sale starts today", NotificationStore.INSTANCE.getProactiveMessage(id, js.BRAND).getText());
        assertEquals("Hi, how can we help you today?", WelcomeMessageTest.shownWelcome(controller));

        // The consumer clicked its notification: the next dispatch shows it in place of the welcome.
        NotificationStore.INSTANCE.setPrimaryMessageId(id);
        TaskRunner.execute(() -> ConversationDispatcher.addInitialMessages(controller, List.of(), null));
        await(() -> "Our sale starts today".equals(controller.conversationManager.getCurrentWelcomeMessage().get()));

        controller.deletePendingProactiveMessages(js.BRAND, Set.of(id));
        await(() -> {
            try {
                return js.server.push.getPendingIds().isEmpty();
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so a failing lookup is rethrown
                // as an assertion failure.
                throw new AssertionError(e);
            }
        });

        String consumer = controller.messageStore.getConsumerId(js.BRAND);
        // The one pending message left the consumer's badge at 1 before any clear.
        assertEquals(1, js.server.push.getBadge(consumer));
        BlockingQueue<Object> cleared = new LinkedBlockingQueue<>();
        ChatCallback<ArrayList<String>, Exception> clear = new ChatCallback<ArrayList<String>, Exception>() {
            @Override
            public void onSuccess(ArrayList<String> ids) {
                cleared.add(ids);
            }

            @Override
            public void onError(Exception e) {
                cleared.add(e);
            }
        };
        new ClearBadgeCountCommand(controller, js.BRAND, clear).execute();
        // poll returns null after ten seconds without an answer, which fails this comparison.
        // Otherwise it holds the id list or the exception that the callback queued.
        assertEquals(List.of(consumer), cleared.poll(10, TimeUnit.SECONDS));
        assertEquals(0, js.server.push.getBadge(consumer));

        // The next clear, after the first has been answered, is sent too, not ignored.
        new ClearBadgeCountCommand(controller, js.BRAND, clear).execute();
        // The previous poll emptied the queue, so this value can only come from the second
        // command.
        assertEquals(List.of(consumer), cleared.poll(10, TimeUnit.SECONDS));
    }
}
