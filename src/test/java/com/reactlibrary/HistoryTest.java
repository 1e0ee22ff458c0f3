package com.reactlibrary;

import static org.junit.Assert.assertEquals;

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
        // The agent's row names its sender, the agent's profile stored under the message's originator.
        ProactiveMessagesTest.await(() -> again.conversationManager.getConversationMessages(js.BRAND).stream()
                .filter(m -> "Hi there".equals(m.getText()))
                .anyMatch(m -> "Maria".equals(again.conversationManager.getMessageRow(m.getId()).getSenderName())));
    }
}
