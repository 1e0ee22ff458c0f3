package telemetry;

import logging.Logger;

/**
 * The SDK's reports of failures seen on the screen. An image of a structured-content message that
 * could not be loaded is reported with its account and address; no monitoring service is
 * reachable here, so the report goes to the log.
 */
public final class Telemetry {

    private Telemetry() {
    }

    public static final class ImageErrorReporter {

        public static final ImageErrorReporter instance = new ImageErrorReporter();

        private ImageErrorReporter() {
        }

        public void reportImageError(String accountId, String url, String message) {
            Logger.warn("ImageErrorReporter", "Image of account " + accountId + " not loaded: " + url + " (" + message + ")");
        }
    }
}
