package environment;

import config.AppConfig;

import core.AppContext;

import model.WelcomeMessage;

import state.Session;

import java.util.Map;

/**
 * Where the monitoring requests run: the current account's monitoring session, the main thread
 * their results are posted to, and the store of the brands' welcome messages.
 */
public final class Environment {

    private static final Environment current = new Environment();

    private volatile Session session;

    private Environment() {
    }

    public static Environment current() {
        return current;
    }

    /**
     * The current account's session, or null before a monitoring request started one.
     */
    public Session session() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    /**
     * Runs the action on the main thread.
     */
    public void post(Runnable action) {
        AppContext.instance.getMainHandler().post(action);
    }

    /**
     * Welcome message per account id; a null value clears the account's message.
     */
    public Map<String, WelcomeMessage> welcomeMessages() {
        return AppConfig.welcomeMessagesData.getWelcomeMessages();
    }
}
