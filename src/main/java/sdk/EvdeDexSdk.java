package sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import ams.dialogs.ChatMessage;
import ams.dialogs.Conversation;
import ams.dialogs.ConversationUtils;

import api.InitParams;

import auth.AuthType;
import auth.AuthenticationParams;

import core.AppContext;
import core.ChatCallback;

import database.MessagingDatabase;

import init.InitCallback;
import init.LifecycleCallback;

import listeners.MessagingListener;

import logout.LogoutCallback;

import messaging.core.AppContainer;
import messaging.core.InitConfig;
import messaging.core.MessagingController;

import model.ConversationState;

import preferences.PreferenceManager;

import results.InitResultCallback;

import shutdown.ShutdownReason;

import tasks.TaskRunner;

import ui.conversation.ConversationActivity;

/**
 * The app's way into the messaging SDK. init builds the SDK and connects the brand's account;
 * logout shuts it down and clears its data; the checks read the stored conversations; the
 * conversation screen (ui.conversation.ConversationActivity) opens while the SDK has its brand.
 */
public final class EvdeDexSdk {

    /**
     * The SDK version reported to the server.
     */
    private static final String SDK_VERSION = "5.26.0";

    private static String brandId;
    /**
     * The authentication the app gave last (refreshAuthentication, getUnreadMessagesCount); the
     * consumer is unauthenticated until it gives one.
     */
    private static AuthenticationParams authenticationParams = new AuthenticationParams(AuthType.UN_AUTH);

    private EvdeDexSdk() {
    }

    private static MessagingController controller() {
        return AppContainer.getInstance().getMessagingController();
    }

    public static void init(Context context, InitParams params) {
        brandId = params.getBrandId();
        final MessagingController controller = controller();
        controller.initializeAndConnect(context, new InitConfig(brandId, brandId, SDK_VERSION), false, null,
                authenticationParams.getAuthType(), new LifecycleCallback() {
                    @Override
                    public InitCallback getInitCallback() {
                        return params.getInitCallback();
                    }

                    @Override
                    public void initialize() {
                    }

                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void connect(InitResultCallback callback) {
                        // The push service's requests name the app (pusher.CommandContext.appId).
                        PreferenceManager.getInstance().putString("APP_ID_PREFERENCE_KEY", brandId, params.getAppId());
                        controller.connectionManager.setConnectResult(callback);
                        controller.connect(brandId, authenticationParams, new ChatSettings());
                    }

                    @Override
                    public void clear(ShutdownReason callback) {
                        callback.onComplete();
                    }
                });
    }

    public static void setEvdeDexCallback(MessagingListener listener) {
        controller().setEventListener(listener);
    }

    /**
     * Keeps the new authentication and, once initialized, connects the account again with it.
     */
    public static void refreshAuthentication(AuthenticationParams params) {
        authenticationParams = params;
        if (brandId != null && AppContext.instance.isInitialized()) {
            controller().reconnectWithNewKey(brandId, params);
        }
    }

    /**
     * Answers whether the brand's latest stored conversation is open.
     */
    public static void checkActiveConversation(ChatCallback callback) {
        TaskRunner.execute(() -> {
            Conversation conversation = controller().consumerConversations.getLatestConversation(brandId);
            callback.onSuccess(conversation != null && conversation.getState() == ConversationState.OPEN);
        });
    }

    /**
     * Answers how many stored agent messages of the brand's dialogs the consumer has not read.
     */
    public static void getUnreadMessagesCount(String appId, AuthenticationParams params, ChatCallback callback) {
        if (params != null) {
            authenticationParams = params;
        }
        TaskRunner.execute(() -> {
            try (Cursor cursor = MessagingDatabase.getInstance(AppContext.instance.getApplicationContext()).getReadableDatabase().rawQuery(
                    "SELECT COUNT(*) FROM messages JOIN dialogs ON messages.dialogId = dialogs.dialog_id"
                            + " WHERE dialogs.brand_id = ? AND messages.type BETWEEN ? AND ? AND messages.status != ?",
                    new String[]{brandId, String.valueOf(ChatMessage.ConsumerType.AGENT.ordinal()),
                            String.valueOf(ChatMessage.ConsumerType.AGENT_STRUCTURED_CONTENT.ordinal()),
                            String.valueOf(ChatMessage.MessageState.READ.ordinal())})) {
                cursor.moveToFirst();
                callback.onSuccess(cursor.getInt(0));
            }
        });
    }

    /**
     * Shuts the connection down, then clears the stored conversations, dialogs and messages and
     * the session.
     */
    public static void logout(Context context, String brandId, String appId, LogoutCallback callback) {
        MessagingController controller = controller();
        controller.connectionManager.shutDown(() -> {
            controller.clearSessionData();
            AppContext.instance.onLogout();
            controller.conversationManager.deleteAllMessages(brandId).onResult(messages ->
                    controller.dialogManager.deleteByTarget(brandId).onResult(dialogs ->
                            controller.consumerConversations.removeAllConversationsDeferred(brandId).onResult(conversations ->
                                    callback.onLogoutSucceeded()).execute()).execute()).execute();
        });
    }

    /**
     * True while the SDK has the brand it was initialized for (none before init and after
     * logout): only then has the screen a conversation to show.
     */
    private static boolean hasBrand() {
        return brandId != null && controller().brandManager != null && controller().brandManager.getBrand(brandId) != null;
    }

    /**
     * Brings the conversation screen up again; false when there is no brand to show.
     */
    public static boolean openConversation() {
        if (!hasBrand()) {
            return false;
        }
        controller().openConversationUi();
        return true;
    }

    /**
     * Keeps the screen's settings and opens the conversation screen over the activity; false when
     * there is no brand to show.
     */
    public static boolean openConversationWindow(Activity activity, AuthenticationParams params, ChatSettings settings) {
        if (!hasBrand()) {
            return false;
        }
        controller().setConversationViewParams(settings);
        if (settings.getWelcomeMessage() != null && !TextUtils.isEmpty(settings.getWelcomeMessage().getContent())
                && controller().isConversationClosed(brandId)) {
            // The welcome was requested when the account connected, before these settings gave
            // theirs: it is asked for again.
            new ConversationUtils(controller()).sendWelcomeRequest(brandId);
        }
        if (activity == null) {
            controller().openConversationUi();
        } else {
            activity.startActivity(new Intent(activity, ConversationActivity.class));
        }
        return true;
    }
}
