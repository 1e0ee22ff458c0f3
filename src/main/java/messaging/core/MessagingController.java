/*
 * Coordinates a messaging session. It builds the stores, managers, session helper and
 * file-transfer component, connects brands, and turns each user action into an executed command or
 * deferred store task: sending, resending, closing dialogs, changing urgency, submitting forms and
 * clearing history or data. initialize, reached through initializeSdk or initializeAndConnect,
 * must run first, since most methods dereference the fields initComponents fills. initBrand
 * registers a brand before any connect, reconnect or foreground move reaches the connection store.
 * A flag read at init sends file transfers either to a background service as intents or straight
 * to FileTransfers. The inner lifecycle classes chain init, connect, dialog fetch and clear, and
 * decide when the caller hears success.
 */
package messaging.core;

import files.DocumentType;
import files.FileTypes;

import app.chat.send.ChangeConversationTTRCommand;
import app.chat.send.CloseConversationCommand;
import app.chat.send.CloseDialogCommand;
import app.chat.send.DeliveryStatusUpdateCommand;
import app.chat.send.FormSendFileCommand;
import app.chat.send.FormSendWithTokenCommand;
import app.chat.send.GenUploadTokenCommand;
import app.chat.send.InteractionEventCommand;
import app.chat.send.SendAttachmentCommand;
import app.chat.send.SendMessageCommand;
import app.chat.send.SendMessageWithURLCommand;
import app.chat.send.SendSurveyCommand;

import commands.AcknowledgementTracker;
import commands.ChatSettingsCommand;
import pusher.CommandContext;
import pusher.DeletePendingProactiveMessagesCommand;
import commands.FetchDialogsCommand;

import app.task.SubscriptionManager;

import connection.BrandManager;
import connection.ConversationStore;
import connection.SdkSettings;
import connection.SessionManager;

import ams.dialogs.Account;
import ams.dialogs.ChatMessage;
import ams.dialogs.ChatMessage.ConsumerType;
import ams.dialogs.ChatMessage.MessageState;
import ams.dialogs.Conversation;
import ams.dialogs.ConversationCleanup;
import ams.dialogs.ConversationInfo;
import ams.dialogs.ConversationManager;
import ams.dialogs.ConversationRepository;
import ams.dialogs.ConversationUtils;
import ams.dialogs.Dialog;
import ams.dialogs.DialogManager;
import ams.dialogs.FileStore;
import ams.dialogs.Invitation;
import ams.dialogs.InvitationStore;
import ams.dialogs.MessageStore;

import common.ConsumerCache;
import common.ConsumerInfo;
import common.FileUtils;

import utils.AudioPlayer;
import utils.BroadcastSender;

import session.ConversationSession;
import session.SessionCallbacks;

import app.util.VersionUtils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.evdedex.messaging.background.BackgroundActionsService;
import com.evdedex.messaging.background.FileTransfers;
import com.evdedex.messaging.wm.WelcomeMessageManager;
import com.evdedex.messaging.wm.WelcomeMessageReceiver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import core.AppContext;
import sdk.CampaignInfo;
import core.ChatCallback;
import sdk.ChatSettings;
import sdk.CommandResult;
import sdk.LoadParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import events.EventBus;

import tasks.TaskRunner;

import shutdown.ShutdownReason;

import logging.LogCategory;
import logging.Logger;

import errors.ErrorCode;

import monitoring.EngagementManager;
import engagement.EngagementState;
import params.MonitoringParams;
import callbacks.EngagementCallback;
import callbacks.MonitoringErrorType;
import responses.EngagementResponse;
import model.EngagementDetails;

import model.ConversationState;
import model.DeliveryStatus;
import model.DialogState;
import model.DialogType;
import model.TtrType;

import auth.AuthenticationParams;
import auth.AuthType;

import config.ConfigReader;

import res.BoolRes;
import res.IntegerRes;
import res.StringRes;

import prefs.ConsumerManager;
import preferences.PreferenceManager;

import content.MetadataList;

import upload.UploadTokenResponse;

import crypto.EncryptionUtil;

import encoding.EncodingVersion;

import proactive.ProactiveMessageStore;

import listeners.MessagingListener;

import auth.error.NotificationSettings;

import init.InitDelegate;
import init.LifecycleCallback;

import results.InitResultCallback;


import sharing.FileSharingRequest;

import permissions.PermissionStates;

/**
 * One instance holds one set of components at a time. Each initialize replaces them, so references
 * taken from its public fields before a re-init point at the objects of the earlier
 * initialization.
 */
public class MessagingController implements MessagingApi {

    /**
     * Created with the instance rather than in initComponents, so setEventListener can attach a
     * listener before init and the listener is kept across re-initialization.
     */
    public EventDispatcher eventDispatcher = new EventDispatcher();
    /**
     * Owns the per-brand connection. initialize shuts the previous store down before building a
     * new one, and calls its init only after every other component exists.
     */
    public ConversationStore connectionManager;
    public FileStore fileStore;
    public SessionManager sessionManager;
    /**
     * Besides the message cache, it exposes invitationStore, which the form methods read and
     * update by invitation id.
     */
    public ConversationManager conversationManager;
    /**
     * Answers whether a target's conversation is open and receives the close and urgency commands.
     * isConversationClosed treats a null value here as closed.
     */
    public ConversationRepository consumerConversations;
    /**
     * getDefault supplies the single active dialog that urgency changes, dialog closing,
     * upload-token requests and hasActiveDialog act on.
     */
    public DialogManager dialogManager;
    /**
     * Maps a brand id to its account id, authentication parameters, account and foreground state.
     * It is built from sdkSettings, so it must be created after createSdkSettings.
     */
    public BrandManager brandManager;
    /**
     * The brand manager under the name ConversationRepository reads the server clock difference by.
     */
    public BrandManager accountsController;
    /**
     * Keeps the per-brand consumer id that getStoredValue returns and that resetAllData writes
     * back after clearing the store.
     */
    public MessageStore messageStore;
    /**
     * The user's answers to the runtime permission prompts.
     */
    public final PermissionStates permissionStates = new PermissionStates();

    private WelcomeMessageManager welcomeMessageManager;
    /**
     * Non-null from the first initBrand until clearSessionData unregisters it. While it is set,
     * initBrand registers no further receiver.
     */
    private BroadcastReceiver welcomeReceiver;
    /**
     * Built last in initComponents. validateConnection and resendMessage consult it for
     * availability and connection state, and failed in-process resends report to it.
     */
    private ConversationSession serviceHelper;
    /**
     * defaultTitle and defaultSubtitle are filled by loadStringResources and handed to each new
     * ConsumerCache. They are null if that method has not run before the cache is first built.
     */
    private String defaultTitle;
    private String defaultSubtitle;
    private PendingIntent pendingIntent = null;
    private String brandId;
    private boolean debugMode;
    /**
     * Read from configuration on each initialize. When true, uploads, downloads and resends are
     * sent as intents to BackgroundActionsService; otherwise they run in-process through
     * fileTransfers.
     */
    private boolean serviceEnabled;
    private SdkSettings sdkSettings;
    /**
     * Lazily built consumer cache shared by every brand. loadStringResources and clearSessionData
     * reset it, so the next build picks up new titles and the account's current authentication
     * state.
     */
    private ConsumerCache fromConsumer;
    private Notification.Builder notificationBuilder = null;
    private Notification.Builder progressNotificationBuilder = null;
    private FileTransfers fileTransfers;
    private SubscriptionManager pendingActions;
    /**
     * Per-category caps read from configuration at init, one each for images, documents and voice
     * files, passed to removeOlderFiles.
     */
    private int maxImageFiles, maxDocumentFiles, maxVoiceFiles;
    private boolean dialogOpen;
    private AudioPlayer audioPlayer;
    /**
     * Preference key for the per-brand history-cleared flag. The brand id is passed as the
     * preference group, so each brand keeps its own flag.
     */
    private final String clearHistoryKey = "KEY_DID_CLEAR_HISTORY";
    /**
     * Chat settings whose campaign info refreshEngagement requires and whose context id the
     * engagement callback updates. initBrand replaces them only when given non-null settings.
     */
    private ChatSettings conversationViewParams;
    /**
     * Kept so the next registerListener can unregister it before registering a fresh subscriber.
     */
    private EventBusSubscriber eventBusSubscriber;

    /**
     * The caller's completion callback is signaled only through the connection store's shutdown.
     * The session, conversation, dialog and conversation-repository teardown calls run right after
     * that shutdown call returns, not after it completes.
     */
    private void clearSessionState(ShutdownReason shutdownReason) {
        // The wrapper forwards completion unchanged to the caller's callback.
        ShutdownReason shutdownReason2 = new ShutdownReason() {
            @Override
            public void onComplete() {
                shutdownReason.onComplete();
            }
        };
        connectionManager.shutDown(shutdownReason2);
        sessionManager.shutDown();
        conversationManager.shutDown();
        dialogManager.disposeDialogs();
        consumerConversations.flushAllConversations();
    }

