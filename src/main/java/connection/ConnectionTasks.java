package connection;

import app.events.TaskFailedEvent;
import app.task.BaseTask;
import app.task.GetPendingPrmsgTask;
import app.task.IdpTask;
import app.task.LpTagTask;
import app.task.OpenSocketTask;
import app.task.SiteSettingsFetcherTask;
import app.task.TaskCallback;

import auth.error.TaskError;

import events.EventBus;

import logging.Logger;

import messaging.core.ErrorType;
import messaging.core.MessagingController;
import messaging.core.TaskType;

import results.InitResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Connects one brand: looks up its service domains, fetches its site settings, authenticates the
 * consumer, fetches the pending proactive messages and opens the socket, one task after another. A failure stops the chain and is posted
 * on the event bus as a TaskFailedEvent; the connect's result callback, if set, hears the outcome. A reconnecting brand fetches its dialogs again at the end.
 */
final class ConnectionTasks {

    private static final String TAG = "ConnectionTasks";

    private final MessagingController controller;
    private final String brandId;
    private final List<BaseTask> tasks = new ArrayList<>();
    private int next;

    ConnectionTasks(MessagingController controller, String brandId) {
        this.controller = controller;
        this.brandId = brandId;
        BrandManager brandManager = controller.brandManager;
        tasks.add(new LpTagTask(brandManager, brandId));
        tasks.add(new SiteSettingsFetcherTask(brandManager));
        // Each connection authenticates in a session of its own.
        tasks.add(new IdpTask(brandManager, controller.messageStore, UUID.randomUUID().toString()));
        // The pending proactive messages are known before the conversations arrive on the socket.
        tasks.add(new GetPendingPrmsgTask(brandId, brandManager));
        tasks.add(new OpenSocketTask(brandManager, controller.connectionManager));
    }

    void run() {
        if (next >= tasks.size()) {
            Logger.debug(TAG, "Connection tasks of brand " + brandId + " completed");
            // A reconnecting brand (MessagingController.reconnect) brings its conversations up to
            // date again once the socket is open.
            Brand brand = controller.brandManager.getBrand(brandId);
            if (brand != null && brand.isReconnecting()) {
                brand.setReconnecting(false);
                controller.refreshConversation(brandId, controller.brandManager.getAccountId(brandId));
            }
            InitResultCallback result = takeResult();
            if (result != null) {
                result.onSuccess();
            }
            return;
        }
        BaseTask task = tasks.get(next++);
        task.setAccountId(brandId);
        task.setCallback(new StepCallback(task));
        Logger.debug(TAG, "Running " + task.getName() + " for brand " + brandId);
        task.execute();
    }

    private void fail(BaseTask task, TaskType taskType, ErrorType errorType, TaskError taskError, Exception error) {
        Logger.warn(TAG, task.getName() + " failed for brand " + brandId + ": " + (error == null ? errorType : error.getMessage()));
        controller.connectionManager.onConnectFailed(brandId);
        EventBus.getInstance().post(new TaskFailedEvent(task.getName(), taskType, errorType, taskError, error));
        InitResultCallback result = takeResult();
        if (result != null) {
            result.onError(error != null ? error : new Exception(task.getName() + " failed: " + errorType));
        }
    }

    private InitResultCallback takeResult() {
        InitResultCallback result = controller.connectionManager.connectResult;
        controller.connectionManager.connectResult = null;
        return result;
    }

    private final class StepCallback implements TaskCallback {

        private final BaseTask task;

        StepCallback(BaseTask task) {
            this.task = task;
        }

        @Override
        public void onComplete() {
            run();
        }

        @Override
        public void onFailure(TaskType taskType, ErrorType errorType, Exception error) {
            fail(task, taskType, errorType, null, error);
        }

        @Override
        public void onErrorDetailed(TaskType taskType, ErrorType errorType, TaskError taskError, Exception error) {
            fail(task, taskType, errorType, taskError, error);
        }

        @Override
        public void onFlagChanged(boolean value) {
            Logger.debug(TAG, task.getName() + " flag changed: " + value);
        }
    }
}
