package config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import model.WelcomeMessage;

/**
 * Configuration the SDK receives at run time.
 */
public final class AppConfig {

    /** The brands' configured welcome messages; not fetched until the welcome-message fetch runs. */
    public static final WelcomeMessagesData welcomeMessagesData = new WelcomeMessagesData();

    private AppConfig() {
    }

    public static final class WelcomeMessagesData {

        private volatile boolean fetchWelcomeMessageSuccess;
        private final Map<String, WelcomeMessage> welcomeMessages = Collections.synchronizedMap(new HashMap<>());

        public boolean isFetchWelcomeMessageSuccess() {
            return fetchWelcomeMessageSuccess;
        }

        public void setFetchWelcomeMessageSuccess(boolean fetchWelcomeMessageSuccess) {
            this.fetchWelcomeMessageSuccess = fetchWelcomeMessageSuccess;
        }

        /** Welcome message per brand id; null where the brand's welcome message is off. */
        public Map<String, WelcomeMessage> getWelcomeMessages() {
            return welcomeMessages;
        }
    }
}
