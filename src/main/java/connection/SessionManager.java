package connection;

import messaging.core.MessagingController;

/**
 * The controller's session holder, shut down with the other managers when the SDK clears its
 * session. It holds no state of its own yet: the connection state lives in ConversationStore and
 * the authentication session in session.SessionManager.
 */
public class SessionManager {

    public SessionManager(MessagingController controller) {
    }

    public void shutDown() {
    }
}