    /**
     * Re-uploads a stored file for an earlier message. Both paths receive the original event id,
     * message timestamp and file row id.
     */
    private void resendImageMessage(final DocumentType fileType, final String brandId, final String targetId, final String eventId, String message, long originalMessageTime, long fileRowId) {
        final Context context = AppContext.instance.getApplicationContext();
        if (!this.serviceEnabled) {
            Logger.instance.debug("Messaging", "reSendImageMessage: re-uploading photo without a service");
            // In-process path: on failure the session helper is told, through a TaskRunner task,
            // that the upload for this brand and event failed. Success is only logged.
            this.fileTransfers.resendFile(fileType, brandId, targetId, message, eventId, originalMessageTime, fileRowId, new FileTransfers.UploadCallback() {
                private void markUploadFailed(String brandId, String eventId) {
                    MessagingController.this.getServiceHelper().onUploadFailed(brandId, eventId);
                }

                @Override
                public void onUploaded() {
                    Logger.instance.debug("Messaging", "onDoneUpload!");
                }

                @Override
                public void onUploadFailed(Throwable th) {
                    TaskRunner.execute(() -> markUploadFailed(brandId, eventId));
                    Logger.instance.error("Messaging", "onFailedUpload! ", th);
                }
            });
            return;
        }
        Logger.instance.debug("Messaging", "reSendImageMessage: re-uploading photo using a service");
        // The service path uses action type code 3, distinct from the codes 1 and 2 that
        // startUploadPhoto and startDownloadPhoto use. The file type travels as its enum ordinal,
        // so the service must decode it against the same DocumentType order.
        Intent intent = new Intent(context, BackgroundActionsService.class);
        intent.putExtra("extra_action_type", 3);
        intent.putExtra("extra_file_type", fileType.ordinal());
        intent.putExtra("service_extra_brand_id", brandId);
        intent.putExtra("service_extra_target_id", targetId);
        intent.putExtra("service_extra_message", message);
        intent.putExtra("service_extra_event_id", eventId);
        intent.putExtra("extra_original_message_time", originalMessageTime);
        intent.putExtra("service_extra_file_row_id", fileRowId);
        context.startService(intent);
    }

    /**
     * Requests a fresh engagement with the ids and entry points of the last stored engagement
     * state. When no state is stored, it sends an empty id list and no entry points.
     */
    private void fetchNewEngagement() {
        ArrayList<String> arrayList;
        JSONArray jSONArray;
        EngagementManager engagementManager = EngagementManager.instance;
        EngagementState engagementState = engagementManager.getStorage().getLastState();
        if (engagementState != null) {
            arrayList = engagementState.getIds();
            jSONArray = engagementState.getEntryPoints();
        } else {
            arrayList = new ArrayList<>();
            jSONArray = null;
        }
        engagementManager.fetchEngagement(AppContext.instance.getApplicationContext(), arrayList, new MonitoringParams(null, jSONArray, null), null, new EngagementCallback() {
            @Override
            public void onSuccess(EngagementResponse engagementResponse) {
                Logger appLog = Logger.instance;
                appLog.debug("Messaging", "new Engagement received" + appLog.mask(engagementResponse));
                // Only the first engagement's context id is used: it is copied into the current
                // settings' campaign info and stored back. Any exception on the way, including one
                // from missing settings, is logged as a warning and the context id is dropped.
                ChatSettings settings = MessagingController.this.getConversationViewParams();
                List<EngagementDetails> detailsList = engagementResponse.getEngagementDetails();
                if (detailsList != null && !detailsList.isEmpty()) {
                    EngagementDetails engagementDetails = (EngagementDetails) detailsList.get(0);
                    try {
                        CampaignInfo campaignInfo = settings.getCampaignInfo();
                        if (campaignInfo != null) {
                            campaignInfo.setContextId(engagementDetails.getContextId());
                            settings.setCampaignInfo(campaignInfo);
                        }
                    } catch (Exception e) {
                        Logger appLog2 = Logger.instance;
                        appLog2.warn("Messaging", String.valueOf(e));
                    }
                }
            }

            @Override
            public void onError(MonitoringErrorType monitoringErrorType, Throwable th) {
                // Errors are passed to onFailure, which logs only when an exception is present.
                onFailure(monitoringErrorType, (Exception) th);
            }

            @Override
            public void onFailure(MonitoringErrorType monitoringErrorType, Exception exc) {
                if (exc != null) {
                    Logger appLog = Logger.instance;
                    appLog.warn("Messaging", "getNewEngagement: onError " + monitoringErrorType + " " + exc.getMessage());
                }
            }
        }, true);
    }

    /**
     * Returns null when the action may proceed. NO_NETWORK means the brand's socket is not
     * connected and the session helper is not available. NOT_ACTIVE means a connection exists but
     * the target has no open conversation. Example: socket down, helper available and conversation
     * open gives null.
     */
    private ActionResult validateConnection(String targetId, String brandId) {
        if (connectionManager.isConnected(brandId) || getServiceHelper().isAvailable()) {
            if (consumerConversations.isConversationOpen(targetId)) {
                return null;
            }
            Logger.instance.debug("Messaging", "There's no active dialog");
            return ActionResult.NOT_ACTIVE;
        }
        Logger.instance.debug("Messaging", "Socket is not open");
        return ActionResult.NO_NETWORK;
    }

    /**
     * Null means the dialog is open and is not a post-survey dialog. A null or non-open dialog
     * gives NOT_ACTIVE, and an open post-survey dialog gives POST_SURVEY_IN_PROGRESS.
     */
    private ActionResult checkDialogState(Dialog activeDialog) {
        if (activeDialog == null || !activeDialog.isOpen()) {
            return ActionResult.NOT_ACTIVE;
        }
        if (activeDialog.getDialogType() == DialogType.POST_SURVEY) {
            return ActionResult.POST_SURVEY_IN_PROGRESS;
        }
        return null;
    }

    /**
     * The stored text of a form message is JSON holding the invitation id. A missing key makes
     * getString throw, which lands in the JSONException branch. An empty id is logged separately.
     * In both cases nothing is sent.
     */
    private void resendSecureForm(String eventId, String messageJson) {
        try {
            JSONObject jSONObject = new JSONObject(messageJson);
            String string = jSONObject.getString("invitationId");
            if (TextUtils.isEmpty(string)) {
                Logger.instance.logError("Messaging", ErrorCode.ERR_00000071, "invitationID was null while re-sending Secure Form.");
                return;
            }
            submitForm(string, eventId);
        } catch (JSONException e) {
            Logger.instance.logException("Messaging", ErrorCode.ERR_00000070, "Failed to parse message JSON while re-sending Secure Form.", e);
        }
    }

    /**
     * Submits a form by invitation id. eventId is non-null when resending from a stored message
     * and null when called from resendForm, and it decides which command is used.
     */
    private void submitForm(String invitationId, String eventId) {
        final Invitation invitation = conversationManager.invitationStore.getInvitation(invitationId);
        if (invitation == null) {
            Logger appLog = Logger.instance;
            appLog.logError("Messaging", ErrorCode.ERR_0000006F, "Failed to re-send form ID " + invitationId + " : form not found in FormsManager.");
            return;
        }
        try {
            // Builds the payload that both the sent content and the display content start from.
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("submissionId", invitation.getSubmissionId());
            jSONObject.put("invitationId", invitation.getInvitationId());
            conversationManager.invitationStore.updateSubmission(invitation.getInvitationId(), invitation.getSubmissionId());
            Dialog formDialog = dialogManager.find(invitation.getDialogId());
            // The consumer cache is looked up through the brand of the form's own dialog. A
            // missing dialog or account marks the invitation ERROR and moves the form message to
            // the error state instead of sending.
            ConsumerCache formConsumer = formDialog == null ? null : getOrCreateConsumer(formDialog.getBrandId());
            ConsumerInfo consumerMessage = formConsumer == null ? null : formConsumer.create(jSONObject.toString(), false);
            if (consumerMessage == null) {
                invitation.setStatus(Invitation.Status.ERROR);
                sendPciUpdateMessage(invitation.getInvitationId(), invitation.getDialogId(), ConsumerType.AGENT_FORM, MessageState.ERROR);
                return;
            }
            // The content string is taken before formTitle is added, so only the display content
            // carries the title. Swapping these steps would also send the title.
            consumerMessage.setContent(jSONObject.toString());
            jSONObject.put("formTitle", invitation.getFormTitle());
            consumerMessage.setDisplayContent(jSONObject.toString());
            // A non-empty event id selects FormSendWithTokenCommand; otherwise FormSendFileCommand
            // is used.
            if (!TextUtils.isEmpty(eventId)) {
                new FormSendWithTokenCommand(invitation, eventId, consumerMessage, this).execute();
            } else {
                new FormSendFileCommand(invitation, consumerMessage, this).execute();
            }
            // The form message is marked SUBMITTED right after the command starts, not when the
            // command completes.
            sendPciUpdateMessage(invitation.getInvitationId(), invitation.getDialogId(), ConsumerType.AGENT_FORM, MessageState.SUBMITTED);
        } catch (JSONException e) {
            Logger.instance.logException("Messaging", ErrorCode.ERR_00000072, "JSONException while constructing JSON Object.", e);
        }
    }

    /**
     * Runs on every connect, reconnect and foreground move. Null settings leave the stored
     * conversationViewParams unchanged.
     */
    private void initBrand(String brandId, AuthenticationParams lpAuthenticationParams, ChatSettings conversationViewParams) {
        Logger.instance.debug("Messaging", "Init brand " + brandId);
        this.brandManager.addBrand(brandId);
        this.brandManager.setAuthParams(brandId, lpAuthenticationParams);
        if (conversationViewParams != null) {
            setConversationViewParams(conversationViewParams);
        }
        this.connectionManager.initBrand(brandId);
        if (this.welcomeReceiver == null) {
            // The welcome request (WelcomeMessageManager.scheduleRequest) is answered by showing
            // the brand's welcome message.
            this.welcomeReceiver = WelcomeMessageReceiver.createReceiver(action -> onWelcomeResponse(brandId, action));
            WelcomeMessageReceiver.registerReceiver(this.welcomeReceiver, getContext(), brandId);
        }
    }

