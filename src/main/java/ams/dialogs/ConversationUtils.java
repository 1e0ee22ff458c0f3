/*
 * Coordinates welcome and outbound campaign messages, participant lookups, authentication resends
 * and time-to-respond updates by delegating to the managers held by one MessagingController.
 * Welcome and campaign flows build a local ChatMessage through createWelcomeDialog, which first
 * inserts a placeholder conversation and dialog under a fixed id. The message then goes to the
 * conversation manager, and WelcomeCallback decides afterwards whether to show a bubble, close the
 * welcome conversation or wait for the app-ready task. Many reads are asynchronous: a task is
 * fetched, given an onResult handler that continues in a private method, then executed.
 */
package ams.dialogs;

import encoding.EncodingVersion;
import infra.SdkInfo;

import android.text.TextUtils;

import app.requests.AgentProfileRequest;
import app.res.ids.IntResIds;

import logging.Logger;

import com.evdedex.messaging.wm.WelcomeMessageManager;

import crypto.EncryptionUtil;

import errors.ErrorCode;

import welcome.CampaignMessage;
import model.WelcomeMessage;

import model.EventType;
import model.MessageParams;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import model.TtrType;

import core.ChatCallback;

import messaging.core.MessagingController;

import authentication.AuthModule;

import org.json.JSONException;
import org.json.JSONObject;

import auth.AuthenticationParams;

import config.ConfigReader;

import tasks.AsyncTask;

import campaigns.CampaignStore;

import status.ReadStatus;

public class ConversationUtils {

    /**
     * Shared controller whose managers and stores do the real work; the methods here reach their
     * state through this reference.
     */
    protected final MessagingController controller;

    public ConversationUtils(MessagingController controller) {
        this.controller = controller;
    }

    /**
     * Looks up the brand's authentication parameters and, when present, resends them with the SDK
     * details and the dialog id. The boolean flag is true only for AGENT_STRUCTURED_CONTENT, so a
     * null type sends false. A missing parameter set is only logged.
     */
    private void sendAuthenticationParams(String brandId, String dialogId, ChatMessage.ConsumerType messageType) {
        AuthenticationParams params = controller.brandManager.getAuthenticationParams(brandId);
        if (params != null) {
            AuthModule.Instance.current.send(params.getAuthType(), SdkInfo.getInstance().getDetails(),
                    messageType == ChatMessage.ConsumerType.AGENT_STRUCTURED_CONTENT, dialogId);
        } else {
            Logger.appLog.debug("ConversationUtils", "getLPAuthenticationParams: getLPAuthenticationParams returns null for brand with id: " + brandId);
        }
    }

    /**
     * Sends the brand's authentication again, for its active dialog if there is one.
     */
    public void renewAuthentication(String brandId) {
        // The default dialog may be absent; then a null dialog id is sent, and the null message
        // type makes the structured-content flag false.
        Dialog dialog = controller.dialogManager.getDefault();
        sendAuthenticationParams(brandId, dialog != null ? dialog.getDialogId() : null, null);
    }

    /**
     * The conversation manager's app-ready task: subscribeAppReady attaches a handler to it,
     * displayOutboundCampaignMessage clears it, and WelcomeCallback.onCancelled runs it through
     * serviceOf.
     */
    private AsyncTask getConversationService() {
        return controller.conversationManager.appReadyTask();
    }

    static AsyncTask serviceOf(ConversationUtils utils) {
        return utils.getConversationService();
    }

    /**
     * Inserts a placeholder conversation and schedules a placeholder dialog under the fixed id
     * WELCOME_CONVERSATION_ID before building the message, so the message has a conversation to
     * belong to. The local id is the tag plus "-wm", for example KEY_WELCOME_DIALOG_ID-wm. The
     * given sequence is stored as the server sequence; callers here pass -4 for brand welcomes and
     * -5 for outbound campaigns.
     */
    private ChatMessage createWelcomeDialog(
            String brandId,
            long timeSending,
            String message,
            int sequence,
            ChatMessage.ConsumerType type,
            String welcomeMessageTag,
            ChatMessage.MessageState state) {
        String welcomeLocalId = welcomeMessageTag + "-wm";
        controller.consumerConversations.insertDummyConversationAsync(brandId, "WELCOME_CONVERSATION_ID", timeSending);
        controller.dialogManager.scheduleInsertDummy(brandId, "WELCOME_CONVERSATION_ID", welcomeMessageTag, sequence, timeSending);
        ChatMessage dialog = new ChatMessage("",
                message,
                timeSending,
                welcomeMessageTag,
                welcomeLocalId,
                type,
                state,
                EncodingVersion.NONE);
        dialog.setServerSequence(sequence);
        return dialog;
    }

