/*
 * Waits for the result of a dialog request and, once it arrives, posts work to the main thread.
 * That work marks the conversation session active and sets the dialog on it, but only if the
 * dialog manager's default dialog still has the requested id. The handler unregisters itself from
 * the request after either a result or an error.
 */
package app.task;

import ams.dialogs.Dialog;

import requests.DialogRequest;

import session.ConversationSession;

import kotlin.jvm.internal.Intrinsics;

import responses.ServerResponse;

import messaging.core.MessagingController;

import tasks.TaskRunner;

final class DialogResponseHandler implements events.EventListener {

    private final DialogRequest request;
    private final MessagingController controller;
    private final String dialogId;

    public DialogResponseHandler(DialogRequest request, MessagingController controller,
                                 String requestedDialogId) {

        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(controller, "controller");
        Intrinsics.checkNotNullParameter(requestedDialogId, "requestedDialogId");
        this.request = request;
        this.controller = controller;
        this.dialogId = requestedDialogId;
    }

    // Activates the current dialog if it is the one that was requested
    private static final void showCurrentDialog(DialogResponseHandler this$0) {

        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Dialog currDialog = this$0.controller.dialogManager.getDefault();
        // With no default dialog the id is null, and it can never match the requested id because
        // that id was null-checked in the constructor, so nothing changes.
        String currDialogId = currDialog != null ? currDialog.getDialogId() : null;
        if (Intrinsics.areEqual(currDialogId, this$0.dialogId)) {
            ConversationSession serviceHelper = this$0.controller.getServiceHelper();
            serviceHelper.setActive(true);
            serviceHelper.setDialog(currDialog);
        }

    }

    @Override
    public void onError() {

        request.removeListener(this);
    }

    @Override
    public void onResult(Object result) {

        // The result is cast to ServerResponse.Payload; any other type throws ClassCastException
        // here.
        handleResponse((ServerResponse.Payload) result);
    }

    public void handleResponse(ServerResponse.Payload response) {

        // The session update is only queued here. The listener removal below happens at once,
        // without waiting for the queued work.
        TaskRunner.runOnMainThread(() -> DialogResponseHandler.showCurrentDialog(this));

        request.removeListener(this);
    }
}
