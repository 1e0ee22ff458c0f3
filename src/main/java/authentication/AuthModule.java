package authentication;

import auth.AuthType;
import logging.Logger;

/**
 * Reports the consumer's authentication context for a dialog whose welcome message was replaced.
 * Instance.current is the module in use; it writes the report to the log.
 */
public interface AuthModule {

    void send(AuthType authType, String sdkDetails, boolean structuredContent, String dialogId);

    final class Instance {

        public static final AuthModule current = (authType, sdkDetails, structuredContent, dialogId) ->
                Logger.info("AuthModule", "dialog " + dialogId + ": auth " + authType + ", structured content "
                        + structuredContent + ", " + sdkDetails);

        private Instance() {
        }
    }
}
