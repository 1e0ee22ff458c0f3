/*
 * Tests what happens when the first message of a conversation is sent and how the server's answer
 * settles the request. RecordingSocket is placed by reflection into the connection manager that
 * the SDK registers on the event bus. It collects each outgoing text frame as JSON, and reply()
 * feeds a response frame to the manager's private onFrame. Each test runs start() (attach plus
 * campaign settings), then sendFirstMessage(), then answers using the request frame's id.
 */
package app.chat.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ams.dialogs.ChatMessage;
import ams.dialogs.Conversation;
import ams.dialogs.ConversationRepositoryTest;
import ams.dialogs.Dialog;
import common.ConsumerInfo;
import connection.ConnectionManager;
import events.EventBus;
import messaging.core.MessagingController;
import model.ConversationState;
import model.DialogState;
import okhttp3.Request;
import okhttp3.WebSocket;
import okio.ByteString;
import sdk.CampaignInfo;
import sdk.ChatSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SendMessageCommandTest {

    /**
     * Shares the brand used by the repository test helpers that empty the store and start the SDK.
     */
    static final String BRAND = ConversationRepositoryTest.BRAND;

    /**
     * The open socket given to the SDK's connection manager: it records the frames sent, and
     * reply() hands the manager a frame as if the server had sent it.
     */
    static class RecordingSocket implements WebSocket {
        /**
         * A blocking queue lets the test thread wait in next() for frames that the SDK may send
         * from another thread.
         */
        final BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();
        private ConnectionManager manager;

        /** Starts the SDK with this socket open as its only connection. */
        MessagingController attach() throws Exception {
            ConversationRepositoryTest.emptyStore();
            // Each start registers one more connection manager on the process-wide bus; only the
            // new one may answer.
            Field subscribers = EventBus.class.getDeclaredField("subscribers");
            subscribers.setAccessible(true);
            List<?> registered = (List<?>) subscribers.get(EventBus.getInstance());
            registered.removeIf(s -> s instanceof ConnectionManager);
            MessagingController controller = ConversationRepositoryTest.initSdk();
            // After the earlier managers are removed, the first ConnectionManager left is the one
            // this start registered. get() throws if none was registered.
            manager = (ConnectionManager) registered.stream().filter(s -> s instanceof ConnectionManager).findFirst().get();
            set("socket", this);
            set("open", true);
            // Adds the brand and makes it the current target, so commands addressed to BRAND find
            // a brand to use.
            controller.brandManager.addBrand(BRAND);
            controller.dialogManager.setCurrentTarget(BRAND);
            return controller;
        }

        /**
         * Writes a private ConnectionManager field by name. A field that does not exist makes
         * getDeclaredField throw NoSuchFieldException.
         */
        private void set(String name, Object value) throws Exception {
            Field field = ConnectionManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(manager, value);
        }

        JSONObject next() throws Exception {
            // Waits up to 10 seconds. A null result means nothing was sent, and the test fails
            // here instead of hanging.
            JSONObject frame = frames.poll(10, TimeUnit.SECONDS);
            assertNotNull("no frame sent", frame);
            return frame;
        }

        void reply(long requestId, String type, int code, Object body) throws Exception {
            // A response frame of kind "resp" whose reqId equals the request's "id". The body may
            // be a string or a JSONObject.
            JSONObject frame = new JSONObject().put("kind", "resp").put("reqId", requestId)
                    .put("type", type).put("code", code).put("body", body);
            // Calls the private onFrame with the frame as text, the same way a frame arriving from
            // the server would be handled.
            Method onFrame = ConnectionManager.class.getDeclaredMethod("onFrame", String.class);
            onFrame.setAccessible(true);
            onFrame.invoke(manager, frame.toString());
        }

        @Override
        public boolean send(String text) {
            try {
                // Each frame is parsed so tests can read its fields. Text that is not JSON fails
                // the test as an AssertionError.
                return frames.add(new JSONObject(text));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public boolean send(ByteString bytes) {
            // Only text frames are expected, so any binary frame fails the test.
            throw new AssertionError("binary frame");
        }

        @Override
        public Request request() {
            // The .invalid top-level domain is reserved and never resolves.
            return new Request.Builder().url("https://socket.invalid/").build();
        }

        @Override
        public long queueSize() {
            // Nothing is ever buffered, because send() stores each frame at once.
            return 0;
        }

        @Override
        public boolean close(int code, String reason) {
            return true;
        }

        @Override
        public void cancel() {
        }
    }

    private final RecordingSocket socket = new RecordingSocket();
    private MessagingController controller;
    /** The frame the last sendFirstMessage() sent. */
    private JSONObject request;

    @Before
    public void start() throws Exception {
        // Every test gets a fresh SDK attached to the socket. attach() empties the store first.
        controller = socket.attach();
        ChatSettings settings = new ChatSettings();
        // The first value, 5, comes back as the "campaignId" string "5" in the request's body.
        settings.setCampaignInfo(new CampaignInfo(5L, 6L, "session-1", "visitor-1", "context-1"));
        controller.setConversationViewParams(settings);
    }

    /** Sends the first message: it is stored, and the new conversation is requested. */
    private String sendFirstMessage() throws Exception {
        SendMessageCommand command = new SendMessageCommand(controller, BRAND, BRAND,
                new ConsumerInfo("hello", "hello", false, null));
        command.execute();
        // Reads the request frame, then lets background tasks finish so the stored message can be
        // read.
        request = socket.next();
        ConversationRepositoryTest.awaitTasks();
        return command.getEventId();
    }

    private ChatMessage.MessageState stateOf(String eventId) throws Exception {
        // Waits for background tasks, so any state change from an answer is visible before
        // reading.
        ConversationRepositoryTest.awaitTasks();
        return controller.conversationManager.findMessage(eventId).getMessageState();
    }

    private Conversation pendingConversation() {
        // Until the server answers, the pending conversation is stored under the id
        // "TEMP_CONVERSATION".
        return (Conversation) controller.consumerConversations.findByConversationIdDeferred("TEMP_CONVERSATION").get();
    }

    @Test
    public void firstMessageRequestsAConversationAndAnAnswerSettlesTheRequest() throws Exception {
        String eventId = sendFirstMessage();

        long requestId = request.getLong("id");
        assertEquals("cm.ConsumerRequestConversation", request.getString("type"));
        JSONObject body = request.getJSONObject("body");
        assertEquals(BRAND, body.getString("brandId"));
        assertEquals("NORMAL", body.getString("ttrType"));
        assertEquals("5", body.getJSONObject("campaignInfo").getString("campaignId"));

        // One request id ties the pending conversation, the temp dialog and the request together;
        // the message waits in the dialog's queue, unsent.
        assertEquals(ConversationState.PENDING, pendingConversation().getState());
        assertEquals(requestId, pendingConversation().getRequestId());
        Dialog dialog = controller.dialogManager.getDefault();
        assertEquals("TEMP_DIALOG", dialog.getDialogId());
        assertEquals(DialogState.PENDING, dialog.getState());
        assertEquals(requestId, dialog.getRequestId());
        ChatMessage message = controller.conversationManager.findMessage(eventId);
        assertEquals("TEMP_DIALOG", message.getDialogId());
        assertEquals(ChatMessage.MessageState.PENDING, message.getMessageState());
        assertEquals(eventId, dialog.getHistory().getMessages().get(0).getEventId());

        socket.reply(requestId, "cm.RequestConversationResponse", 200, new JSONObject().put("conversationId", "conv-1"));
        // Answered, the request no longer waits: a late error for it changes nothing.
        socket.reply(requestId, "StringResponse", 500, "late");
        // The state is still PENDING rather than ERROR, which shows the later 500 was ignored.
        assertEquals(ChatMessage.MessageState.PENDING, stateOf(eventId));
    }

    @Test
    public void errorAnswerFailsTheMessageUnlessTheServerHasTheConversationOpen() throws Exception {
        String kept = sendFirstMessage();
        // This 400 body names an open conversation on the server, so neither the message nor the
        // conversation fails.
        socket.reply(request.getLong("id"), "StringResponse", 400, "consumer already has open conversation");
        assertEquals(ChatMessage.MessageState.PENDING, stateOf(kept));
        assertEquals(ConversationState.PENDING, pendingConversation().getState());

        // Starting again clears the store and the older connection managers, so the second case
        // begins without the first one's conversation.
        start();
        String failed = sendFirstMessage();
        // A 500 fails the message with ERROR and closes the pending conversation.
        socket.reply(request.getLong("id"), "StringResponse", 500, "internal error");
        assertEquals(ChatMessage.MessageState.ERROR, stateOf(failed));
        assertEquals(ConversationState.CLOSE, pendingConversation().getState());
    }
}