    /**
     * The action must equal the response action suffixed with this brand id, and the manager must
     * still exist. After clearSessionData nulls the manager, responses are ignored. Example: brand
     * "b1" accepts only WM_RESPONSE_ACTION + "b1". The message is shown with the READ state.
     */
    private void onWelcomeResponse(String brandId, String action) {
        if (action.equals(WelcomeMessageReceiver.WM_RESPONSE_ACTION + brandId) && this.welcomeMessageManager != null) {
            new ConversationUtils(this).showWelcomeMessage(brandId, this.welcomeMessageManager.getWelcomeMessage(brandId), MessageState.READ);
        }
    }

    /**
     * Builds a fresh set of components on each call, so state held by those of an earlier
     * initialization is dropped with them. accountsController is assigned the same BrandManager
     * object, not a copy.
     */
    private void initComponents(Context context) {
        this.connectionManager = new ConversationStore(this);
        this.brandManager = new BrandManager(this.sdkSettings);
        this.accountsController = this.brandManager;
        this.conversationManager = new ConversationManager(this);
        this.consumerConversations = new ConversationRepository(this);
        this.dialogManager = new DialogManager(this);
        this.messageStore = new MessageStore();
        this.fileStore = new FileStore();
        this.sessionManager = new SessionManager(this);
        // Configuration flags and file caps are read only here, so later configuration changes
        // take effect on the next initialize.
        this.serviceEnabled = ConfigReader.getBoolean(BoolRes.useBackgroundService);
        this.fileTransfers = new FileTransfers(this, context);
        this.debugMode = ConfigReader.getBoolean(BoolRes.debugMode);
        this.pendingActions = new SubscriptionManager();
        this.maxImageFiles = ConfigReader.getInt(IntegerRes.maxImageFiles);
        this.maxDocumentFiles = ConfigReader.getInt(IntegerRes.maxDocumentFiles);
        this.maxVoiceFiles = ConfigReader.getInt(IntegerRes.maxVoiceFiles);
        this.audioPlayer = new AudioPlayer();
        this.welcomeMessageManager = WelcomeMessageManager.create(this);
        SessionCallbacks sessionCallbacks = new SessionCallbacks(this);
        // The session helper takes the conversation manager, so it has to be built after it.
        this.serviceHelper = new ConversationSession(sessionCallbacks, this.conversationManager);
    }

    /**
     * Order matters. The earlier SDK version is read from preferences, settings are created, the
     * old connection store is shut down and components are rebuilt. Encryption cleanup then uses
     * the earlier version, and only after that does the connection store start and the event bus
     * subscriber attach.
     */
    private void initialize(Context context, InitConfig initConfig) throws PackageManager.NameNotFoundException {
        Logger.instance.debug("Messaging", "Initializing...");
        // Without a config, the brand id of the earlier initialization is kept.
        if (initConfig != null) {
            this.brandId = initConfig.getBrandId();
        }
        // Returns the stored version, falling back to the configured version when none is stored.
        // cleanupEncryption is given this value rather than the new version.
        String version = PreferenceManager.getInstance().getString("SDK_VERSION_PREFERENCE_KEY", "appLevelPreferences", initConfig != null ? initConfig.getSdkVersion() : null);
        createSdkSettings(initConfig);
        // A store of an earlier initialization gives up its socket before the new one is made.
        if (this.connectionManager != null) {
            this.connectionManager.shutDown(null);
        }
        initComponents(context);
        // Must follow initComponents, because cleanup clears entries in the newly built
        // messageStore.
        cleanupEncryption(version, initConfig != null ? initConfig.getBrandId() : null);
        this.connectionManager.init();
        registerListener();
    }

    /**
     * A config always produces new settings. Without one, existing settings are kept, and defaults
     * are made only when none exist yet.
     */
    private void createSdkSettings(InitConfig initConfig) throws PackageManager.NameNotFoundException {
        if (initConfig != null) {
            this.sdkSettings = new SdkSettings(initConfig.getAccountId(), initConfig.getSdkVersion());
        } else if (this.sdkSettings == null) {
            this.sdkSettings = new SdkSettings();
        }
    }

    private void registerListener() {
        // The subscriber of an earlier initialization is replaced, so bus events reach one only.
        if (this.eventBusSubscriber != null) {
            EventBus.getInstance().unregister(this.eventBusSubscriber);
        }
        this.eventBusSubscriber = new EventBusSubscriber(this);
        EventBus.getInstance().register(this.eventBusSubscriber);
    }

    /**
     * Last step of the clearAllConversationData chain; the row count is not used.
     */
    private void onConversationsDeleted(Integer rowsDeleted) {
        this.consumerConversations.clearAllConversations();
    }

    /**
     * Middle step: clears dialogs in memory, then deletes the brand's conversations and passes the
     * result on.
     */
    private void onDialogsDeleted(String brandId, Integer rowsDeleted) {
        this.dialogManager.clearAll();
        this.consumerConversations.removeAllConversationsDeferred(brandId).onResult(result -> onConversationsDeleted((Integer) result)).execute();
    }

    /**
     * First step after clearAllConversationData deletes messages. The message cache is cleared and
     * the brand's dialogs are deleted. onDialogsDeleted then clears dialogs in memory and deletes
     * conversations, and onConversationsDeleted clears those in memory. Each step starts only from
     * the previous deletion's result.
     */
    private void onMessagesDeleted(String brandId, Integer rowsDeleted) {
        this.conversationManager.clearCache();
        this.dialogManager.deleteByTarget(brandId).onResult(result -> onDialogsDeleted(brandId, (Integer) result)).execute();
    }

    /**
     * Logging callbacks for clearHistory. Its three deletions are started independently rather
     * than chained like those of clearAllConversationData.
     */
    private static void logRemovedMessages(Integer rowsDeleted) {
        Logger.instance.debug("Messaging", "clearHistory: Removed " + rowsDeleted + " messages");
    }

    private static void logRemovedDialogs(Integer rowsDeleted) {
        Logger.instance.debug("Messaging", "clearHistory: Removed " + rowsDeleted + " dialogs");
    }

    private static void logRemovedConversations(Integer rowsDeleted) {
        Logger.instance.debug("Messaging", "clearHistory: Removed " + rowsDeleted + " conversations");
    }

    /**
     * Runs as the result callback of the message lookup in resendMessage, and fetches the dialog
     * by blocking on its query task. A null message does nothing.
     */
    private void handleResend(String dialogId, ConsumerType consumerType, String eventId, long fileRowId, ChatMessage message) {
        Dialog dialog = (Dialog) this.dialogManager.queryDialogByIdTask(dialogId).get();
        if (message != null) {
            String text = message.getText();
            switch (consumerType) {
                case CONSUMER_IMAGE_MASKED:
                case CONSUMER_IMAGE:
                case CONSUMER_DOCUMENT:
                    // Image and document types need a file extension derived from the stored MIME
                    // type. When the platform MIME map has none, the message is not resent and
                    // nothing is logged.
                    String extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(message.getContentType());
                    if (extensionFromMimeType != null) {
                        resendImageMessage(DocumentType.fromExtension(extensionFromMimeType), dialog.getBrandId(), dialog.getTargetId(), eventId, text, message.getTimestamp(), fileRowId);
                        return;
                    }
                    return;
                // Voice messages skip the MIME lookup and always use the VOICE type.
                case CONSUMER_VOICE:
                    resendImageMessage(DocumentType.VOICE, dialog.getBrandId(), dialog.getTargetId(), eventId, text, message.getTimestamp(), fileRowId);
                    return;
                // URL messages are resent as plain text through SendAttachmentCommand, without the
                // preview fields that sendUrlMessage sends.
                case CONSUMER_URL:
                case CONSUMER_URL_MASKED:
                    new SendAttachmentCommand(this, eventId, dialog.getTargetId(), dialog.getBrandId(), getOrCreateConsumer(dialog.getBrandId()).create(text, true)).execute();
                    return;
                // Form messages are resubmitted using the invitation id read from the message
                // JSON.
                case CONSUMER_FORM:
                    resendSecureForm(eventId, text);
                    return;
                // Other types are resent as text, with the stored metadata when it parses as a
                // JSON array. If parsing fails, the error is logged and the message goes out
                // without metadata.
                default:
                    ConsumerInfo consumerMessage = getOrCreateConsumer(dialog.getBrandId()).create(text, true);
                    if (TextUtils.isEmpty(message.getMetadata())) {
                        new SendAttachmentCommand(this, eventId, dialog.getTargetId(), dialog.getBrandId(), consumerMessage).execute();
                    } else {
                        try {
                            new SendAttachmentCommand(this, eventId, dialog.getTargetId(), dialog.getBrandId(), consumerMessage, new MetadataList(new JSONArray(message.getMetadata()))).execute();
                        } catch (JSONException e2) {
                            Logger.instance.logException("Messaging", ErrorCode.ERR_0000006D, "Failed to parse JSON", e2);
                            new SendAttachmentCommand(this, eventId, dialog.getTargetId(), dialog.getBrandId(), consumerMessage).execute();
                        }
                    }
                    return;
            }
        }
    }