    /**
     * Uses the default tag KEY_WELCOME_DIALOG_ID, the same tag the outbound campaign path uses.
     */
    public void showWelcomeMessage(String brandId, WelcomeMessage welcomeMessage, ChatMessage.MessageState state) {
        showBrandWelcomeMessage(brandId, welcomeMessage, "KEY_WELCOME_DIALOG_ID", state);
    }

    public void showBrandWelcomeMessage(String brandId, WelcomeMessage welcomeMessage, String welcomeMessageTag, ChatMessage.MessageState state) {
        // An OFFLINE message gets the timestamp Long.MAX_VALUE - 2, that is 9223372036854775805,
        // instead of the current time, so it is later than any real send time.
        long timeSending = state.equals(ChatMessage.MessageState.OFFLINE) ? Long.MAX_VALUE - 2 : System.currentTimeMillis();
        String welcomeContent = welcomeMessage.getContent();
        ChatMessage welcomeDialog = createWelcomeDialog(brandId, timeSending, welcomeContent, -4, ChatMessage.ConsumerType.BRAND, welcomeMessageTag, state);
        Logger.appLog.debug("ConversationUtils", "Showing welcome message " + welcomeDialog);
        List<?> structureMessageDetails = welcomeMessage.getActions();
        String message = null;
        // Only a welcome with actions is serialized, encrypted with VERSION_1 and saved as a
        // StoredWelcome; its message becomes the extra text given to WelcomeCallback, and
        // otherwise that text stays null.
        if (structureMessageDetails != null && !structureMessageDetails.isEmpty()) {
            StoredWelcome storedWelcome = StoredWelcome.create(brandId, EncryptionUtil.encrypt(EncodingVersion.VERSION_1, welcomeMessage.serialize(true)));
            if (storedWelcome != null) {
                message = storedWelcome.getMessage();
                storedWelcome.save();
            }
        }
        if (welcomeDialog != null) {
            WelcomeCallback callback = new WelcomeCallback(welcomeDialog, message);
            controller.conversationManager.prepareWelcomeMessage(welcomeDialog, welcomeMessage, callback);
        }
    }

    /**
     * Picks the campaign id in order. An active campaign wins; otherwise, if outbound campaigns
     * are enabled in config, the brand's stored campaign id is used; otherwise any existing
     * welcome message is removed. The brand id goes in as newOutboundMessage's first argument.
     */
    public void updateOutboundCampaignMessage(String brandId) {
        CampaignStore campaignStore = CampaignStore.instance;
        if (campaignStore.hasActiveCampaign()) {
            newOutboundMessage(brandId, campaignStore.getActiveCampaignId());
        } else if (ConfigReader.getBoolean(IntResIds.enableOutboundCampaigns)) {
            newOutboundMessage(brandId, campaignStore.getCampaignId(brandId));
        } else {
            Logger.appLog.debug("ConversationUtils", "updateOutboundCampaignMessage: Removing existing outbound welcome message");
            controller.conversationManager.removeWelcomeMessage().execute();
        }
    }

    /**
     * Static, so it needs only a controller and no instance.
     */
    public static void closeDialog(final MessagingController controller, final String brandId) {
        controller.consumerConversations.closePendingConversation(brandId);
    }

    public void notifyParticipants(String brandId, String[] agentIds, MessageParams.ParticipantRole informationType, String dialogId, boolean isMain, boolean isImmediateResponse) {
        notifyParticipantsWithCallback(brandId, agentIds, informationType, dialogId, isMain, isImmediateResponse, null);
    }

    /**
     * Starts one asynchronous participant load per non-empty agent id and skips null or empty ids.
     * agentIds itself must not be null, or the loop throws NullPointerException. updateDialog
     * reaches handleParticipantInfo as isJoinEvent and is finally passed to AgentProfileRequest.
     */
    public void notifyParticipantsWithCallback(final String brandId, final String[] agentIds, final MessageParams.ParticipantRole participantRole, final String dialogId, final boolean updateDialog, final boolean updateUi, final ChatCallback callback) {
        for (String agent : agentIds) {
            if (!TextUtils.isEmpty(agent)) {
                controller.messageStore.loadParticipant(agent).onResult(result -> handleParticipantInfo(participantRole, agent, dialogId, brandId, updateDialog, callback, updateUi, (Participant) result)).execute();
            }
        }
    }

