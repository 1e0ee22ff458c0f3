package session;

import messaging.core.MessagingController;

/**
 * What the conversation session asks of the controller.
 */
public class SessionCallbacks {

    private final MessagingController controller;

    public SessionCallbacks(MessagingController controller) {
        this.controller = controller;
    }

    /**
     * True while the socket of the current brand is connected.
     */
    public boolean isConnected() {
        String brandId = controller.dialogManager.getCurrentTarget();
        return brandId != null && controller.connectionManager.isConnected(brandId);
    }
}
