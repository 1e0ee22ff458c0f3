/*
 * One session step that asks the controller whether the brand's connection is open, then reports
 * success or a CHECK_NETWORK failure through the step callback. It needs brandId set through
 * setSessionId before execute.
 */
package app.task;

import logging.Logger;

import messaging.core.ConnectionStep;
import messaging.core.MessagingController;

/**
 * Session step: goes on only when the brand's socket is open.
 */
public class CheckNetworkStep extends ControllerTask {

    private final MessagingController controller;

    public CheckNetworkStep(MessagingController controller) {
        this.controller = controller;
    }

    @Override
    public void execute() {
        Logger.debug("CheckNetworkStep", "Running CheckNetworkStep...");
        if (controller.isConnectionOpen(brandId)) {
            callback.complete();
        } else {
            callback.fail(ConnectionStep.CHECK_NETWORK, new Exception("No open connection for brand " + brandId));
        }
    }
}
