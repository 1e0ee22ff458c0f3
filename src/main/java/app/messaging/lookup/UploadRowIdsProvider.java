/*
 * Supplies the row ids of uploads still in progress as a single string, read from the messaging
 * controller on each call.
 */
package app.messaging.lookup;

import static common.Checks.checkNotNull;
import static common.Checks.requireNonNullValue;

import messaging.core.MessagingController;

public final class UploadRowIdsProvider implements UploadRowIdsSource {
    private final MessagingController messaging;

    public UploadRowIdsProvider(MessagingController messaging) {
        checkNotNull(messaging, "messaging");

        this.messaging = messaging;
    }

    @Override
    public String getInProgressUploadRowIds() {
        // The controller's result passes through requireNonNullValue, with the call expression as
        // its label.
        return requireNonNullValue(
                messaging.getInProgressUploadIds(),
                "messaging.getInProgressUploadIds()"
        );
    }
}
