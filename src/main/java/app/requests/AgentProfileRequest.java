/*
 * Fetches one agent's profile from the account's configured CDN domain and passes the response to
 * an AgentProfileCallback. While the request is pending, its dialog ID is registered with the
 * dialog manager, and the callback clears it through removeAgentFor once details arrive. The
 * package-private static accessors expose the private fields to that callback.
 */
package app.requests;

import android.text.TextUtils;

import core.ChatCallback;
import infra.Command;
import network.RequestManager;
import logging.Logger;
import network.HttpRequest;
import telemetry.RequestType;

import messaging.core.MessagingController;

public class AgentProfileRequest implements Command {
    private ChatCallback responseHandler;

    private final String accountId;
    private final String agentId;
    private final String dialogId;
    private final boolean updateUi;
    private final MessagingController services;

    public AgentProfileRequest(MessagingController services, String accountId, String agentId, String conversationId, boolean updateUi) {
        this.accountId = accountId;
        this.agentId = agentId;
        this.dialogId = conversationId;
        this.updateUi = updateUi;
        this.services = services;
    }

    /**
     * responseHandler may be null if setResponseHandler was never called; the callback checks for
     * that before each use.
     */
    static ChatCallback getResponseHandler(AgentProfileRequest request) {
        return request.responseHandler;
    }

    static String getAccountId(AgentProfileRequest request) {
        return request.accountId;
    }

    static MessagingController getServices(AgentProfileRequest request) {
        return request.services;
    }

    static String getDialogId(AgentProfileRequest request) {
        return request.dialogId;
    }

    static boolean shouldUpdateUi(AgentProfileRequest request) {
        return request.updateUi;
    }

    static String getAgentId(AgentProfileRequest request) {
        return request.agentId;
    }

    static void removeAgentFor(AgentProfileRequest request) {
        request.removeAgent();
    }

    /**
     * Both removeAgent and addAgent do nothing for a null or empty dialog ID, so such requests
     * never touch the dialog manager's request list.
     */
    private void removeAgent() {
        if(!TextUtils.isEmpty(dialogId)) {
            services.dialogManager.removeDialogRequest(dialogId);
        }
    }

    private void addAgent() {
        if(!TextUtils.isEmpty(dialogId)) {
            services.dialogManager.addDialogRequest(dialogId);
        }
    }

    @Override
    public void execute() {
        String domain = services.brandManager.getConfigValue(accountId, "acCdnDomain");
        // With no acCdnDomain configured, the command returns silently: no request is sent and the
        // response handler is never called.
        if (TextUtils.isEmpty(domain)) {
            return;
        }
        String url = String.format("https://%s/api/account/%s/configuration/le-users/users/%s", domain, accountId, agentId);

        Logger.instance.debug("AgentProfileRequest", "Getting agent details url " + url);

        HttpRequest accDNRequest = new HttpRequest(url, RequestType.ACCDN_USER_DETAILS_REQ);
        accDNRequest.setTimeout(30000);
        accDNRequest.setCallback(new AgentProfileCallback(this));
        RequestManager.enqueue(accDNRequest);

        // Registration happens after enqueue, and removeAgent in the callback undoes it when
        // details arrive.
        addAgent();
    }

    public AgentProfileRequest setResponseHandler(ChatCallback handler) {
        this.responseHandler = handler;
        return this;
    }
}
