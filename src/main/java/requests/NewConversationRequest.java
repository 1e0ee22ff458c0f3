/*
 * Asks the server to open a new conversation and reacts to the outcome. buildBody builds a
 * NewConversation from the visitor id, the TTR type, the brand id and the campaign info held by
 * the controller. It stores the session id that NewConversation produced, and logs the request to
 * analytics when the brand has authentication parameters. The response handler splits three ways.
 * A conversation response is logged as a success or failure event. A StringResponse with code 400
 * or above marks the conversation and its saved first message as ERROR, except in one offline
 * case. A closed socket does the same when hasOpenConversation holds. The events use the session
 * id, so buildBody has to run before any reply is handled.
 */
package requests;

import logging.Logger;

import ams.dialogs.ChatMessage;
import ams.dialogs.ConversationData;

import android.text.TextUtils;

import errors.ErrorCode;

import protocol.BaseRequest;
import protocol.GenericResponse;
import protocol.NewConversation;
import protocol.NewConversationResponse;

import model.TtrType;

import core.AppContext;
import sdk.CampaignInfo;

import messaging.core.MessagingController;

import analytics.Analytics;

import sdk.SdkConfig;

import auth.AuthenticationParams;

import org.json.JSONException;
import org.json.JSONObject;

import handlers.ResponseHandler;

import events.EventOrigin;

public class NewConversationRequest extends BaseRequest {

    /**
     * Supplies brand lookup, campaign info, connection state, the conversation stores and
     * managers, and the context passed to analytics.
     */
    private final MessagingController messagingController;
    /**
     * Compared against the stored conversation in hasOpenConversation, and written into the
     * conversation data when marking failure.
     */
    private String conversationId;
    /**
     * The key whose conversation state is set to ERROR when the request fails.
     */
    private String pendingKey;
    private String visitorId;
    private TtrType ttrType;
    /**
     * Null until buildBody runs, then the session id chosen by NewConversation. Every later
     * analytics event for this request reuses it.
     */
    private String sessionId;
    private final String brandId;
    /**
     * Used to look up the stored conversation in hasOpenConversation, and written as the display
     * name of the failed conversation data.
     */
    private final String displayName;
    /**
     * The row id of the conversation's first message, set by the sender; marked ERROR with the
     * conversation.
     */
    private Long savedId;

    public NewConversationRequest(MessagingController messagingController, String requestId, String brandId, String pendingKey, String conversationId) {
        super(messagingController.brandManager.getBrand(brandId));

        this.visitorId = "";
        // The TTR type starts at NORMAL, and no method in this class changes it.
        this.ttrType = TtrType.NORMAL;
        this.messagingController = messagingController;
        this.brandId = brandId;
        this.displayName = requestId;
        this.conversationId = pendingKey;
        this.pendingKey = conversationId;
    }

    /**
     * Only when this is set does a failure also mark that single message as ERROR.
     */
    public void setSavedId(Long savedId) {
        this.savedId = savedId;
    }

    @Override
    protected String buildBody() {
        // Campaign info is read when the body is built, not at construction, so it reflects the
        // controller's view parameters at send time.
        CampaignInfo campaignInfo = messagingController.getConversationViewParams().getCampaignInfo();
        String tag = "NewConversationRequest";
        Logger.appLog.debug(tag, "getData: campaignInfo = " + campaignInfo);
        NewConversation newConversation = new NewConversation(visitorId, ttrType, brandId, "", campaignInfo);
        String body = newConversation.build(getRequestId());
        // The session id exists only after the NewConversation is built. It is kept for the
        // success, failure and analytics events that follow.
        sessionId = newConversation.sessionId;
        AuthenticationParams authenticationParams = messagingController.brandManager.getAuthenticationParams(brandId);
        // Without authentication parameters the analytics call is skipped and only a debug line is
        // written. The body is returned either way.
        if (authenticationParams != null) {
            Analytics.Tracker.instance.logConversationRequest(
                    authenticationParams.getAccountKey(),
                    SdkConfig.getInstance().getAppKey(),
                    newConversation.campaignId,
                    newConversation.campaignName,
                    sessionId);
        } else {
            Logger.appLog.debug("NewConversationRequest", "getLPAuthenticationParams: getLPAuthenticationParams returns null for brand with id: " + brandId);
        }
        return body;
    }

