package store;

/**
 * What the SDK learnt about the current session that is not tied to one request: the language of
 * the engagement offered to the consumer.
 */
public final class SessionStore {

    private static final SessionStore instance = new SessionStore();

    private volatile String language;

    private SessionStore() {
    }

    public static SessionStore getInstance() {
        return instance;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
