/*
 * Robolectric tests of DialogManager against the real store, reusing ConversationRepositoryTest's
 * helpers to empty the tables, reinitialize the SDK and wait on the TaskRunner worker. Each test
 * builds server data for conversation conv-1, drives the manager and reads dialogs back by id.
 * They cover the TEMP_DIALOG swap to a server id, updates and closing, which stored dialog counts
 * as active, closing an unknown dialog, and clearing the session.
 */
package ams.dialogs;

import static ams.dialogs.ConversationRepositoryTest.BRAND;
import static ams.dialogs.ConversationRepositoryTest.awaitTasks;
import static ams.dialogs.ConversationRepositoryTest.emptyStore;
import static ams.dialogs.ConversationRepositoryTest.initSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import model.ChannelType;
import model.ConversationCloseReason;
import model.ConversationState;
import model.DialogPayload;
import model.DialogState;
import model.DialogType;
import model.TtrType;

// A plain Application: these tests start the SDK, not the app.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogManagerTest {

    private DialogManager dialogs;

    /** Server data of conversation conv-1 with its one MAIN dialog. */
    private static ConversationData data(String dialogId, DialogState state, long endTime) {
        // The conversation state follows the dialog state: CLOSE for a closed dialog, OPEN
        // otherwise; the open cases pass -1 as the end time.
        DialogPayload payload = new DialogPayload();
        payload.conversationId = "conv-1";
        payload.dialogId = dialogId;
        payload.dialogType = DialogType.MAIN;
        payload.state = state;
        payload.startTimestamp = 1000;
        payload.endTimestamp = endTime;
        // Open dialogs get no close reason; a test needing another reason overwrites it on
        // dialogs[0].
        payload.closeReason = state == DialogState.CLOSE ? ConversationCloseReason.AGENT : null;
        ConversationData data = ConversationRepositoryTest.data("conv-1",
                state == DialogState.CLOSE ? ConversationState.CLOSE : ConversationState.OPEN);
        data.dialogs = new DialogPayload[]{payload};
        return data;
    }

    private Dialog stored(String dialogId) {
        // Blocks on the query task; null when no dialog has that id.
        return (Dialog) dialogs.queryDialogByIdTask(dialogId).get();
    }

    @Before
    public void setUp() throws Exception {
        emptyStore();
        dialogs = initSdk().dialogManager;
    }

    @Test
    public void tempDialogTakesServerIdIsUpdatedAndClosedInStore() throws Exception {
        // Once the worker runs, the temp dialog is stored under the fixed id TEMP_DIALOG as
        // PENDING.
        dialogs.createTempDialogTask(BRAND, BRAND, 7);
        awaitTasks();
        assertEquals(DialogState.PENDING, stored("TEMP_DIALOG").getState());

        // Opening from server info makes dialog-1 the default dialog, the very object returned
        // here, while the TEMP_DIALOG row stays until removeDialogTask deletes it.
        Dialog dialog = (Dialog) dialogs.openDialogFromInfo(data("dialog-1", DialogState.OPEN, -1)).get();
        dialogs.removeDialogTask(BRAND, "TEMP_DIALOG").get();
        assertEquals("dialog-1", dialog.getDialogId());
        assertSame(dialog, dialogs.getDefault());
        assertNull(stored("TEMP_DIALOG"));
        assertEquals(DialogState.OPEN, stored("dialog-1").getState());
        assertEquals("conv-1", stored("dialog-1").getConversationId());

        ConversationData update = data("dialog-1", DialogState.OPEN, -1);
        update.kind = TtrType.URGENT;
        // Here primaryIds holds agent-1, and after the update the stored dialog reports agent-1 as
        // its assigned agent.
        update.consumer = new model.ConsumerInfo();
        update.consumer.primaryIds = new String[]{"agent-1"};
        dialogs.applyUpdates(update);
        awaitTasks();
        assertEquals(TtrType.URGENT, stored("dialog-1").getTtrType());
        assertEquals("agent-1", stored("dialog-1").getAssignedAgentId());

        // Closing with end time 5000 stores CLOSE, 5000 and AGENT, clears the default dialog and
        // leaves no active dialog for the brand.
        assertEquals("dialog-1", ((Dialog) dialogs.closeDialog(data("dialog-1", DialogState.CLOSE, 5000), false).get()).getDialogId());
        Dialog closed = stored("dialog-1");
        assertEquals(DialogState.CLOSE, closed.getState());
        assertEquals(5000, closed.getEndTimestamp());
        assertEquals(ConversationCloseReason.AGENT, closed.getCloseReason());
        assertNull(dialogs.getDefault());
        assertNull(dialogs.queryActiveDialogTask(BRAND).get());
    }

    @Test
    public void activeDialogIsTheStoredOpenMessagingDialog() throws Exception {
        Dialog cobrowse = DialogManager.toDialogs(data("cobrowse-1", DialogState.OPEN, -1)).get(0);
        // A dialog on the COBROWSE channel set as active is not reported as the default, so
        // getDefault stays null.
        cobrowse.setChannelType(ChannelType.ChannelKind.COBROWSE);
        dialogs.setActiveDialog(cobrowse);
        assertNull(dialogs.getDefault());
        dialogs.scheduleInsertDialog(DialogManager.toDialogs(data("dialog-1", DialogState.OPEN, -1)).get(0));
        dialogs.scheduleInsertDialog(cobrowse);
        awaitTasks();

        // A manager from a new init has to find the active dialog in the store: dialog-1, the open
        // messaging dialog, not the co-browse one stored beside it.
        dialogs = initSdk().dialogManager;
        assertEquals("dialog-1", ((Dialog) dialogs.queryActiveDialogTask(BRAND).get()).getDialogId());
        dialogs.clearActiveDialog();
        assertNull(dialogs.getDefault());
    }

    @Test
    public void closingAnUnknownDialogStoresItClosedAndClosingTwiceClosesNothing() {
        ConversationData timeout = data("dialog-1", DialogState.CLOSE, 5000);
        timeout.dialogs[0].closeReason = ConversationCloseReason.TIMEOUT;
        // Closing an unknown dialog with true stores it closed and returns it; the same close
        // again returns null, and the stored row keeps end time 5000 and reason TIMEOUT.
        assertEquals("dialog-1", ((Dialog) dialogs.closeDialog(timeout, true).get()).getDialogId());
        assertNull(dialogs.closeDialog(timeout, true).get());
        Dialog closed = stored("dialog-1");
        assertEquals(DialogState.CLOSE, closed.getState());
        assertEquals(5000, closed.getEndTimestamp());
        assertEquals(ConversationCloseReason.TIMEOUT, closed.getCloseReason());
    }

    @Test
    public void clearingTheSessionClosesThePendingDialog() throws Exception {
        dialogs.createTempDialogTask(BRAND, BRAND, 7);
        // getDefault returns the pending temp dialog right after creation, before the worker has
        // stored it.
        Dialog pending = dialogs.getDefault();
        // The same object is closed in memory and the default is cleared at once; the stored
        // TEMP_DIALOG row shows CLOSE only after awaitTasks.
        dialogs.clearSessionState(BRAND);
        assertEquals(DialogState.CLOSE, pending.getState());
        assertNull(dialogs.getDefault());
        awaitTasks();
        assertEquals(DialogState.CLOSE, stored("TEMP_DIALOG").getState());
    }
}