    @Override
    protected String getName() {
        return "NewConversationRequest";
    }

    @Override
    protected ResponseHandler createResponseHandler() {
        return new ResponseHandler() {
            @Override
            public String getTypeName() {
                return "cm.RequestConversationResponse";
            }

            @Override
            public ResponseHandler selectHandler(String responseType) {
                // When findHandler returns null, this handler is used and the reply is parsed as a
                // conversation response.
                ResponseHandler selectedHandler = findHandler(responseType);
                return selectedHandler != null ? selectedHandler : this;
            }

            @Override
            protected ResponseHandler findHandler(String responseType) {
                // A StringResponse arrives in place of the conversation response. It is always
                // logged as a warning, but only codes of 400 and above change any state.
                if (TextUtils.equals(responseType, "StringResponse")) {
                    return new ResponseHandler() {
                        public String getTypeName() {
                            return "StringResponse";
                        }

                        protected boolean handle(Object response) {
                            return process((GenericResponse) response);
                        }

                        protected boolean process(GenericResponse response) {
                            String logTag = "NewConversationRequest";
                            Logger.appLog.warn(logTag, "Received String response (" + response.code + ").");
                            // Codes below 400 return false, meaning this handler did not handle
                            // the reply. Codes of 400 and above always return true, whichever
                            // branch runs.
                            if (response.code >= 400) {
                                // Offline with an error mentioning an already open conversation,
                                // messages keep their pending state and only an error is logged.
                                // Every other code of 400 or above marks the conversation failed.
                                // For example, a 409 with that text while offline only logs, but
                                // the same 409 while connected marks errors.
                                if (!getAccount(NewConversationRequest.this).getServiceHelper().isConnected()) {
                                    if (response.getError().contains("already has open conversation")) {
                                        Logger.appLog.error(logTag, ErrorCode.ERR_000000AD, "Bad response (" + response.code + ") for newConversationRequest. " +
                                                ("Offline messaging. Leaving all messages of this conversation with pending state\n" +
                                                        "String response: " + Logger.appLog.describe(response)));
                                    } else {
                                        Logger.appLog.error(logTag, ErrorCode.ERR_000000AD, "Bad response (" + response.code + ") for newConversationRequest, Changing all messages of this conversation to error state\n" +
                                                "String response: " + Logger.appLog.describe(response));

                                        handleConversationError(NewConversationRequest.this);
                                    }
                                } else {
                                    Logger.appLog.error(logTag, ErrorCode.ERR_000000AD, "Bad response (" + response.code + ") for newConversationRequest, Changing all messages of this conversation to error state\n" +
                                            "String response: " + Logger.appLog.describe(response));

                                    handleConversationError(NewConversationRequest.this);
                                }

                                return true;
                            } else {
                                return false;
                            }
                        }

                        protected GenericResponse parse(JSONObject json) throws JSONException {
                            return new GenericResponse(json);
                        }
                    };
                } else {
                    return super.findHandler(responseType);
                }
            }

            protected void onSocketClosed() {
                super.onSocketClosed();
                // The superclass runs first. The conversation is marked failed only if
                // hasOpenConversation finds a stored conversation for displayName whose id equals
                // conversationId.
                if (isSocketClosedFlag(NewConversationRequest.this)) {
                    String logTag = "NewConversationRequest";
                    Logger.appLog.error(logTag, ErrorCode.ERR_000000AC, NewConversationRequest.this.getRequestId() + ": Request lost (socket closed) for newConversationRequest, Changing all messages of this conversation to error state");

                    handleConversationError(NewConversationRequest.this);
                }

            }

            protected boolean handle(Object response) {
                return this.process((NewConversationResponse.Response) response);
            }

            protected boolean process(NewConversationResponse.Response response) {
                // The created id is read before the code is checked. The same id is passed on as
                // the request id of the analytics event.
                String createdConversationId = response.getData().conversationId;
                String logTag = "NewConversationRequest";
                int responseCode = response.code;
                // A 2xx code, for example 201, logs a success event with no code or message. Any
                // other code, for example 500, logs a failure event with that code and the
                // response data as text.
                if (responseCode >= 200 && responseCode < 300) {
                    Logger.appLog.debug(logTag, "Succeeded, create conversation response code: " + response.code);
                    handleConversationCreated(NewConversationRequest.this, createdConversationId, true, null, null);
                } else {
                    Logger.appLog.error(logTag, ErrorCode.ERR_000000AB, "Error, create conversation response code: " + response.code);
                    handleConversationCreated(NewConversationRequest.this, createdConversationId, false, response.code, response.getData().toString());
                }

                return true;
            }

            protected NewConversationResponse.Response parse(JSONObject json) throws JSONException {
                return new NewConversationResponse.Response(json);
            }
        };
    }

