/*
 * Asks the messaging-history service for the download URL of one shared file in a conversation and
 * returns it as a Uri. The domain comes from the account's msgHist config and the bearer token
 * from the account. The JSON reply's urlForDownload field is parsed and passed to onSuccess. A
 * missing domain, a transport error, an empty body or malformed JSON goes to the callback's
 * onError.
 */
package app.requests;

import android.net.Uri;
import android.text.TextUtils;

import core.ChatCallback;
import infra.Command;
import network.RequestManager;
import logging.Logger;
import ams.dialogs.Account;
import network.BaseRequest;
import network.HttpRequest;
import telemetry.RequestType;

import org.json.JSONException;
import org.json.JSONObject;

import errors.ErrorCode;

import messaging.core.MessagingController;

public class IncaFileUrlRequest implements Command {

    private final MessagingController services;
    private final String accountId;
    private final String conversationId;
    private final String fileId;
    private final ChatCallback callback;

    public IncaFileUrlRequest(MessagingController services, String accountId, String conversationId, String fileId, ChatCallback callback) {
        super();
        this.services = services;
        this.accountId = accountId;
        this.conversationId = conversationId;
        this.fileId = fileId;
        this.callback = callback;
    }

    @Override
    public void execute() {
        String url = services.brandManager.getConfigValue(accountId, "msgHist");
        // A missing domain is reported to the callback right away, before any request is built.
        if (TextUtils.isEmpty(url)) {
            callback.onError(new Exception("No messaging history domain for account " + accountId));
            return;
        }
        // conversationId and fileId are formatted straight into the query string, while source is
        // added through appendQueryParameter.
        Uri uri = Uri.parse(String.format("https://%s/messaging_history/api/account/%s/conversations/consumer/file-sharing?conversationId=%s&fileId=%s", url, accountId, conversationId, fileId));
        uri = uri.buildUpon().appendQueryParameter("source", "SDK_Android_History").build();

        Logger.instance.debug("IncaGetFileUrlRequest", "Getting inca messages url " + uri.toString());
        Account account = services.brandManager.getAccount(accountId);
        // A missing account gives an empty token, so the request is still sent, with a bare
        // "Bearer " header.
        String token = account == null ? "" : account.getToken();

        BaseRequest incaRequest = new HttpRequest(uri.toString(), RequestType.GENERATE_FILE_SHARING_DOWNLOAD_URL_REQ);
        incaRequest.addHeader("Authorization", "Bearer " + token);
        incaRequest.setHeaders(services.brandManager.getHeaders(accountId));
        incaRequest.setTimeout(30000);
        incaRequest.setCallback(new ChatCallback() {
            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                handleResponse(response);
            }

            @Override
            public void onError(Throwable throwable) {
                onFailure((Exception) throwable);
            }

            public void onFailure(Exception error) {
                Logger.instance.error("IncaGetFileUrlRequest", ErrorCode.ERR_000000CF, "Exception", error);
                callback.onError(error);
            }

            public void handleResponse(String response) {
                Logger.instance.debug("IncaGetFileUrlRequest", "onSuccess with INCA file response details " + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        // optString yields an empty string when the field is absent. Such a reply
                        // still reaches onSuccess, as a Uri parsed from that empty string.
                        String urlForDownload = jo.optString("urlForDownload");
                        Uri uri = Uri.parse(urlForDownload);
                        callback.onSuccess(uri);
                    } catch (JSONException e) {
                        callback.onError(e);
                    }
                } else {
                    callback.onError(new Exception("Empty file URL response"));
                }
            }
        });

        RequestManager.enqueue(incaRequest);
    }
}