    /**
     * Clears the data store, the brand's message store entries and the brand's conversation data.
     * This happens only when both the brand id and the stored version are non-empty and
     * isVersionOlder reports true for the fixed version and the stored one.
     */
    private void cleanupEncryption(String actualLibVersion, String brandId) {
        if (TextUtils.isEmpty(brandId) || TextUtils.isEmpty(actualLibVersion) || !VersionUtils.isVersionOlder("5.18.0", actualLibVersion)) {
            return;
        }
        Logger.instance.debug("Messaging", "Encryption cleanup...");
        AppContext.instance.getDataStore().clear();
        this.messageStore.clearForBrand(brandId);
        ConversationCleanup.cleanup(brandId, null);
    }

    /**
     * Runs on a TaskRunner thread. A null message, as produced when the brand has no account, or
     * empty text fails the optional callback with IllegalArgumentException and sends nothing.
     */
    private void sendTextMessage(ConsumerInfo consumerMessage, String targetId, String brandId, MetadataList metadataList, CommandResult resultCallback) {
        if (consumerMessage == null || TextUtils.isEmpty(consumerMessage.getText())) {
            Logger.instance.info("Messaging", "cannot send empty message");
            if (resultCallback != null) {
                resultCallback.onFailure(new IllegalArgumentException("cannot send empty message"));
                return;
            }
            return;
        }
        SendMessageCommand sendMessageCommand = new SendMessageCommand(this, targetId, brandId, consumerMessage, metadataList);
        sendMessageCommand.setResult(resultCallback);
        sendMessageCommand.execute();
    }

    /**
     * Unlike sendTextMessage, no empty-text check is made. The URL and preview fields go to the
     * command as given.
     */
    private void executeSendMessageWithUrl(String targetId, String brandId, ConsumerInfo consumerMessage, String url, String title, String description, String imageUrl, String siteName, CommandResult resultCallback) {
        SendMessageWithURLCommand sendMessageWithURLCommand = new SendMessageWithURLCommand(this, targetId, brandId, consumerMessage, url, title, description, imageUrl, siteName);
        sendMessageWithURLCommand.setResult(resultCallback);
        sendMessageWithURLCommand.execute();
    }

    /**
     * Same as connectToBrand with manual close disabled.
     */
    public void connect(String brandId, AuthenticationParams lpAuthenticationParams, ChatSettings conversationViewParams) {
        connectToBrand(brandId, lpAuthenticationParams, conversationViewParams, false);
    }

    /**
     * Checks run in order: connection and open conversation for the target, then the state of the
     * default dialog. The first non-null result is returned and no command runs. Null means the
     * urgency change was started, not that it succeeded.
     */
    public ActionResult markAsUrgent(String targetId, String brandId) {
        ActionResult validateConnection = validateConnection(targetId, brandId);
        if (validateConnection != null) {
            return validateConnection;
        }
        ActionResult checkDialogState = checkDialogState(dialogManager.getDefault());
        if (checkDialogState != null) {
            return checkDialogState;
        }
        new ChangeConversationTTRCommand(this.consumerConversations, targetId, this.brandManager.getAccountId(brandId), TtrType.URGENT).execute();
        return null;
    }

    /**
     * initBrand runs before the connect call, so the connection store already knows the brand and
     * its authentication parameters.
     */
    public void connectToBrand(String brandId, AuthenticationParams lpAuthenticationParams, ChatSettings conversationViewParams, boolean isManualCloseEnabled) {
        initBrand(brandId, lpAuthenticationParams, conversationViewParams);
        Logger.instance.debug("Messaging", "Connecting to brand " + brandId);
        this.connectionManager.connect(brandId, isManualCloseEnabled);
    }

    /**
     * The reconnecting flag is set after the first initBrand, so the brand exists to hold it.
     * connectToBrand then repeats initBrand with the same arguments before connecting.
     */
    public void reconnect(String brandId, AuthenticationParams lpAuthenticationParams, ChatSettings conversationViewParams, boolean isManualCloseEnabled) {
        initBrand(brandId, lpAuthenticationParams, conversationViewParams);
        this.brandManager.getBrand(brandId).setReconnecting(true);
        connectToBrand(brandId, lpAuthenticationParams, conversationViewParams, isManualCloseEnabled);
    }

    /**
     * Stops audio playback through the app container's controller and clears acknowledgement
     * state. The conversation manager's acknowledgements are cleared only when the brand is not in
     * the foreground. A failure while clearing is logged and does not stop the connection store
     * from moving to the background.
     */
    public void moveToBackground(String brandId, long backgroundDuration) {
        AppContainer.getInstance().getMessagingController().getAudioPlayer().stop();
        try {
            AcknowledgementTracker.instance.clear();
            ProactiveMessageStore.instance.clearAcknowledged(brandId);
            if (!this.brandManager.isForeground(brandId)) {
                this.conversationManager.getAcknowledgements().clear();
            }
        } catch (Exception e) {
            Logger appLog = Logger.instance;
            ErrorCode errorCode = ErrorCode.ERR_0000006C;
            appLog.logException("Messaging", errorCode, "moveToBackground: Failed to clear acknowledged conversations", e);
        }
        this.connectionManager.moveToBackground(brandId, backgroundDuration);
    }

    /**
     * Acts only when the proactive store asks for other messages to be cleared. The ids it returns
     * for the given set are marked pending deletion, a delete command is sent, and the flag is
     * reset right after the command starts, whatever its outcome. A second call before the flag is
     * set again does nothing.
     */
    public void deleteOtherPendingProactiveMessages(String brandId, Set<String> proMessageIdsProactiveToDelete) {
        ProactiveMessageStore proactiveMessageStore = ProactiveMessageStore.instance;
        if (!proactiveMessageStore.shouldClearOthers()) {
            Logger.instance.debug("Messaging", "no demand to clear others prmsg");
            return;
        }
        Set<String> otherIds = proactiveMessageStore.getOtherIds(proMessageIdsProactiveToDelete);
        if (otherIds == null || otherIds.isEmpty()) {
            Logger.instance.debug("Messaging", "deleteOtherPendingProactiveMessages - no ids to delete");
            return;
        }
        Logger.instance.debug("Messaging", "deleteOtherPendingProactiveMessages: " + String.join(",", otherIds));
        // The marked set is a new HashSet, so the store and the command receive separate set
        // objects.
        proactiveMessageStore.markPendingDeletion(brandId, new HashSet<>(otherIds));
        new DeletePendingProactiveMessagesCommand(this, brandId, otherIds, new ChatCallback() {
            @Override
            public void onError(Throwable th) {
                handleError((Exception) th);
            }

            public void handleError(Exception exc) {
                Logger.instance.debug("Messaging", "DeletePendingProactiveMessagesCommand onError delete: " + exc.getMessage());
            }

            @Override
            public void onSuccess(Object obj) {
                handleSuccess((Boolean) obj);
            }

            public void handleSuccess(Boolean bool) {
                Logger.instance.debug("Messaging", "DeletePendingProactiveMessagesCommand onSuccess delete: " + bool);
            }
        }).execute();
        proactiveMessageStore.setShouldClearOthers(false);
    }

    /**
     * Re-registers the brand with the given authentication parameters and settings before the
     * connection store brings it to the foreground.
     */
    public void moveToForeground(String brandId, AuthenticationParams lpAuthenticationParams, ChatSettings conversationViewParams) {
        Logger.instance.debug("Messaging", "moveToForeground: brandId = " + brandId);
        initBrand(brandId, lpAuthenticationParams, conversationViewParams);
        this.connectionManager.moveToForeground(brandId);
    }

    /**
     * Deletes exactly the given ids, with no flag check and no pending mark. A null or empty set
     * only logs, and the command's outcome is only logged.
     */
    public void deletePendingProactiveMessages(String brandId, Set<String> proMessageIdsToDelete) {
        if (proMessageIdsToDelete == null || proMessageIdsToDelete.isEmpty()) {
            Logger.instance.debug("Messaging", "deletePendingProactiveMessages - no ids to delete");
            return;
        }
        Logger.instance.debug("Messaging", "deletePendingProactiveMessages: " + String.join(",", proMessageIdsToDelete));
        new DeletePendingProactiveMessagesCommand(this, brandId, proMessageIdsToDelete, new ChatCallback() {
            @Override
            public void onError(Throwable th) {
                handleError((Exception) th);
            }

            public void handleError(Exception exc) {
                Logger.instance.debug("Messaging", "DeletePendingProactiveMessagesCommand onError delete: " + exc.getMessage());
            }

            @Override
            public void onSuccess(Object obj) {
                handleSuccess((Boolean) obj);
            }

            public void handleSuccess(Boolean bool) {
                Logger.instance.debug("Messaging", "DeletePendingProactiveMessagesCommand onSuccess delete: " + bool);
            }
        }).execute();
    }

    /**
     * Nothing is dispatched without an application context. Otherwise info is dispatched when
     * configuration enables syncing or the change was local. A null conversation dispatches null
     * info.
     */
    public void syncConversationInfo(Conversation conversation, boolean locallyChanged) {
        if (AppContext.instance.getApplicationContext() == null) {
            return;
        }
        if (ConfigReader.getBoolean(BoolRes.syncConversationInfo) || locallyChanged) {
            ConversationInfo conversationInfo = null;
            if (conversation != null) {
                conversationInfo = new ConversationInfo();
                conversationInfo.conversationId = conversation.getConversationId();
                conversationInfo.state = conversation.getState();
                conversationInfo.brandId = conversation.getBrandId();
                conversationInfo.startTimestamp = conversation.getStartTimestamp();
                conversationInfo.endTimestamp = conversation.getEndTimestamp();
                conversationInfo.closeReason = conversation.getCloseReason();
            }
            this.eventDispatcher.dispatchConversationInfo(conversationInfo);
        }
    }

