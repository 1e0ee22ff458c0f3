package com.reactlibrary;

import static org.junit.Assert.assertFalse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ams.dialogs.Conversation;
import messaging.core.AppContainer;
import messaging.core.MessagingController;
import crypto.SoftwareKeyStore;
import model.ConversationState;
import server.MonitoringService;

/**
 * The consumer's closed conversation, kept by the stand-in, comes back from its history service at
 * the next connection after logout: stored with its messages, the agent's row with the agent's name.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    final LpMessagingAndroidModuleTest js = new LpMessagingAndroidModuleTest();

    @Before
    public void start() throws Exception {
        js.start();
        SoftwareKeyStore.install();
        js.server.monitoring.setEngagements(new MonitoringService.Engagement(11L, 22L, 1, "en-US", null, null, "sec://a"));
    }

    @After
    public void stop() throws Exception {
        js.stop();
        SoftwareKeyStore.remove();
    }

    @Test
    public void closedConversationIsFetchedAndStoredWithTheAgentsName() throws Exception {
        MessagingController again = closeAConversationAndConnectAgain();
        // The agent's row names its sender, the agent's profile stored under the message's originator.
        ProactiveMessagesTest.await(() -> again.conversationManager.getConversationMessages(js.BRAND).stream()
                .filter(m -> "Hi there".equals(m.getText()))
                .anyMatch(m -> "Maria".equals(again.conversationManager.getMessageRow(m.getId()).getSenderName())));
    }

    @Test
    public void aClosedConversationThatBothServicesListIsTakenFromHistoryOnceAndTheFetchEnds() throws Exception {
        // Closed conversations are unmasked at once, so history serves them: the messaging service's copy is skipped.
        js.server.siteSettings = new JSONArray().put(new JSONObject().put("id", "messaging.consumer.unmasked.conversation.after.closed.minutes")
                .put("propertyValue", new JSONObject().put("value", 0)));
        MessagingController again = closeAConversationAndConnectAgain();
        // The fetch ends once the history conversation's messages are in, before its 5-second timeout would mark it failed.
        Thread.sleep(6000);
        assertFalse(again.consumerConversations.hasFailedFirstFetch(js.BRAND));
    }

    /** The consumer's conversation, closed by the agent, comes back with its messages at the next connection after logout. */
    MessagingController closeAConversationAndConnectAgain() throws Exception {
        // The module hands its authentication to the SDK (as getUnreadMessagesCount does), so the
        // next init connects the consumer of the access token, who is the same after logout.
        js.init(LpMessagingAndroidModuleTest.TOKEN, "[\"sec://a\"]");
        js.call("getUnreadMessagesCount", js.callback);
        js.next();
        js.call("logOut", js.callback);
        js.next();
        js.init(LpMessagingAndroidModuleTest.TOKEN, "[\"sec://a\"]");
        MessagingController controller = AppContainer.getInstance().getMessagingController();
        controller.sendMessage(js.BRAND, js.BRAND, "Hello", null);
        ProactiveMessagesTest.await(() -> js.server.describeLatestConversation().contains("Hello"));
        js.server.postAgentMessage("Hi there");
        js.server.closeConversation();
        ProactiveMessagesTest.await(() -> controller.consumerConversations.getLatestConversation(js.BRAND).getState() == ConversationState.CLOSE);
        js.call("logOut", js.callback);
        js.next();

        js.init(LpMessagingAndroidModuleTest.TOKEN, "[\"sec://a\"]");
        MessagingController again = AppContainer.getInstance().getMessagingController();
        ProactiveMessagesTest.await(() -> {
            Conversation latest = again.consumerConversations.getLatestConversation(js.BRAND);
            return latest != null && latest.getState() == ConversationState.CLOSE
                    && again.conversationManager.getConversationMessages(js.BRAND).stream().anyMatch(m -> "Hi there".equals(m.getText()));
        });
        return again;
    }
}
