/*
 * Calls each of the three conversation actions with a controller whose connection manager is a new
 * ConversationStore, then checks the toasts shown and that no alert dialog was opened.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import connection.ConversationStore;
import messaging.core.MessagingController;

/**
 * The conversation actions' guard: without a connection each action only says so, and asks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationDialogsTest {

    @Test
    public void withoutAConnectionEachActionShowsTheNoConnectionToastAndNoDialog() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MessagingController controller = new MessagingController();
        // The store is assigned but nothing connects it, which is the state the actions check
        // before doing anything.
        controller.connectionManager = new ConversationStore(controller);
        ConversationDialogs dialogs = new ConversationDialogs(controller);

        dialogs.showConfirmDialog(activity, "brand", "brand");
        dialogs.showSecondConfirmDialog(activity, "brand", "brand");
        dialogs.showTitledDialog(activity, "brand");

        // One toast per action, three calls in all. Only the text of the latest toast is checked.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("No connection to the messaging service", ShadowToast.getTextOfLatestToast());
        // Null means none of the three calls built an alert dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
