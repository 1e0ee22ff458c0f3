/*
 * Stores the URL, token, account list and callback at construction and sends nothing until
 * execute(), which builds a fresh HttpRequest from them and puts it on RequestManager's queue;
 * each execute() call enqueues another request.
 */
package proactive;

import ams.dialogs.Account;

import core.ChatCallback;

import java.util.List;

import network.HttpRequest;
import network.RequestManager;

import telemetry.RequestType;

/**
 * GETs the pending proactive messages with the consumer's bearer token; the callback receives the
 * reply body as text.
 */
public class FetchPendingRequest {

    private final String url;
    private final String authToken;
    private final List<Account> accountList;
    private final ChatCallback<String, Exception> callback;

    public FetchPendingRequest(String url, String authToken, List<Account> accountList, ChatCallback<String, Exception> callback) {
        this.url = url;
        this.authToken = authToken;
        this.accountList = accountList;
        this.callback = callback;
    }

    public void execute() {
        HttpRequest request = new HttpRequest(url, RequestType.PUSHER_GET_PENDING_PROACTIVE_MESSAGES_REQ);
        // The token is appended as is; Java string concatenation turns a null token into the text
        // "null".
        request.addHeader("Authorization", "Bearer " + authToken);
        request.setTimeout(30000);
        request.setCallback(callback);
        RequestManager.enqueue(request);
    }
}
