package core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import analytics.Analytics;
import auth.error.NotificationSettings;
import cobrowse.CobrowseManager;
import crypto.AndroidKeyStoreWrapper;
import crypto.EncryptionService;
import crypto.KeyStoreWrapper;
import init.InitDelegate;
import init.LifecycleCallback;
import messaging.core.InitConfig;
import prefs.ConsumerManager;
import results.InitResultCallback;
import session.SessionManager;
import ui.conversation.ConversationActivity;

/**
 * The SDK's process-wide state: the application context, the SDK version it was started with,
 * whether it is initialized, and the services every part reaches through {@link #instance}.
 */
public final class AppContext {

    public static final AppContext instance = new AppContext();

    /** Put in front of the package name to form the FileProvider authority. */
    private static final String AUTHORITY_PREFIX = "fileprovider.";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Analytics analytics = new Analytics();
    private final SessionManager sessionManager = new SessionManager();
    private final KeyStoreWrapper dataStore = new AndroidKeyStoreWrapper();
    private final EncryptionService encryptionService = new EncryptionService(dataStore);

    private volatile Context applicationContext;
    private volatile String sdkVersion;
    private volatile String brandId;
    private volatile boolean initialized;
    private ConsumerManager consumerManager;
    private final NotificationSettings notificationSettings = new NotificationSettings();

    private AppContext() {
    }

    public static String getAuthorityPrefix() {
        return AUTHORITY_PREFIX;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    /** The brand the SDK was started for. */
    public String getBrandId() {
        return brandId;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Runs the action on the main thread: at once when called there, otherwise posted.
     */
    public void runOnUiThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    /** The consumer's session: sign-in state and account. */
    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public EncryptionService getEncryptionService() {
        return encryptionService;
    }

    /** The key store behind the encryption service; clear() drops its keys. */
    public KeyStoreWrapper getDataStore() {
        return dataStore;
    }

    /** Null until a consumer manager is attached. */
    public ConsumerManager getConsumerManager() {
        return consumerManager;
    }

    public NotificationSettings getNotificationSettings() {
        return notificationSettings;
    }

    /**
     * Attaches the application and runs the delegate's initialization, then reports the outcome
     * to the delegate's init callback.
     */
    public void init(Context context, InitConfig initConfig, InitDelegate delegate) {
        attach(context, initConfig);
        try {
            delegate.initialize();
        } catch (Exception e) {
            delegate.getInitCallback().onInitFailed(e);
            return;
        }
        initialized = true;
        delegate.getInitCallback().onInitSucceeded();
    }

    /**
     * Like init, then connects: the outcome of the connection is what is reported. A failure in
     * either step goes to the lifecycle's onFailure first.
     */
    public void initWithLifecycle(Context context, InitConfig initConfig, final LifecycleCallback lifecycle) {
        attach(context, initConfig);
        try {
            lifecycle.initialize();
        } catch (Exception e) {
            lifecycle.onFailure();
            lifecycle.getInitCallback().onInitFailed(e);
            return;
        }
        initialized = true;
        lifecycle.connect(new InitResultCallback() {
            @Override
            public void onSuccess() {
                lifecycle.getInitCallback().onInitSucceeded();
            }

            @Override
            public void onError(Exception exception) {
                lifecycle.onFailure();
                lifecycle.getInitCallback().onInitFailed(exception);
            }
        });
    }

    /**
     * Brings the conversation screen to the front.
     */
    public void showConversation() {
        Context context = applicationContext;
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * Keeps the application context and the brand for a brand started without a full init.
     */
    public void initBrandContext(Context context, String brandId, String accountId) {
        applicationContext = context.getApplicationContext();
        this.brandId = brandId;
    }

    /**
     * The consumer logged out: the session ends and the SDK must be initialized again.
     */
    public void onLogout() {
        sessionManager.clear();
        initialized = false;
    }

    private void attach(Context context, InitConfig initConfig) {
        applicationContext = context.getApplicationContext();
        if (applicationContext instanceof Application) {
            CobrowseManager.INSTANCE.watch((Application) applicationContext);
        }
        sdkVersion = initConfig.getSdkVersion();
        brandId = initConfig.getBrandId();
    }
}
