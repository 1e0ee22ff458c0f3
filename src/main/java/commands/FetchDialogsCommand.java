package commands;

import app.chat.send.InitAmsSessionCommand;
import app.task.FetchConversationManager;

import auth.AuthType;

import core.ChatCallback;

import infra.Command;

import messaging.core.MessagingController;

import sdk.LoadParams;

/**
 * Brings the brand's conversations and dialogs up to date once the socket is open, by running the
 * session initialization steps. The callback, if any, hears the outcome of the steps.
 */
public class FetchDialogsCommand implements Command {

    private final MessagingController controller;
    private final String brandId;
    private final ChatCallback callback;
    private final boolean deleteDialogs;

    public FetchDialogsCommand(MessagingController controller, String brandId, String accountId) {
        this(controller, brandId, accountId, null, null, null, false);
    }

    public FetchDialogsCommand(MessagingController controller, String brandId, String accountId, LoadParams loadParams, AuthType authType,
                               ChatCallback callback, boolean deleteDialogs) {
        this.controller = controller;
        this.brandId = brandId;
        this.callback = callback;
        this.deleteDialogs = deleteDialogs;
    }

    @Override
    public void execute() {
        // A fresh fetch forgets which dialogs were already fetched, so every dialog is fetched
        // again.
        if (deleteDialogs) {
            FetchConversationManager.clearDialogFetchStatus();
        }
        new InitAmsSessionCommand(controller, brandId, new ChatCallback<Object, Throwable>() {
            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }).execute();
    }
}
