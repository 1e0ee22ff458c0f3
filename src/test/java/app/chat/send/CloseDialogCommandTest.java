/*
 * Checks that closing a dialog sends one conversation-field update over the recording socket and
 * that the server's answer reaches the command's listener. Before each test, setUp attaches the
 * socket and registers one OPEN dialog, "dialog-1" in "conv-1". Each test then runs commands and
 * answers the frame they send.
 */
package app.chat.send;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ams.dialogs.Dialog;
import ams.dialogs.DialogManager;
import core.ChatCallback;
import model.DialogState;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloseDialogCommandTest {

    /**
     * The same brand that attach() adds and makes the current target, so the dialog stored here
     * belongs to that target.
     */
    private static final String BRAND = SendMessageCommandTest.BRAND;

    private final SendMessageCommandTest.RecordingSocket socket = new SendMessageCommandTest.RecordingSocket();
    private final List<String> heard = new ArrayList<>();
    private final ChatCallback<Object, Throwable> listener = new ChatCallback<Object, Throwable>() {
        @Override
        public void onSuccess(Object result) {
            heard.add("success " + result);
        }

        @Override
        public void onError(Throwable error) {
            heard.add("error " + error.getMessage());
        }
    };
    private DialogManager dialogs;

    @Before
    public void setUp() throws Exception {
        // attach() starts a fresh SDK that sends through the recording socket, and the commands
        // read the dialog manager it returns.
        dialogs = socket.attach().dialogManager;
        Dialog open = new Dialog(BRAND, BRAND);
        open.setDialogId("dialog-1");
        open.setConversationId("conv-1");
        open.setState(DialogState.OPEN);
        dialogs.putDialog(open);
    }

    @Test
    public void closesOnlyTheActiveDialogAndReportsSuccess() throws Exception {
        // No dialog is stored under "dialog-2", and the first frame read below must come from the
        // next command.
        new CloseDialogCommand(dialogs, "dialog-2", BRAND).execute();
        // The id is upper case, but the frame's body carries "dialog-1", so the stored dialog is
        // still matched.
        CloseDialogCommand command = new CloseDialogCommand(dialogs, "DIALOG-1", BRAND);
        command.setListener(listener);
        command.execute();

        // The bus keeps order, so the first frame sent is the second command's.
        JSONObject frame = socket.next();
        assertEquals("cm.UpdateConversationField", frame.getString("type"));
        assertEquals("{\"conversationId\":\"conv-1\",\"dialogId\":\"dialog-1\",\"field\":\"DialogChange\","
                + "\"closeReason\":\"Closed by Consumer\",\"state\":\"CLOSE\"}", frame.getJSONObject("body").toString());

        // A 200 answer with an empty body settles the request, and the listener receives the
        // response code 200 as its result.
        socket.reply(frame.getLong("id"), "StringResponse", 200, "");
        assertEquals(Arrays.asList("success 200"), heard);
    }

    @Test
    public void aListenerSetAfterExecuteHearsTheError() throws Exception {
        CloseDialogCommand command = new CloseDialogCommand(dialogs, "dialog-1", BRAND);
        command.execute();
        // The listener is set only after execute() has sent the frame, yet it still hears the
        // error because the reply arrives later.
        command.setListener(listener);

        socket.reply(socket.next().getLong("id"), "StringResponse", 404, "no such dialog");
        // The error's message is the code "404", not the body text "no such dialog".
        assertEquals(Arrays.asList("error 404"), heard);
    }
}
