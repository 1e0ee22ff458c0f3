package app.util;

import android.os.Message;

/**
 * Handles the messages sent to a DispatchThread.
 */
public interface MessageCallback {

    void handle(Message message);

    /**
     * Drops every message; used until a real callback is set.
     */
    class Default implements MessageCallback {
        @Override
        public void handle(Message message) {
        }
    }
}
