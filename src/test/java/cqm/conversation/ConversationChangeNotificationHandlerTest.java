/*
 * Feeds hand-built conversation change frames to ConversationChangeNotificationHandler and reads
 * the results back from the controller's conversation and dialog stores. setUp gives each test an
 * empty store, a started SDK and the subscription sub-1, which every frame names so that the
 * handler accepts it. The tests cover three cases: an open conversation that is updated and then
 * closed, a pending conversation from a sent message taking the server's ids, and a locked
 * conversation stored as closed.
 */
package cqm.conversation;

import static ams.dialogs.ConversationRepositoryTest.BRAND;
import static ams.dialogs.ConversationRepositoryTest.awaitTasks;
import static ams.dialogs.ConversationRepositoryTest.emptyStore;
import static ams.dialogs.ConversationRepositoryTest.initSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ams.dialogs.Conversation;
import ams.dialogs.Dialog;
import messaging.core.MessagingController;
import model.ConversationCloseReason;
import model.ConversationState;
import model.DialogState;
import model.TtrType;
import sdk.ChatSettings;

// A plain Application: these tests start the SDK, not the app.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConversationChangeNotificationHandlerTest {

    private MessagingController controller;
    private ConversationChangeNotificationHandler handler;

    /** A change notification of conversation conv-1 with its MAIN dialog (id as the conversation's). */
    private static JSONObject notification(String state, String ttr, long lastActivity) throws Exception {
        // Any state other than OPEN, such as CLOSE or LOCKED, adds the consumer close reason and
        // closes the dialog with endTimestamp equal to lastActivity. For example, ("LOCKED",
        // "NORMAL", 5000) gives the dialog state CLOSE and endTimestamp 5000.
        boolean open = state.equals("OPEN");
        String close = open ? "" : ",\"conversationCloseReason\":\"CONSUMER\"";
        String dialogClose = open ? "\"OPEN\"" : "\"CLOSE\",\"closeReason\":\"CONSUMER\",\"endTimestamp\":" + lastActivity;
        return new JSONObject("{\"kind\":\"notification\",\"type\":\"cqm.ExConversationChangeNotification\",\"body\":{"
                + "\"subscriptionId\":\"sub-1\",\"changes\":[{\"type\":\"UPSERT\",\"info\":{\"conversationId\":\"conv-1\",\"details\":{"
                + "\"state\":\"" + state + "\",\"startTime\":1000,\"lastActivity\":" + lastActivity + close
                + ",\"ttr\":{\"type\":\"" + ttr + "\",\"timeoutSeconds\":600},\"consumer\":{\"consumerIds\":[\"consumer-1\"]},"
                + "\"dialogs\":[{\"dialogId\":\"conv-1\",\"conversationId\":\"conv-1\",\"dialogType\":\"MAIN\","
                + "\"channelType\":\"MESSAGING\",\"startTimestamp\":1000,\"state\":" + dialogClose + "}]}}}]}}");
    }

    private void receive(JSONObject frame) throws Exception {
        // handleFrame must claim the frame. The tasks are then awaited twice so that work queued
        // while the first round ran has also finished before anything is read.
        assertTrue(handler.handleFrame(frame));
        awaitTasks();
        awaitTasks();
    }

    private Conversation storedConversation(String conversationId) {
        // The deferred lookup is read synchronously. A missing conversation yields null, which the
        // pending-conversation test relies on.
        return (Conversation) controller.consumerConversations.findByConversationIdDeferred(conversationId).get();
    }

    private Dialog storedDialog(String dialogId) {
        return (Dialog) controller.dialogManager.queryDialogByIdTask(dialogId).get();
    }

    @Before
    public void setUp() throws Exception {
        emptyStore();
        controller = initSdk();
        controller.setConversationViewParams(new ChatSettings()); // as connecting a brand does
        // The brand's conversations are subscribed and their first notification was handled.
        controller.connectionManager.saveSubscription("sub-1", BRAND);
        controller.connectionManager.setLastUpdateTime("sub-1", System.currentTimeMillis());
        handler = new ConversationChangeNotificationHandler(controller);
    }

    @Test
    public void openConversationIsStoredWithItsActiveDialogUpdatedThenClosed() throws Exception {
        // Later frames repeat the same conversation with rising lastActivity values, 3000 and then
        // 5000, and each changes one thing: first the ttr type, then the state.
        receive(notification("OPEN", "NORMAL", 2000));
        assertEquals(ConversationState.OPEN, storedConversation("conv-1").getState());
        assertEquals(DialogState.OPEN, storedDialog("conv-1").getState());
        // The open MAIN dialog becomes the dialog manager's default, and the brand counts as
        // having an open conversation.
        assertEquals("conv-1", controller.dialogManager.getDefault().getDialogId());
        assertTrue(controller.consumerConversations.isConversationOpen(BRAND));

        receive(notification("OPEN", "URGENT", 3000));
        assertEquals(TtrType.URGENT, storedConversation("conv-1").getTtrType());
        assertEquals(TtrType.URGENT, storedDialog("conv-1").getTtrType());

        receive(notification("CLOSE", "URGENT", 5000));
        Conversation conversation = storedConversation("conv-1");
        assertEquals(ConversationState.CLOSE, conversation.getState());
        // The end time comes from lastActivity, 5000, because the frame carries no separate end
        // time for the conversation.
        assertEquals(5000, conversation.getEndTimestamp());
        assertEquals(ConversationCloseReason.CONSUMER, conversation.getCloseReason());
        Dialog dialog = storedDialog("conv-1");
        assertEquals(DialogState.CLOSE, dialog.getState());
        assertEquals(5000, dialog.getEndTimestamp());
        assertEquals(ConversationCloseReason.CONSUMER, dialog.getCloseReason());
        // Closing clears the default dialog and the brand's open flag.
        assertNull(controller.dialogManager.getDefault());
        assertFalse(controller.consumerConversations.isConversationOpen(BRAND));
    }

    @Test
    public void pendingConversationOfASentMessageTakesTheServerIds() throws Exception {
        // As SendMessageCommand registers a new conversation request.
        controller.consumerConversations.setSavedLongId(7L);
        // The pending conversation and the temporary dialog share request id 7 with the saved long
        // id. After the frame, conv-1 carries request id 7, so the server record took the pending
        // one over.
        controller.consumerConversations.createPendingConversation(BRAND, BRAND, 7);
        controller.dialogManager.createTempDialogTask(BRAND, BRAND, 7);
        awaitTasks();

        receive(notification("OPEN", "NORMAL", 2000));
        // Once conv-1 replaces them, the temporary ids TEMP_CONVERSATION and TEMP_DIALOG are no
        // longer found.
        assertNull(storedConversation("TEMP_CONVERSATION"));
        assertEquals(ConversationState.OPEN, storedConversation("conv-1").getState());
        assertEquals(7, storedConversation("conv-1").getRequestId());
        assertNull(storedDialog("TEMP_DIALOG"));
        assertEquals(DialogState.OPEN, storedDialog("conv-1").getState());
        assertEquals("conv-1", controller.dialogManager.getDefault().getDialogId());
    }

    @Test
    public void lockedConversationIsStoredClosed() throws Exception {
        receive(notification("LOCKED", "NORMAL", 5000));
        Conversation conversation = storedConversation("conv-1");
        // LOCKED is stored as CLOSE for both the conversation and its dialog, with the end time
        // taken from lastActivity.
        assertEquals(ConversationState.CLOSE, conversation.getState());
        assertEquals(5000, conversation.getEndTimestamp());
        assertEquals(DialogState.CLOSE, storedDialog("conv-1").getState());
    }
}