    /**
     * Handles one loaded participant in three cases. An unknown participant gets an empty
     * placeholder stored and announced, then a profile request. A known one that needs updating,
     * or any one when updateUi is true, gets only the request. Otherwise the cached participant
     * goes straight to the callback. In the request cases the callback becomes the request's
     * response handler rather than being called here.
     */
    private void handleParticipantInfo(MessageParams.ParticipantRole participantRole, String consumerId, String dialogId, String brandId, boolean isJoinEvent, ChatCallback callback, boolean updateUi, Participant participant) {
        if (participant == null) {
            // we have to create an empty new consumer and to notify about that consumer
            participant = new Participant("", "", participantRole);
            participant.setId(consumerId);
            controller.messageStore.addParticipant(participant);
            controller.conversationManager.onParticipantAdded(participant);

            Logger.appLog.info("ConversationUtils", "First time bringing information for another participant that joined conversation " + dialogId);

            sendUpdateUserRequest(brandId, consumerId, dialogId, isJoinEvent, callback);
        } else if (participant.needsUpdate() || updateUi) {
            sendUpdateUserRequest(brandId, consumerId, dialogId, isJoinEvent, callback);
        } else if (callback != null) {
            callback.onSuccess(participant);
        }
    }

    /**
     * With a consumer id the profile request is sent. Without one, a dialog id is needed to look
     * up the conversation and resync it, and with neither the call only logs and returns.
     */
    private void sendUpdateUserRequest(String brandId, String consumerId, String dialogId, boolean updateDialog, ChatCallback callback) {
        if (!TextUtils.isEmpty(consumerId)) {
            new AgentProfileRequest(controller, brandId, consumerId, dialogId, updateDialog)
                    .setResponseHandler(callback)
                    .execute();
        } else if (TextUtils.isEmpty(dialogId)) {
            Logger.appLog.debug("ConversationUtils", "sendUpdateUserRequest: no dialog id");
            return;
        } else {
            controller.consumerConversations.queryByDialogId(dialogId)
                    .onResult(result -> onAgentDetailsResult((Conversation) result)).execute();
        }
    }

    private void onAgentDetailsResult(Conversation conversation) {
        Logger.appLog.debug("ConversationUtils", "onResult: Calling agent details callback with null agent");
        controller.syncConversationInfo(conversation, false);
    }

    public void updateTtrType(final TtrType ttrType, final long effectiveTtr, final String dialogId) {
        Logger.appLog.debug("ConversationUtils", "update TTR type to - " + ttrType + ". EffectiveTTR = " + effectiveTtr);
        controller.consumerConversations.updateTtrAndTimestamp(dialogId, ttrType, effectiveTtr);
    }

    /**
     * Reads the currently shown welcome text asynchronously; addWelcomeMessage then decides
     * whether a new one must be requested.
     */
    public void fetchWelcomeMessage(String brandId) {
        controller.conversationManager.getCurrentWelcomeMessage().onResult(result -> addWelcomeMessage(brandId, (String) result)).execute();
    }

    /**
     * Combines the brand's setup TTR from the connection manager with the given TTR and time
     * window; the calculation itself happens in the conversation store.
     */
    public long computeEffectiveTtr(String brandId, long currentTtr, long startTime, long endTime) {
        long contentConversationSetupTtr = controller.connectionManager.getSetupTtr(brandId);
        return controller.consumerConversations.calculateEffectiveTtr(brandId, currentTtr, startTime, endTime, contentConversationSetupTtr);
    }

    /**
     * Receives the outcome of prepareWelcomeMessage and holds the prepared message plus the
     * optional stored-welcome text.
     */
    private class WelcomeCallback implements ConversationManager.Callbacks.Listener {
        private final ChatMessage dialog;
        private final String message;

        private WelcomeCallback(ChatMessage ServerDialog, String message) {
            dialog = ServerDialog;
            this.message = message;
        }

        @Override
        public void onDone(boolean success) {
            // On success the message is stored first; a non-OFFLINE one then gets a welcome
            // bubble, while an OFFLINE one closes the welcome conversation instead. On failure the
            // app-ready task is subscribed, which closes the welcome conversation once the app
            // reports ready.
            if (success) {
                controller.conversationManager.storeMessage(dialog, false).execute();
                if (dialog.getMessageState() != ChatMessage.MessageState.OFFLINE) {
                    controller.conversationManager.addWelcomeBubble(dialog, message);
                } else {
                    closeConversation();
                }
            } else {
                subscribeAppReady();
            }
        }

        @Override
        public void onCancelled() {
            // Runs the app-ready task without attaching a result handler.
            serviceOf(ConversationUtils.this).execute();
        }
    }

