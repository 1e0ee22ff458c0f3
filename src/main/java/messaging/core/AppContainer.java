package messaging.core;

/**
 * Holds the one MessagingController of the process, so that tasks, commands and handlers that
 * are not handed the controller can reach it.
 */
public class AppContainer {

    private static final AppContainer INSTANCE = new AppContainer();

    private final MessagingController messagingController = new MessagingController();

    private AppContainer() {
    }

    public static AppContainer getInstance() {
        return INSTANCE;
    }

    public MessagingController getMessagingController() {
        return messagingController;
    }
}
