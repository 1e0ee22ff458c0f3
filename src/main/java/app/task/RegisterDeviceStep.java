package app.task;

import android.text.TextUtils;

import logging.Logger;

import messaging.core.ConnectionStep;
import messaging.core.MessagingController;

/**
 * Session step: goes on only when this device is registered as a consumer of the brand (a consumer id is stored).
 */
public class RegisterDeviceStep extends ControllerTask {

    private final MessagingController controller;

    public RegisterDeviceStep(MessagingController controller) {
        this.controller = controller;
    }

    @Override
    public void execute() {
        Logger.debug("RegisterDeviceStep", "Running RegisterDeviceStep...");
        if (!TextUtils.isEmpty(controller.messageStore.getConsumerId(brandId))) {
            callback.complete();
        } else {
            callback.fail(ConnectionStep.REGISTER_DEVICE, new Exception("No consumer registered for brand " + brandId));
        }
    }
}
