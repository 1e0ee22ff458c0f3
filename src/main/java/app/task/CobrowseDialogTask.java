/*
 * Starts cobrowse for one conversation when the conversation allows it. It takes a conversation
 * snapshot and a cobrowse dialog, finds the snapshot's MAIN dialog and the payload whose id
 * matches the cobrowse dialog, and calls the shared CobrowseManager only when both checks in
 * execute pass. Whatever that outcome, execute then schedules a cobrowse update on the session's
 * dialog manager and reports success to the step listener, if one is attached.
 */
package app.task;

import ams.dialogs.ConversationData;
import ams.dialogs.Dialog;

import app.chat.send.AbstractConversationCommand;

import kotlin.jvm.internal.Intrinsics;

import model.DialogPayload;

import model.DialogType;

import messaging.core.MessagingController;

import cobrowse.CobrowseManager;

public final class CobrowseDialogTask extends AbstractConversationCommand {

    /**
     * Snapshot searched by both finders when execute runs; it is not re-read from the session.
     */
    private final ConversationData conversationData;

    /**
     * Dialog handed to CobrowseManager and the dialog manager, and whose id is looked up in the
     * snapshot.
     */
    private final Dialog cobrowseDialog;

    public CobrowseDialogTask(MessagingController controller, String brandId, ConversationData conversationData, Dialog cobrowseDialog, boolean retryOnFailure) {

        // The parent receives the conversation id and the cobrowse dialog id, so the command is
        // keyed to this pair.
        super(controller, brandId, conversationData.conversationId, cobrowseDialog.getDialogId(), retryOnFailure);
        Intrinsics.checkNotNullParameter(controller, "controller");
        Intrinsics.checkNotNullParameter(brandId, "brandId");
        Intrinsics.checkNotNullParameter(conversationData, "conversationData");
        Intrinsics.checkNotNullParameter(cobrowseDialog, "cobrowseDialog");
        this.conversationData = conversationData;
        this.cobrowseDialog = cobrowseDialog;
    }

    /**
     * Linear scan that returns the first payload whose dialogId equals the given id, using
     * null-tolerant equality, or null when none matches; with duplicate ids the earliest entry
     * wins.
     */
    private DialogPayload findDialogById(ConversationData conversationData, String dialogId) {

        DialogPayload[] dialogs = conversationData.dialogs;
        Intrinsics.checkNotNullExpressionValue(dialogs, "dialogs");
        int length = dialogs.length;

        DialogPayload dialog;
        for (int i = 0; i < length; ++i) {
            dialog = dialogs[i];
            if (Intrinsics.areEqual(dialog.dialogId, dialogId)) {
                return dialog;
            }
        }

        dialog = null;
        return dialog;
    }

    /**
     * Returns the first payload typed MAIN in array order, or null when there is none; execute
     * skips starting cobrowse in that case.
     */
    private DialogPayload findMainDialog(ConversationData conversationData) {

        DialogPayload[] dialogs = conversationData.dialogs;
        Intrinsics.checkNotNullExpressionValue(dialogs, "dialogs");
        int length = dialogs.length;

        DialogPayload dialog;
        for (int i = 0; i < length; ++i) {
            dialog = dialogs[i];
            if (dialog.dialogType == DialogType.MAIN) {
                return dialog;
            }
        }

        dialog = null;
        return dialog;
    }

    @Override
    public void execute() {

        DialogPayload mainDialog = this.findMainDialog(conversationData);
        ConversationData data = conversationData;
        String cobrowseDialogId = cobrowseDialog.getDialogId();
        Intrinsics.checkNotNullExpressionValue(cobrowseDialogId, "cobrowseDialog.dialogId");
        DialogPayload cobrowseDialogPayload = findDialogById(data, cobrowseDialogId);
        // Cobrowse starts only when a main dialog exists and the cobrowse payload is either absent
        // or not closed (end timestamp -1).
        if ((mainDialog != null) && (cobrowseDialogPayload != null ? cobrowseDialogPayload.endTimestamp : -1) == -1) {
            CobrowseManager.INSTANCE.startCobrowse(this.session, cobrowseDialog, mainDialog, this.retryOnFailure);
        }

        // Runs whether or not cobrowse was started above.
        session.dialogManager.scheduleCobrowseUpdate(cobrowseDialog, 0);
        // The listener may be unset; when present it is told of success even if cobrowse was not
        // started.
        InitStepListener listener = this.callback;
        if (listener != null) {
            listener.onSuccess();
        }

    }
}
