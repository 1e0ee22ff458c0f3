package messaging.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import core.AppContext;

/**
 * Holds the one MessagingController of the process, so that tasks, commands and handlers that
 * are not handed the controller can reach it.
 */
public class AppContainer {

    private static final AppContainer INSTANCE = new AppContainer();

    private final MessagingController messagingController = new MessagingController();

    private final Services services = new Services();

    private AppContainer() {
    }

    public static AppContainer getInstance() {
        return INSTANCE;
    }

    public MessagingController getMessagingController() {
        return messagingController;
    }

    public Services services() {
        return services;
    }

    /**
     * The app-wide helpers that rows reach without a controller.
     */
    public static final class Services {
        public final LinkOpener linkOpener = new LinkOpener();
    }

    /**
     * Opens a link in the app that the platform picks for it.
     */
    public static final class LinkOpener {
        public void open(String url) {
            Context context = AppContext.instance.getApplicationContext();
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
