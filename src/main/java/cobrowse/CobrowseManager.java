package cobrowse;

import ams.dialogs.Dialog;

import logging.Logger;

import messaging.core.MessagingController;

import model.ConversationInfo;
import model.DialogPayload;

/**
 * Hands cobrowse dialogs to the cobrowse screen. That screen (com.evdedex.infra.messaging_ui,
 * app/caption) is joined in a later change: until then both calls only log.
 */
public final class CobrowseManager {

    public static final CobrowseManager INSTANCE = new CobrowseManager();

    private static final String TAG = "CobrowseManager";

    private CobrowseManager() {
    }

    /**
     * A conversation change carried a cobrowse dialog.
     */
    public void handleDialog(String brandId, MessagingController controller, DialogPayload dialog, ConversationInfo conversation, String consumerId) {
        Logger.debug(TAG, "handleDialog: brand " + brandId + " dialog " + dialog.dialogId + " (the cobrowse screen is not available)");
    }

    public void startCobrowse(MessagingController controller, Dialog cobrowseDialog, DialogPayload mainDialog, boolean retryOnFailure) {
        Logger.debug(TAG, "startCobrowse: dialog " + cobrowseDialog.getDialogId() + " (the cobrowse screen is not available)");
    }
}