    /**
     * Does nothing when the controller has no welcome message manager.
     */
    public void stopWelcomeTimer() {
        WelcomeMessageManager welcomeMessageManager = controller.getWelcomeMessageManager();
        if (welcomeMessageManager != null) {
            welcomeMessageManager.cancelPending();
        }
    }

    private void closeConversation() {
        controller.conversationManager.closeWelcomeConversation();
    }

    /**
     * Closes the welcome conversation when the app-ready task yields true; the result is unboxed,
     * so it must be a non-null Boolean.
     */
    public void subscribeAppReady() {
        getConversationService().onResult(result -> onAppReady((Boolean) result)).execute();
    }

    private void onAppReady(Boolean ready) {
        if (ready) {
            closeConversation();
        }
    }

    /**
     * The first argument is the brand id from updateOutboundCampaignMessage and the second the
     * campaign id. A campaign message is fetched only for a non-empty campaign id. Its JSON
     * content is reduced by extractMessageContent; when there is no such content, the store's
     * plain text is used instead. The type is AGENT_STRUCTURED_CONTENT only for a rich-content
     * event, and an empty resulting text removes the existing welcome.
     */
    public void newOutboundMessage(String campaignId, String pendingCampaignId) {
        final CampaignMessage campaignSC = !TextUtils.isEmpty(pendingCampaignId) ? CampaignStore.instance.getCampaignMessage(pendingCampaignId, campaignId) : null;
        String message = campaignSC != null && !TextUtils.isEmpty(campaignSC.getContent()) ? extractMessageContent(campaignSC.getContent(), campaignSC) : CampaignStore.instance.getMessageText(pendingCampaignId, campaignId);
        final ChatMessage.ConsumerType messageType = campaignSC != null && isRichContentEvent(campaignSC.getContent()) ? ChatMessage.ConsumerType.AGENT_STRUCTURED_CONTENT : ChatMessage.ConsumerType.BRAND;
        final String dialogId = CampaignStore.instance.getDialogId(pendingCampaignId, campaignId);
        Logger.appLog.debug("ConversationUtils", "newOutboundMessage: " + message + "\nmsgType: " + messageType.name());
        if (!TextUtils.isEmpty(message)) {
            controller.conversationManager.getCurrentWelcomeMessage().onResult(result -> displayOutboundCampaignMessage(campaignId, message, messageType, campaignSC, dialogId, pendingCampaignId, (String) result)).execute();
        } else {
            Logger.appLog.debug("ConversationUtils", "displayOutboundCampaignMessage: Removing existing outbound welcome message");
            controller.conversationManager.removeWelcomeMessage().execute();
        }
    }

    /**
     * Clears the app-ready task first. With no welcome shown, the existing welcome is removed, and
     * the new one is stored only when a campaign message exists and has not expired. When a
     * different welcome is shown, the campaign is marked read and other pending proactive messages
     * are deleted before the expiry check. Then either the message is updated and authentication
     * resent, or, if expired, the welcome is removed. An identical text changes nothing.
     */
    private void displayOutboundCampaignMessage(String campaignId, String message, ChatMessage.ConsumerType messageType, CampaignMessage campaignSC, String dialogId, String campaignMessageId, String currentWelcomeMessage) {
        getConversationService().clear();
        long timeSending = System.currentTimeMillis();
        if (TextUtils.isEmpty(currentWelcomeMessage)) {
            ChatMessage dialog = createWelcomeDialog(campaignId, timeSending, message, -5, messageType, "KEY_WELCOME_DIALOG_ID", ChatMessage.MessageState.READ);
            controller.conversationManager.removeWelcomeMessage().execute();
            if (campaignSC != null && !campaignSC.isExpired()) {
                Logger.appLog.debug("ConversationUtils", "displayOutboundCampaignMessage: Adding new outbound campaign welcome message.");
                controller.conversationManager.storeMessage(dialog, true).execute();
                // Marks the campaign dialog read and keeps only this campaign message id among the
                // pending proactive messages.
                controller.getAccountSettings().updateReadStatus(campaignId, dialogId, true, ReadStatus.READ, null, null, controller.getContext());
                Set<String> pendingCampaignMessagesIds = new HashSet<>();
                pendingCampaignMessagesIds.add(campaignMessageId);
                controller.deleteOtherPendingProactiveMessages(campaignId, pendingCampaignMessagesIds);
            } else {
                Logger.appLog.debug("ConversationUtils", "displayOutboundCampaignMessage: message expired, skipped");
            }
        } else if (!message.equals(currentWelcomeMessage)) {
            ChatMessage dialog = createWelcomeDialog(campaignId, timeSending, message, -5, messageType, "KEY_WELCOME_DIALOG_ID", ChatMessage.MessageState.READ);
            controller.getAccountSettings().updateReadStatus(campaignId, dialogId, true, ReadStatus.READ, null, null, controller.getContext());
            Set<String> pendingCampaignMessagesIds = new HashSet<>();
            pendingCampaignMessagesIds.add(campaignMessageId);
            controller.deleteOtherPendingProactiveMessages(campaignId, pendingCampaignMessagesIds);
            if (campaignSC != null && !campaignSC.isExpired()) {
                Logger.appLog.debug("ConversationUtils", "displayOutboundCampaignMessage: Updating existing outbound campaign welcome message with new one.");
                controller.conversationManager.updateMessage(dialog).execute();
                sendAuthenticationParams(campaignId, dialogId, messageType);

            } else {
                Logger.appLog.debug("ConversationUtils", "displayOutboundCampaignMessage: Removing existing outbound welcome message");
                controller.conversationManager.removeWelcomeMessage().execute();
            }
        }
    }

