/*
 * Runs a site settings fetch for one account and turns the task's outcome into callback calls.
 * Completion becomes onSuccess(null), and both failure kinds become onError with the exception.
 */
package commands;

import app.task.SiteSettingsFetcherTask;
import app.task.TaskCallback;

import auth.AuthenticationParams;
import auth.error.TaskError;

import core.ChatCallback;

import infra.Command;

import messaging.core.ErrorType;
import messaging.core.MessagingController;
import messaging.core.TaskType;

/**
 * Loads the brand's settings (the site settings of the account) into the app-level preferences.
 * The callback hears onSuccess(null) once they are stored, or the error that stopped the fetch.
 */
public class ChatSettingsCommand implements Command {

    private final MessagingController controller;
    private final String accountId;
    private final ChatCallback callback;

    public ChatSettingsCommand(MessagingController controller, String accountId, String baseUrl, AuthenticationParams authenticationParams,
                               ChatCallback callback) {
        this.controller = controller;
        this.accountId = accountId;
        this.callback = callback;
    }

    @Override
    public void execute() {
        // Each execute builds a new task on the brand manager, so running the command again
        // fetches again.
        SiteSettingsFetcherTask task = new SiteSettingsFetcherTask(controller.brandManager);
        task.setAccountId(accountId);
        task.setCallback(new TaskCallback() {
            @Override
            public void onComplete() {
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(TaskType taskType, ErrorType errorType, Exception error) {
                // Only the exception reaches the caller; the task and error types are dropped here
                // and in onErrorDetailed.
                callback.onError(error);
            }

            @Override
            public void onErrorDetailed(TaskType taskType, ErrorType errorType, TaskError taskError, Exception error) {
                callback.onError(error);
            }

            @Override
            public void onFlagChanged(boolean value) {
            }
        });
        // The callback is attached before execute, so it is in place for whichever outcome the
        // task reports.
        task.execute();
    }
}