    /**
     * The service path uses action type code 2. The in-process path posts its failure Toast
     * through the main handler, so the Toast is created on the main thread.
     */
    public void startDownloadPhoto(DocumentType fileType, String brandId, String targetId, String fileUri, long messageRowId, long fileRowId, String conversationId) {
        Context context = AppContext.instance.getApplicationContext();
        if (this.serviceEnabled) {
            Logger.instance.debug("Messaging", "startDownloadPhoto: downloading file using a service");
            Intent intent = new Intent(context, BackgroundActionsService.class);
            intent.putExtra("extra_action_type", 2);
            intent.putExtra("extra_file_type", fileType.ordinal());
            intent.putExtra("service_extra_brand_id", brandId);
            intent.putExtra("service_extra_target_id", targetId);
            intent.putExtra("service_extra_file_uri", fileUri);
            intent.putExtra("service_extra_file_row_id", fileRowId);
            intent.putExtra("service_extra_message_row_id", messageRowId);
            intent.putExtra("extra_conversation_id", conversationId);
            context.startService(intent);
            return;
        }
        this.fileTransfers.downloadFile(fileType, brandId, targetId, fileUri, messageRowId, fileRowId, conversationId, new FileTransfers.DownloadCallback() {

            private void showToast() {
                Toast.makeText(AppContext.instance.getApplicationContext(), StringRes.downloadFailed, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onDownloaded() {
                Logger.instance.debug("Messaging", "onDoneDownload!");
            }

            @Override
            public void onDownloadFailed(Throwable th) {
                Logger.instance.error("Messaging", "onFailedDownload! ", th);
                AppContext.instance.getMainHandler().post(() -> showToast());
            }
        });
    }

    /**
     * Notifies the consumer manager, or logs a warning when none is set.
     */
    public void onConversationDestroyed(String brandId) {
        ConsumerManager consumerManager = AppContext.instance.getConsumerManager();
        if (consumerManager != null) {
            consumerManager.onConversationDestroyed();
        } else {
            Logger.instance.warn("Messaging", "onConversationDestroyed: Consumer manager is not initialized");
        }
    }

    /**
     * Requests an upload token for a form in the active dialog. With no active dialog, or when the
     * request fails, the form gets status ERROR and delivery status ERROR. On success the token is
     * stored before the invitation is looked up, and the form URL, invitation id and title are
     * broadcast.
     */
    public void requestUploadToken(String targetId, String brandId, final String invitationId) {
        Dialog activeDialog = this.dialogManager.getDefault();
        if (activeDialog == null) {
            Logger appLog = Logger.instance;
            ErrorCode errorCode = ErrorCode.ERR_0000006E;
            appLog.logError("Messaging", errorCode, "Failed to generate upload token, there's no active dialog!");
            AppContainer.getInstance().getMessagingController().conversationManager.updateFormStatus(invitationId, Invitation.Status.ERROR, DeliveryStatus.ERROR);
            return;
        }
        new GenUploadTokenCommand(this.brandManager.getAccountId(brandId), targetId, activeDialog.getDialogId(), invitationId, new ChatCallback() {
            @Override
            public void onError(Throwable e) {
                Logger.instance.warnWithCause("Messaging", "an error during generating OTK", e);
                AppContainer.getInstance().getMessagingController().conversationManager.updateFormStatus(invitationId, Invitation.Status.ERROR, DeliveryStatus.ERROR);
            }

            @Override
            public void onSuccess(Object obj) {
                InvitationStore invitationStore = MessagingController.this.conversationManager.invitationStore;
                UploadTokenResponse.Body.Token uploadToken = (UploadTokenResponse.Body.Token) obj;
                invitationStore.updateToken(invitationId, uploadToken.token, uploadToken.tokenData);
                Invitation foundInvitation = MessagingController.this.conversationManager.invitationStore.getInvitation(invitationId);
                // The token has already been saved when the invitation turns out to be missing;
                // only a log line follows.
                if (foundInvitation == null) {
                    Logger.instance.debug("Messaging", "no form was found ");
                    return;
                }
                String url = foundInvitation.getUrl();
                Logger.instance.debug("Messaging", "url = " + url);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("invitation_id", invitationId);
                bundle.putString("form_title", foundInvitation.getFormTitle());
                Logger appLog2 = Logger.instance;
                appLog2.debug("Messaging", "Sending PCI update invitationId = " + appLog2.mask(invitationId) + " form title : " + appLog2.mask(foundInvitation.getFormTitle()));
                BroadcastSender.send("BROADCAST_UPDATE_FORM_URL", bundle);
            }
        }).execute();
    }

    public void closeConnection(String brandId) {
        this.connectionManager.closeConnection(brandId);
    }

    public String getBrandId() {
        return this.brandId;
    }

    public Context getContext() {
        return AppContext.instance.getApplicationContext();
    }

    /**
     * Passes null settings, so the stored view params are kept, and manual close is disabled.
     */
    public void reconnectWithNewKey(String brandId, AuthenticationParams lpAuthenticationParams) {
        Logger.instance.debug("Messaging", "reconnect: set a new authentication key for brand with lpAuthenticationParams of type " + lpAuthenticationParams.getAuthType());
        connectToBrand(brandId, lpAuthenticationParams, null, false);
    }

    public AudioPlayer getAudioPlayer() {
        return this.audioPlayer;
    }

    /**
     * Per-brand flag that defaults to false when it was never set.
     */
    public boolean isHistoryCleared(String brandId) {
        return PreferenceManager.getInstance().getBoolean(this.clearHistoryKey, brandId, false);
    }

    /**
     * An engagement is fetched only when settings with campaign info exist, because its result is
     * written into that campaign info.
     */
    public void refreshEngagement() {
        ChatSettings settings = this.conversationViewParams;
        if (settings != null && settings.getCampaignInfo() != null) {
            fetchNewEngagement();
        }
    }

    public void resetHistoryCleared(String brandId) {
        PreferenceManager.getInstance().remove(this.clearHistoryKey, brandId);
    }

    public ChatSettings getConversationViewParams() {
        return this.conversationViewParams;
    }

    /**
     * Trims each category's stored files for the brand to that category's configured cap.
     * FileTransfers is called directly even when the background service is enabled.
     */
    public void removeOlderFiles(String brandId) {
        Logger.instance.debug("Messaging", "removeMultipleOlderFiles without service");
        this.fileTransfers.removeOlderFiles(brandId, this.maxImageFiles, FileTypes.images());
        this.fileTransfers.removeOlderFiles(brandId, this.maxDocumentFiles, FileTypes.documents());
        this.fileTransfers.removeOlderFiles(brandId, this.maxVoiceFiles, FileTypes.voice());
    }

    public NotificationSettings getAccountSettings() {
        return AppContext.instance.getNotificationSettings();
    }

    /**
     * Returns a string resource id giving why a resend was refused, or -1 when it was started or
     * skipped. A closed or unknown dialog refuses unless its id is "TEMP_DIALOG". Masked types
     * refuse unless isReturnFragment is set. Example: a masked image in an open dialog with
     * isReturnFragment false returns resendMaskedMessage.
     */
    public int resendMessage(final String eventId, final String dialogId, long fileRowId, ConsumerType consumerType, boolean isReturnFragment) {
        if (isDialogClosed(dialogId) && !"TEMP_DIALOG".equals(dialogId)) {
            Logger.instance.info("Messaging", "Resend message- conversation does not exists or closed.");
            return StringRes.resendConversationClosed;
        }
        if (!ConsumerType.isMasked(consumerType) || isReturnFragment) {
            // The lookup runs when there is no helper, the helper is disabled or connected, or
            // isReturnFragment is set. An enabled but disconnected helper skips the resend and
            // still returns -1.
            if (serviceHelper == null || !serviceHelper.isEnabled() || serviceHelper.isConnected() || isReturnFragment) {
                conversationManager.getMessageByEventId(eventId).onResult(result -> handleResend(dialogId, consumerType, eventId, fileRowId, (ChatMessage) result)).execute();
                return -1;
            }
            return -1;
        }
        Logger.instance.info("Messaging", "Resend message- message is masked, resend is not available.");
        return StringRes.resendMaskedMessage;
    }

    public FileTransfers getFileTransfers() {
        return this.fileTransfers;
    }

    /**
     * Passes -1 as the file row id.
     */
    public int resendMessageDefault(String eventId, String dialogId, ConsumerType consumerType, boolean isReturnFragment) {
        return resendMessage(eventId, dialogId, -1, consumerType, isReturnFragment);
    }

    public Notification.Builder getProgressNotificationBuilder() {
        return this.progressNotificationBuilder;
    }

    public void openConversationUi() {
        AppContext.instance.showConversation();
    }

    public Notification.Builder getNotificationBuilder() {
        return this.notificationBuilder;
    }

    /**
     * Tells receivers of the agent typing broadcast that the agent is not typing. Both
     * dialog-close paths send it after a successful close.
     */
    public void sendNonTypingBroadcast() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_typing", false);
        BroadcastSender.send("agent_typing", bundle);
        Logger.instance.debug("Messaging", "Sent broadcast non-typing after closing dialog successfully");
    }

    public PendingIntent getPendingIntent() {
        return this.pendingIntent;
    }

    /**
     * The account id is resolved from the brand; the other values are passed through.
     */
    public void sendInteractionEvent(String brandId, String event, int trackingType, int interactionTypePlayOrPause) {
        new InteractionEventCommand(this.brandManager.getAccountId(brandId), event, trackingType, interactionTypePlayOrPause).execute();
    }

    /**
     * Reads straight from FileTransfers, without going through the background service.
     */
    public String getInProgressUploadIds() {
        Logger.instance.debug("Messaging", "getInProgressUploadMessageRowIdsString: direct call (no service)");
        return this.fileTransfers.getInProgressUploadIds();
    }

    /**
     * Uses the brand's account id; the limit, the since status and the metadata are passed through
     * unchanged.
     */
    public void loadConversationHistory(String brandId, String dialogId, String eventId, int limit, DeliveryStatus since, MetadataList metadataList) {
        new DeliveryStatusUpdateCommand(this.brandManager.getAccountId(brandId), brandId, dialogId, eventId, limit, since, metadataList).execute();
    }

    /**
     * Without an account for the brand, falls back to a ConsumerInfo that uses the text for both
     * text fields, false and null.
     */
    public ConsumerInfo createConsumerMessage(String brandId, String text) {
        ConsumerCache fromConsumer = getOrCreateConsumer(brandId);
        return fromConsumer == null ? new ConsumerInfo(text, text, false, null) : fromConsumer.create(text, true);
    }

    /**
     * The service path uses action type code 1 and carries the caption and camera flag. The
     * in-process path shows a failure Toast on the main thread, as downloads do.
     */
    public void startUploadPhoto(DocumentType fileType, String brandId, String targetId, String imageUri, String imageCaption, boolean isFromCamera) {
        Context context = AppContext.instance.getApplicationContext();
        if (this.serviceEnabled) {
            Logger.instance.debug("Messaging", "startUploadPhoto: uploading photo using a service");
            Intent intent = new Intent(context, BackgroundActionsService.class);
            intent.putExtra("extra_action_type", 1);
            intent.putExtra("extra_file_type", fileType.ordinal());
            intent.putExtra("service_extra_brand_id", brandId);
            intent.putExtra("service_extra_target_id", targetId);
            intent.putExtra("service_extra_file_uri", imageUri);
            intent.putExtra("service_extra_file_caption", imageCaption);
            intent.putExtra("service_extra_image_from_camera", isFromCamera);
            context.startService(intent);
            return;
        }
        Logger.instance.debug("Messaging", "startUploadPhoto: uploading photo without a service");
        this.fileTransfers.uploadFile(fileType, brandId, targetId, imageUri, imageCaption, isFromCamera, new FileTransfers.UploadCallback() {
            private void showToast() {
                Toast.makeText(AppContext.instance.getApplicationContext(), StringRes.uploadFailed, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onUploaded() {
                Logger.instance.debug("Messaging", "onDoneUpload!");
            }

            @Override
            public void onUploadFailed(Throwable th) {
                Logger.instance.error("Messaging", "onFailedUpload! ", th);
                AppContext.instance.getMainHandler().post(() -> showToast());
            }
        });
    }

    /**
     * One cache is built on first use and then returned for every brand, so the authentication
     * state and titles captured at that point stay until it is reset. Without an account for the
     * brand, null is returned and the cache stays unbuilt, so the next call tries again.
     */
    ConsumerCache getOrCreateConsumer(String brandId) {
        if (this.fromConsumer == null) {
            Account account = this.brandManager.getAccount(brandId);
            if (account == null) {
                Logger.instance.info("Messaging", "Missing account for a consumer. SDK may not be initialized for brandId: " + brandId);
                return null;
            }
            boolean authenticated = account.isAuthenticated();
            this.fromConsumer = new ConsumerCache(authenticated, this.defaultSubtitle, this.defaultTitle);
        }
        return this.fromConsumer;
    }

    /**
     * Resubmits without an event id, which makes submitForm use FormSendFileCommand.
     */
    public void resendForm(String invitationId) {
        submitForm(invitationId, null);
    }

    public SubscriptionManager getPendingActions() {
        return this.pendingActions;
    }

    public ConversationSession getServiceHelper() {
        return this.serviceHelper;
    }

    /**
     * Sends without a result callback, so failures are only logged.
     */
    public void sendMessage(String targetId, String brandId, String text, MetadataList metadataList) {
        sendMessageWithCallback(targetId, brandId, text, metadataList, null);
    }

    public String getStoredValue(String brandId) {
        return this.messageStore.getConsumerId(brandId);
    }

    /**
     * The consumer message is built on the caller's thread; validation and sending run on
     * TaskRunner. A missing account therefore appears only as a callback failure there.
     */
    public void sendMessageWithCallback(final String targetId, String brandId, String text, MetadataList metadataList, CommandResult commandResult) {
        ConsumerCache consumerCache = getOrCreateConsumer(brandId);
        ConsumerInfo consumerMessage = consumerCache == null ? null : consumerCache.create(text, true);
        TaskRunner.execute(() -> sendTextMessage(consumerMessage, targetId, brandId, metadataList, commandResult));
    }

    /**
     * Adapts the caller's callback: success carries the command's result cast to Integer, and
     * errors are passed on as Exceptions.
     */
    public void loadBrandSettings(String accountId, String baseUrl, AuthenticationParams lpAuthenticationParams, final ChatCallback callback) {
        new ChatSettingsCommand(this, accountId, baseUrl, lpAuthenticationParams, new ChatCallback() {
            @Override
            public void onError(Throwable th) {
                handleError((Exception) th);
            }

            public void handleError(Exception exc) {
                callback.onError(exc);
            }

            @Override
            public void onSuccess(Object obj) {
                handleSuccess((Integer) obj);
            }

            public void handleSuccess(Integer num) {
                callback.onSuccess(num);
            }
        }).execute();
    }

    /**
     * Sends without a result callback.
     */
    public void sendUrlMessage(String targetId, String brandId, String text, String url, String title, String description, String imageUrl, String siteName) {
        sendUrlMessageWithCallback(targetId, brandId, text, url, title, description, imageUrl, siteName, null);
    }

    @Override
    public boolean isConnectionOpen(String brandId) {
        return this.connectionManager.isConnected(brandId);
    }

    public WelcomeMessageManager getWelcomeMessageManager() {
        return this.welcomeMessageManager;
    }

    /**
     * A missing account fails the callback at once, on the caller's thread, with
     * IllegalStateException. Otherwise the command runs on TaskRunner.
     */
    public void sendUrlMessageWithCallback(final String targetId, String brandId, String text, String url, String title, String description, String imageUrl, String siteName, CommandResult commandResult) {
        ConsumerCache consumerCache = getOrCreateConsumer(brandId);
        if (consumerCache == null) {
            if (commandResult != null) {
                commandResult.onFailure(new IllegalStateException("Missing account for a consumer"));
            }
            return;
        }
        ConsumerInfo consumerMessage = consumerCache.create(text, true);
        TaskRunner.execute(() -> executeSendMessageWithUrl(targetId, brandId, consumerMessage, url, title, description, imageUrl, siteName, commandResult));
    }

    /**
     * Checks only the connection and the open conversation, not dialog state, then starts the
     * upload on the path chosen by serviceEnabled. Null means the upload was started.
     */
    @Override
    public ActionResult sendFileMessage(String targetId, String brandId, FileSharingRequest fileSharingRequest) {
        ActionResult validateConnection = validateConnection(targetId, brandId);
        if (validateConnection != null) {
            return validateConnection;
        }
        startUploadPhoto(fileSharingRequest.getFileType(), brandId, targetId, fileSharingRequest.getFileUri(), fileSharingRequest.getCaption(), fileSharingRequest.isFromCamera());
        return null;
    }

    /**
     * Metadata is kept encrypted with encoding version 1 under a per-brand key. Null is returned
     * when nothing is stored.
     */
    public String getWelcomeMessageMetadata(String brandId) {
        String storedMetadata = PreferenceManager.getInstance().getString("KEY_WELCOME_MESSAGE_METADATA", brandId, null);
        if (storedMetadata != null) {
            return EncryptionUtil.decrypt(EncodingVersion.VERSION_1, storedMetadata);
        }
        return null;
    }

    public void onServiceStarted(String brandId) {
        Logger.instance.debug("Messaging", "serviceStarted: brandId = " + brandId);
        this.connectionManager.onServiceStarted(brandId);
    }

    /**
     * Wraps the caller's delegate, so this controller builds its components before the delegate's
     * own initialize runs.
     */
    public void initializeSdk(final Context context, final InitConfig initConfig, final InitDelegate delegate) {
        AppContext.instance.init(context, initConfig, new InitDelegate() {
            @Override
            public init.InitCallback getInitCallback() {
                return delegate.getInitCallback();
            }

            @Override
            public void initialize() throws PackageManager.NameNotFoundException {
                MessagingController.this.initialize(context, initConfig);
                delegate.initialize();
            }
        });
    }

    public void onServiceStopped(String brandId) {
        Logger.instance.debug("Messaging", "serviceStopped: brandId = " + brandId);
        this.connectionManager.onServiceStopped(brandId);
    }

    public void setupBrandContext(Context applicationContext, String brandId, String accountId) {
        AppContext.instance.initBrandContext(applicationContext, brandId, accountId);
    }

    public void setEventListener(MessagingListener eventListener) {
        this.eventDispatcher.setListener(eventListener);
    }

    public void setHistoryCleared(String brandId, boolean didClearHistory) {
        PreferenceManager.getInstance().putBoolean(this.clearHistoryKey, brandId, didClearHistory);
    }

    /**
     * Resets the cached consumer, so the next getOrCreateConsumer uses the new title and subtitle.
     */
    public void loadStringResources(Context context) {
        this.defaultSubtitle = context.getString(StringRes.defaultSubtitle);
        this.defaultTitle = context.getString(StringRes.defaultTitle);
        this.fromConsumer = null;
    }

    public void setConversationViewParams(ChatSettings conversationViewParams) {
        Logger.instance.debug("Messaging", "Setting conversation view params : " + conversationViewParams);
        this.conversationViewParams = conversationViewParams;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public void setDialogOpen(boolean isDialogOpen) {
        this.dialogOpen = isDialogOpen;
    }

    /**
     * Conversations are looked up by brand id. A missing repository, a missing conversation and a
     * CLOSE state all count as closed.
     */
    public boolean isConversationClosed(String brandId) {
        if (this.consumerConversations == null) {
            Logger.instance.info("Messaging", "amsConversations is null when checking conversation state. Return true by default.");
            return true;
        }
        Conversation conversation = this.consumerConversations.getConversation(brandId);
        return conversation == null || conversation.getState() == ConversationState.CLOSE;
    }

    /**
     * Null metadata is stored as null rather than encrypted.
     */
    public void saveWelcomeMessageMetadata(String welcomeMessageMetadata, String brandId) {
        String encrypted = welcomeMessageMetadata != null ? EncryptionUtil.encrypt(EncodingVersion.VERSION_1, welcomeMessageMetadata) : null;
        PreferenceManager.getInstance().putString("KEY_WELCOME_MESSAGE_METADATA", brandId, encrypted);
    }

    /**
     * True for an unknown dialog id as well as for a closed dialog; any other state counts as
     * open.
     */
    public boolean isDialogClosed(String dialogId) {
        Dialog dialog = dialogManager.find(dialogId);
        if (dialog != null && dialog.getState() != DialogState.CLOSE) {
            return false;
        }
        Logger.instance.debug("Messaging", "isDialogClosed - dialog (dialogId = " + dialogId + ") does not exists or closed. (dialog = " + (dialog == null ? "null" : dialog.getState()) + ")");
        return true;
    }

    /**
     * Application-wide preference, false when it was never set.
     */
    public boolean isThumbnailBlurEnabled() {
        return PreferenceManager.getInstance().getBoolean("site_settings_thumbnail_blur_enabled_preference_key", "appLevelPreferences", false);
    }

    public boolean isDebugMode() {
        return this.debugMode;
    }

    /**
     * deleteDialogs is passed through; InitCallback passes true.
     */
    public void fetchDialogs(String brandId, String accountId, LoadParams loadParams, AuthType authType, ChatCallback chatCallback, boolean deleteDialogs) {
        new FetchDialogsCommand(this, brandId, accountId, loadParams, authType, chatCallback, deleteDialogs).execute();
    }

    public boolean isInitialized() {
        return AppContext.instance.isInitialized();
    }

    /**
     * Uses the command's shorter constructor, without load params, auth type or callback.
     */
    public void refreshConversation(String brandId, String accountId) {
        new FetchDialogsCommand(this, brandId, accountId).execute();
    }

    public boolean isDialogOpen() {
        return this.dialogOpen;
    }

    /**
     * Updates the state of the single message linked to a form, found by the invitation's event
     * id. Does nothing when the invitation is unknown or its dialog is missing or closed.
     */
    public void sendPciUpdateMessage(String invitationId, String dialogId, ConsumerType consumerType, MessageState messageState) {
        Invitation invitation = this.conversationManager.invitationStore.getInvitation(invitationId);
        if (invitation == null) {
            Logger.instance.info("Messaging", "pci update message- form does not exists or closed.");
            return;
        }
        Dialog dialog = this.dialogManager.find(dialogId);
        if (dialog == null || dialog.getState() == DialogState.CLOSE) {
            Logger.instance.info("Messaging", "pci update message- dialog does not exists or closed.");
            return;
        }
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(invitation.getEventId());
        Logger.instance.info("Messaging", "pci update message- with eventID " + invitation.getEventId() + " to state: " + messageState);
        this.conversationManager.updateMessagesState(arrayList, messageState);
    }

    /**
     * True only when the default dialog exists, is open and is not a post-survey dialog.
     */
    public boolean hasActiveDialog() {
        return checkDialogState(this.dialogManager.getDefault()) == null;
    }

    /**
     * Tells the callback true when an open or pending conversation exists for the target, false
     * otherwise.
     */
    public void loadDialog(String targetId, final ChatCallback chatCallback) {
        this.consumerConversations.findOpenOrPendingDeferred(targetId).onResult(result -> {
            Conversation optional = (Conversation) result;
            chatCallback.onSuccess(optional != null);
        }).execute();
    }

    /**
     * Renews authentication only when the brand's conversation counts as closed and its stored
     * auth type is AUTH. Any other combination does nothing.
     */
    public void requestAuthentication(String brandId) {
        AuthenticationParams authParams = this.brandManager.getAuthenticationParams(brandId);
        if (isConversationClosed(brandId) && authParams != null && authParams.getAuthType() == AuthType.AUTH) {
            new ConversationUtils(this).renewAuthentication(brandId);
        }
    }

    /**
     * Clears the contents of every component, deletes the app's files directory and file cache,
     * and drops the welcome machinery and the consumer cache. The component objects themselves are
     * kept.
     */
    public void clearSessionData() {
        this.consumerConversations.clearAllConversations();
        this.dialogManager.clearAll();
        this.conversationManager.clearCache();
        this.messageStore.clear();
        this.brandManager.clear();
        this.connectionManager.clear();
        this.sdkSettings.clear();
        AppContext appContext = AppContext.instance;
        FileUtils.deleteDirectory(appContext.getApplicationContext().getFilesDir());
        // The welcome message manager is stopped and dropped only once. A repeated call skips it, and
        // getWelcomeMessageManager returns null until initComponents runs again.
        if (this.welcomeMessageManager != null) {
            this.welcomeMessageManager.clearStoredMessages();
            this.welcomeMessageManager.shutdown();
            this.welcomeMessageManager = null;
        }
        // The welcome receiver answers the brand it was registered for; the next init registers
        // its brand's own.
        if (this.welcomeReceiver != null) {
            getContext().unregisterReceiver(this.welcomeReceiver);
            this.welcomeReceiver = null;
        }
        this.fromConsumer = null;
        FileUtils.getCache(appContext.getApplicationContext()).clearAll();
        // The proactive messages known and clicked belong to the consumer who logs out.
        CommandContext.Companion.resetAll();
    }

    /**
     * Starts the chained deletion described at onMessagesDeleted: messages, then dialogs, then
     * conversations, each followed by clearing its in-memory copy.
     */
    public void clearAllConversationData(String brandId) {
        Logger.instance.debug("Messaging", "clearAllConversationData");
        conversationManager.deleteAllMessages(brandId).onResult(result -> onMessagesDeleted(brandId, (Integer) result)).execute();
    }

    /**
     * Refuses while the brand has an open conversation. Otherwise the cleared flag is set first,
     * then three independent tasks delete messages, closed dialogs and closed conversations. True
     * means the deletions were started.
     */
    public boolean clearHistory(String brandId) {
        if (this.consumerConversations.isConversationOpen(brandId)) {
            Logger.instance.warn("Messaging", "clearHistory: There is an open conversation. Cannot clear history");
            return false;
        }
        AppContainer.getInstance().getMessagingController().setHistoryCleared(brandId, true);
        this.conversationManager.clearHistory(brandId).onResult(result -> logRemovedMessages((Integer) result)).execute();
        this.dialogManager.deleteClosedByTarget(brandId).onResult(result -> logRemovedDialogs((Integer) result)).execute();
        this.consumerConversations.removeClosedConversationsDeferred(brandId).onResult(result -> logRemovedConversations((Integer) result)).execute();
        return true;
    }

    /**
     * The brand's account id is resolved and passed together with the accountId argument; the
     * command receives both.
     */
    public void sendSurvey(String brandId, String questions, String accountId, boolean isSurvey, ChatCallback chatCallback) {
        String accountIdForBrand = this.brandManager.getAccountId(brandId);
        new SendSurveyCommand(accountIdForBrand, questions, accountId, isSurvey, chatCallback).execute();
    }

    /**
     * Closes the default dialog through closeDialog, using that dialog's own brand id. Without a
     * default dialog it logs and returns NOT_ACTIVE.
     */
    public ActionResult closeActiveDialog() {
        Dialog activeDialog = this.dialogManager.getDefault();
        ActionResult closeActiveDialogResult;
        if (activeDialog == null) {
            Logger.instance.logError("Messaging", ErrorCode.ERR_00000073, "There's no active dialog. Aborting from closing dialog");
            closeActiveDialogResult = ActionResult.NOT_ACTIVE;
        } else {
            closeActiveDialogResult = closeDialog(activeDialog.getBrandId());
        }
        return closeActiveDialogResult;
    }

    /**
     * Signs the consumer out of a brand. The connection logs out, caches, dialogs and
     * conversations are shut down and cleared, typed text is removed, dialogs are fetched again
     * and the logout is reported. The given consumer id is saved last, after messageStore.clear
     * has removed earlier values.
     */
    public void resetAllData(String brandId, String accountId, String storedValue) {
        this.connectionManager.logout(brandId);
        this.conversationManager.shutDown();
        this.dialogManager.disposeDialogs();
        this.dialogManager.clearAll();
        this.consumerConversations.flushAllConversations();
        this.consumerConversations.clearAllConversations();
        this.messageStore.clear();
        ConversationCleanup.clear(brandId);
        PreferenceManager.getInstance().remove("KEY_TYPED_TEXT", brandId);
        // The dialog fetch starts after local clearing; clearForBrand and the logout report follow
        // it without waiting for its result.
        refreshConversation(brandId, accountId);
        this.conversationManager.clearForBrand(brandId);
        AppContext.instance.onLogout();
        this.messageStore.saveConsumer(brandId, storedValue);
    }

    /**
     * The brand id is used as the target id for validation. The whole conversation is closed when
     * there is no default dialog, the dialog is not open, or multi-dialog is unsupported;
     * otherwise only the dialog is closed. Null means a close was started, not finished.
     */
    public ActionResult closeDialog(String brandId) {
        ActionResult validateConnection = validateConnection(brandId, brandId);
        if (validateConnection != null) {
            return validateConnection;
        }
        Dialog activeDialog = this.dialogManager.getDefault();
        if (activeDialog == null || !activeDialog.isOpen() || !DialogManager.isMultiDialogSupported()) {
            new CloseConversationCommand(this.consumerConversations, brandId, this.brandManager.getAccountId(brandId)).execute();
        } else {
            final CloseDialogCommand closeDialogCommand = new CloseDialogCommand(this.dialogManager, activeDialog.getDialogId(), this.brandManager.getAccountId(brandId));
            closeDialogCommand.setListener(new ChatCallback() {
                @Override
                public void onError(Throwable th) {
                    handleError((Exception) th);
                }

                public void handleError(Exception exc) {
                    // Only an error whose message is "400" falls back to closing the whole
                    // conversation. The callback is detached after any error.
                    if ("400".equals(exc.getMessage())) {
                        Logger.instance.logCategorizedException("Messaging", LogCategory.DIALOGS, ErrorCode.ERR_00000074, "Failed to close dialog due to an error (with code 400), closing the whole conversation.", exc);
                        new CloseConversationCommand(MessagingController.this.consumerConversations, brandId, MessagingController.this.brandManager.getAccountId(brandId)).execute();
                    }
                    closeDialogCommand.setListener(null);
                }

                @Override
                public void onSuccess(Object obj) {
                    handleSuccess((Integer) obj);
                }

                // On success the listener is removed and receivers are told the agent is not
                // typing.
                public void handleSuccess(Integer num) {
                    closeDialogCommand.setListener(null);
                    MessagingController.this.sendNonTypingBroadcast();
                }
            });
            closeDialogCommand.execute();
        }
        return null;
    }

    /**
     * InitLifecycle wraps the caller's delegate, so initialize, connect, failure and clear also
     * run this controller's own steps.
     */
    public void initializeAndConnect(final Context context, final InitConfig initConfig, final boolean isManualCloseEnabled, final LoadParams loadParams, final AuthType authType, final LifecycleCallback delegate) {
        AppContext.instance.initWithLifecycle(context, initConfig, new InitLifecycle(context, initConfig, delegate, isManualCloseEnabled, loadParams, authType));
    }

    /**
     * Closes the given dialog without connection checks or a fallback to closing the conversation.
     * The optional callback gets the outcome, and success also broadcasts that the agent is not
     * typing.
     */
    public void closeDialogWithCallback(String brandId, String dialogId, final ChatCallback chatCallback) {
        final CloseDialogCommand closeDialogCommand = new CloseDialogCommand(this.dialogManager, dialogId, this.brandManager.getAccountId(brandId));
        closeDialogCommand.setListener(new ChatCallback() {
            @Override
            public void onError(Throwable th) {
                handleError((Exception) th);
            }

            public void handleError(Exception exc) {
                Logger.instance.debug("Messaging", "Exception when closing dialog " + dialogId + ": " + exc.getMessage());
                closeDialogCommand.setListener(null);
                if (chatCallback != null) {
                    chatCallback.onError(exc);
                }
            }

            @Override
            public void onSuccess(Object obj) {
                handleSuccess((Integer) obj);
            }

            public void handleSuccess(Integer num) {
                closeDialogCommand.setListener(null);
                if (chatCallback != null) {
                    chatCallback.onSuccess(num);
                }
                MessagingController.this.sendNonTypingBroadcast();
            }
        });
        closeDialogCommand.execute();
    }

    /**
     * Same checks and return values as markAsUrgent, with the normal TtrType instead.
     */
    public ActionResult markAsNormal(String targetId, String brandId) {
        ActionResult validateConnection = validateConnection(targetId, brandId);
        if (validateConnection != null) {
            return validateConnection;
        }
        ActionResult checkDialogState = checkDialogState(dialogManager.getDefault());
        if (checkDialogState != null) {
            return checkDialogState;
        }
        new ChangeConversationTTRCommand(this.consumerConversations, targetId, this.brandManager.getAccountId(brandId), TtrType.NORMAL).execute();
        return null;
    }

    /**
     * Runs once the caller's delegate finishes clearing. It tears down the controller's session
     * state and hands over the caller's callback, which the connection store shutdown signals.
     */
    class ClearCallback implements ShutdownReason {
        final InitLifecycle lifecycle;
        final ShutdownReason callback;

        ClearCallback(InitLifecycle lifecycle, ShutdownReason callback) {
            this.lifecycle = lifecycle;
            this.callback = callback;
        }

        @Override
        public void onComplete() {
            MessagingController.this.clearSessionState(this.callback);
        }
    }

    /**
     * notifyCallbacks comes from isManualCloseEnabled. When true, the caller's init callback hears
     * success right after connect; when false, only after ReconnectListener sees the dialog fetch
     * finish. Each delegate step is wrapped, not replaced.
     */
    class InitLifecycle extends LifecycleCallback {
        final Context context;
        final InitConfig initConfig;
        final LifecycleCallback delegate;
        final boolean notifyCallbacks;
        final LoadParams loadParams;
        final AuthType authType;

        InitLifecycle(Context context, InitConfig initConfig, LifecycleCallback delegate, boolean isManualCloseEnabled, LoadParams loadParams, AuthType authType) {
            super();
            this.context = context;
            this.initConfig = initConfig;
            this.delegate = delegate;
            this.notifyCallbacks = isManualCloseEnabled;
            this.loadParams = loadParams;
            this.authType = authType;
        }

        @Override
        public init.InitCallback getInitCallback() {
            return this.delegate.getInitCallback();
        }

        @Override
        public void initialize() throws PackageManager.NameNotFoundException {
            // The controller's components are built before the delegate's own initialize.
            MessagingController.this.initialize(this.context, this.initConfig);
            this.delegate.initialize();
        }

        /**
         * The delegate learns of the failure first, then all session data is cleared.
         */
        @Override
        public void onFailure() {
            this.delegate.onFailure();
            MessagingController.this.clearSessionData();
        }

        @Override
        public void connect(InitResultCallback callback) {
            this.delegate.connect(new InitCallback(this, callback));
        }

        @Override
        public void clear(ShutdownReason callback) {
            this.delegate.clear(new ClearCallback(this, callback));
        }
    }

    /**
     * Connect errors go straight to the caller. On success the caller hears at once if
     * notifyCallbacks is set. In both modes dialogs are then fetched with deletion enabled, and
     * ReconnectListener reports the result when the caller has not heard yet.
     */
    class InitCallback implements InitResultCallback {
        final InitLifecycle lifecycle;
        final InitResultCallback callback;

        InitCallback(InitLifecycle lifecycle, InitResultCallback callback) {
            this.lifecycle = lifecycle;
            this.callback = callback;
        }

        @Override
        public void onError(Exception exception) {
            this.callback.onError(exception);
        }

        @Override
        public void onSuccess() {
            if (this.lifecycle.notifyCallbacks) {
                this.callback.onSuccess();
            }
            MessagingController messagingController = MessagingController.this;
            String brandId = this.lifecycle.initConfig.getBrandId();
            String accountId = this.lifecycle.initConfig.getAccountId();
            messagingController.fetchDialogs(brandId, accountId, this.lifecycle.loadParams, this.lifecycle.authType, new ReconnectListener(this), true);
        }
    }

    /**
     * Reports the dialog fetch only when notifyCallbacks is false, so in each mode the caller gets
     * at most one success report. With notifyCallbacks true, a failed fetch after the early
     * success is not reported. Example: false plus a failed fetch gives one onError and no
     * success.
     */
    class ReconnectListener implements ChatCallback {

        final InitCallback initCallback;

        ReconnectListener(InitCallback initCallback) {
            this.initCallback = initCallback;
        }

        @Override
        public void onError(Throwable e) {
            handleError((Exception) e);
        }

        @Override
        public void onSuccess(Object obj) {
            handleSuccess((Void) obj);
        }

        public void handleSuccess(Void result) {
            if (!this.initCallback.lifecycle.notifyCallbacks) {
                this.initCallback.callback.onSuccess();
            }
        }

        public void handleError(Exception exception) {
            if (!this.initCallback.lifecycle.notifyCallbacks) {
                this.initCallback.callback.onError(exception);
            }
        }
    }
}
