package app.task;

import android.text.TextUtils;

import logging.Logger;

import messaging.core.ConnectionStep;
import messaging.core.MessagingController;

/**
 * Session step: goes on only when the brand's configuration is loaded (its connection URL is known).
 */
public class LoadConfigStep extends ControllerTask {

    private final MessagingController controller;

    public LoadConfigStep(MessagingController controller) {
        this.controller = controller;
    }

    @Override
    public void execute() {
        Logger.debug("LoadConfigStep", "Running LoadConfigStep...");
        if (!TextUtils.isEmpty(controller.brandManager.getConnectionUrl(brandId))) {
            callback.complete();
        } else {
            callback.fail(ConnectionStep.LOAD_CONFIG, new Exception("No configuration loaded for brand " + brandId));
        }
    }
}