    /**
     * Returns the "content" field when present. Otherwise, for a type equal to ContentEvent
     * ignoring case, it returns the "message" field, or the campaign's fallback text when that is
     * empty. Example: {"content":"Hi"} gives Hi, {"type":"contentevent","message":""} gives the
     * fallback text, and any other object gives an empty string. Unparsable JSON is logged and
     * yields an empty string.
     */
    private String extractMessageContent(String message, CampaignMessage campaignSC) {
        if (TextUtils.isEmpty(message)) {
            return "";
        }
        String contentEvent = "";
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("content")) {
                contentEvent = jsonObject.optString("content");
            } else if (jsonObject.has("type") && jsonObject.optString("type").equalsIgnoreCase(EventType.EventKind.ContentEvent.name())) {
                contentEvent = jsonObject.optString("message");
                if (TextUtils.isEmpty(contentEvent)) {
                    contentEvent = campaignSC.getFallbackText();
                }
            }
            return contentEvent;
        } catch (JSONException jex) {
            Logger.appLog.error("ConversationUtils", ErrorCode.ERR_00000161, "Exception while parsing json.", jex);
        }
        return contentEvent;
    }

    /**
     * True only when the JSON's type field equals RichContentEvent ignoring case; empty input,
     * other types and parse errors give false, the last after logging.
     */
    private boolean isRichContentEvent(String message) {
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("type") && jsonObject.optString("type").equalsIgnoreCase(EventType.EventKind.RichContentEvent.name())) {
                return true;
            }
        } catch (JSONException jex) {
            Logger.appLog.error("ConversationUtils", ErrorCode.ERR_00000161, "Exception while parsing json.", jex);
        }
        return false;
    }

    /**
     * Tolerates a null controller or conversation manager, doing nothing in either case.
     */
    public void resetConversation() {
        if (controller == null) {
            return;
        }
        ConversationManager manager = controller.conversationManager;
        if (manager != null) {
            manager.reset();
        }
    }

    /**
     * A request also needs either no consumer account for the brand yet, or the config flag
     * allowing welcomes on existing conversations. Example: an existing account with that flag
     * false sends nothing, even when no welcome is shown.
     */
    private void addWelcomeMessage(String brandId, String currentWelcomeMessage) {
        // Request a welcome message only when none is shown yet
        boolean isExistingConsumerAccount = controller.conversationManager.getConsumerAccounts().hasAccount(brandId);
        boolean sendOnExistingConversation = ConfigReader.getBoolean(IntResIds.sendWelcomeOnExistingConversation);
        if (TextUtils.isEmpty(currentWelcomeMessage) && (!isExistingConsumerAccount || sendOnExistingConversation)) {
            Logger.appLog.debug("ConversationUtils", "addWelcomeMessage: Requesting welcome message");
            sendWelcomeRequest(brandId);
        }
    }

    /**
     * Silently skipped when there is no welcome message manager.
     */
    public void sendWelcomeRequest(String brandId) {
        WelcomeMessageManager welcomeMessageManager = controller.getWelcomeMessageManager();
        if (welcomeMessageManager != null) {
            welcomeMessageManager.scheduleRequest(brandId);
        }
    }

    /**
     * Returns null when there is no welcome message manager.
     */
    public WelcomeMessage getWelcomeBrand(String brandId) {

        WelcomeMessageManager welcomeMessageManager = controller.getWelcomeMessageManager();
        if (welcomeMessageManager == null) {
            return null;
        } else {
            return welcomeMessageManager.getWelcomeMessage(brandId);
        }
    }
}
