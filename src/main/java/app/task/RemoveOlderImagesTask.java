/*
 * Removes older files in the given directory through the app-wide messaging controller, between
 * start and finish trace events. The task callback completes synchronously once removal returns.
 */
package app.task;

import ams.dialogs.TaskTrace;

import messaging.core.AppContainer;

public class RemoveOlderImagesTask extends BaseTask {

    private String directory;

    public RemoveOlderImagesTask(String directory) {

        this.directory = directory;
    }

    @Override
    public String getTaskName() {

        return "RemoveOlderImagesTask";
    }

    @Override
    public void execute() {

        TaskTrace.traceRemoveImagesStarted();
        AppContainer.getInstance().getMessagingController().removeOlderFiles(directory);
        TaskTrace.traceRemoveImagesFinished();

        callback.complete();
    }
}
