package common;

/**
 * Builds the consumer's outgoing messages. The consumer's authentication state and the default
 * title and subtitle are kept for the messages it builds; no masking rule is configured, so every
 * message is built unmasked with the same content and display text.
 */
public class ConsumerCache {

    private final boolean authenticated;
    private final String subtitle;
    private final String title;

    public ConsumerCache(boolean authenticated, String subtitle, String title) {
        this.authenticated = authenticated;
        this.subtitle = subtitle;
        this.title = title;
    }

    /**
     * @param text      the message text
     * @param fromInput true for text the consumer typed, false for content the SDK built
     */
    public ConsumerInfo create(String text, boolean fromInput) {
        return new ConsumerInfo(text, text, false, null);
    }
}