    /**
     * Marks this conversation as failed. It builds conversation data with the request id as row
     * id, then starts a deferred conversation update and a dialog close. After that it sets the
     * state under pendingKey to ERROR and, when savedId is set, marks that one message ERROR too.
     * The two tasks are started with execute before the state changes are made.
     */
    private void submitConversationLog() {
        ConversationData conversationData = new ConversationData();
        conversationData.rowId = getRequestId();
        conversationData.conversationId = conversationId;
        conversationData.name = brandId;
        conversationData.displayName = displayName;
        this.messagingController.consumerConversations.deferUpdateConversation(conversationData, false).execute();
        this.messagingController.dialogManager.closeDialog(conversationData, false).execute();
        this.messagingController.conversationManager.setConversationState(pendingKey, ChatMessage.MessageState.ERROR);
        if (savedId != null) {
            this.messagingController.conversationManager.updateMessageState(savedId, ChatMessage.MessageState.ERROR);
        }
    }

    /**
     * Looks up the conversation by displayName twice. The result is true only when an entry exists
     * and its id equals conversationId, so a missing entry gives false.
     */
    private boolean hasOpenConversation() {
        return messagingController.consumerConversations.getConversation(displayName) != null &&
                messagingController.consumerConversations.getConversation(displayName).getConversationId().equals(conversationId);
    }

    /**
     * Any exception while logging is caught and turned into a warning, so analytics failures never
     * reach the response handler.
     */
    private void logNewConversationEvent(String requestId, boolean success, Integer responseCode, String errorMessage) {
        try {
            // A null code stays null rather than becoming the text "null"; for example, 500
            // becomes "500".
            String stringResponseCode = responseCode != null ? String.valueOf(responseCode) : null;
            AppContext.instance.getAnalytics().event(requestId).send(brandId, sessionId, success, EventOrigin.CONVERSATION,
                    stringResponseCode, errorMessage, messagingController.getContext());
            AuthenticationParams authenticationParams = messagingController.brandManager.getAuthenticationParams(brandId);
            // The tracker call is made only when the brand has authentication parameters;
            // otherwise a warning is logged.
            if (authenticationParams != null) {
                Analytics.Tracker.instance.logConversationEvent(
                        authenticationParams.getAccountKey(),
                        SdkConfig.getInstance().getAppKey(),
                        success,
                        requestId,
                        sessionId,
                        errorMessage);
            } else {
                Logger.appLog.warn("NewConversationRequest",
                        "getLPAuthenticationParams: getLPAuthenticationParams returns null for brand with id: " + brandId);
            }


        } catch (Exception e) {
            Logger.appLog.warn("NewConversationRequest", "Failed to log new conversation event: " + e);
        }
    }

    /**
     * Static bridges for the anonymous handlers. getAccount returns the controller, and
     * isSocketClosedFlag returns the result of hasOpenConversation. handleConversationError and
     * handleConversationCreated only forward to the private methods.
     */
    static MessagingController getAccount(NewConversationRequest instance) {
        return instance.messagingController;
    }

    static void handleConversationError(NewConversationRequest instance) {
        instance.submitConversationLog();
    }

    static boolean isSocketClosedFlag(NewConversationRequest instance) {
        return instance.hasOpenConversation();
    }

    static void handleConversationCreated(NewConversationRequest instance, String requestId, boolean status, Integer responseCode, String errorMessage) {
        instance.logNewConversationEvent(requestId, status, responseCode, errorMessage);
    }
}
