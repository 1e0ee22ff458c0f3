package app.task;

import android.text.TextUtils;

import logging.Logger;

import messaging.core.ConnectionStep;
import messaging.core.MessagingController;

/**
 * Session step: goes on only when the consumer of the brand is authenticated (a token is held).
 */
public class AuthStep extends ControllerTask {

    private final MessagingController controller;

    public AuthStep(MessagingController controller) {
        this.controller = controller;
    }

    @Override
    public void execute() {
        Logger.debug("AuthStep", "Running AuthStep...");
        if (!TextUtils.isEmpty(controller.brandManager.getJwt(brandId))) {
            callback.complete();
        } else {
            callback.fail(ConnectionStep.AUTH, new Exception("Not authenticated for brand " + brandId));
        }
    }
}
