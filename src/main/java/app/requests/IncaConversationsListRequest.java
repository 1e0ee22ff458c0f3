/*
 * Fetches the consumer's closed conversations from the messaging-history service for a time window
 * and returns the combined list through the callback. The constructor clamps the window to the
 * last 13 months and may answer at once with an empty list; in that case no URL is built and
 * execute does nothing. Each further page re-enters execute with the next-page URL and appends to
 * one shared list. The controller's dialog-open flag is true while a page is fetched and false on
 * each terminal path.
 */
package app.requests;

import ams.dialogs.Account;
import ams.dialogs.ConversationListParser;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import core.ChatCallback;
import infra.Command;
import network.RequestManager;
import logging.Logger;
import network.BaseRequest;
import network.HttpRequest;
import telemetry.RequestType;

import errors.ErrorCode;

import messaging.core.MessagingController;

public class IncaConversationsListRequest implements Command {

    private ChatCallback callback;
    private String accountId;
    protected final MessagingController services;

    private String requestUrl;
    /**
     * Accumulates results across pages. A transport failure after at least one page returns these
     * partial results through onSuccess instead of an error.
     */
    private ArrayList conversations = new ArrayList<>();

    /**
     * startFrom holds the clamped start. startTo is raised to the cutoff only in the branch that
     * returns early, so the URL always uses the caller's to.
     */
    private final long startFrom;
    private long startTo;

    public IncaConversationsListRequest(MessagingController services, String accountId, long from, long to, long offset, ChatCallback callback) {
        this.accountId = accountId;
        this.services = services;
        this.callback = callback;

        // History is limited to the last 13 months.
        long thirteenMonthsAgo = System.currentTimeMillis() - 34070400000L;
        // For example, a from of 0 is raised to the cutoff, so the query never reaches further
        // back than the 13-month window.
        if (from < thirteenMonthsAgo) {
            from = thirteenMonthsAgo;
        }
        this.startFrom = from;
        startTo = to;

        // This compares the original to with the already clamped from. An end before the cutoff,
        // or an end equal to the clamped start, means an empty window.
        if (to < thirteenMonthsAgo) {
            startTo = thirteenMonthsAgo;
            Logger.instance.warn("IncaGetConversationsListRequest", "Got startTo that is older than 13 months ago. aborting...");
            // In these branches the callback fires synchronously from the constructor. requestUrl
            // stays null, so a later execute returns without sending anything.
            callback.onSuccess(new ArrayList() {
            });
        } else if (to == from) {
            Logger.instance.warn("IncaGetConversationsListRequest", "start to == start from , no need to bring data");
            callback.onSuccess(new ArrayList() {
            });
        } else {

            // Without a msgHist domain, requestUrl stays null and execute returns without ever
            // calling the callback.
            String clientDomain = services.brandManager.getConfigValue(this.accountId, "msgHist");

            if (!TextUtils.isEmpty(clientDomain)) {
                Uri uri = Uri.parse(String.format("https://%s/messaging_history/api/account/%s/conversations/consumer/metadata/%s", clientDomain, accountId, "search"));
                // offset and the fixed limit of 100 apply only to this first page; later pages use
                // the server-supplied nextPageUrl exactly as given.
                requestUrl = uri.buildUpon().appendQueryParameter("state", "close")
                        .appendQueryParameter("startFrom", String.valueOf(startFrom))
                        .appendQueryParameter("startTo", String.valueOf(startTo))
                        .appendQueryParameter("offset", String.valueOf(offset))
                        .appendQueryParameter("limit", String.valueOf(100))
                        .appendQueryParameter("sort", "start:desc")
                        .appendQueryParameter("source", "SDK_Android_History").build().toString();
            }
        }
    }

    @Override
    public void execute() {
        if (TextUtils.isEmpty(requestUrl)) {
            Logger.instance.debug("IncaGetConversationsListRequest", "mRequestUrl is empty");
            return;
        }

        // The account is looked up again for every page, so each page carries the account's
        // current token.
        Account account = services.brandManager.getAccount(accountId);
        // With no account, this clears the dialog-open flag and reports an error before
        // setDialogOpen(true).
        if (account == null) {
            Logger.instance.debug("IncaGetConversationsListRequest", "mAccountsController is empty");
            services.setDialogOpen(false);
            callback.onError(new Exception("Account not found"));
            return;
        }

        services.setDialogOpen(true);
        Logger.instance.debug("IncaGetConversationsListRequest", "Getting inca conversation list url " + requestUrl);

        BaseRequest incaRequest = new HttpRequest(requestUrl, RequestType.INCA_CONV_LIST_REQ);
        incaRequest.addHeader("Authorization", "Bearer " + account.getToken());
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
                Logger.instance.error("IncaGetConversationsListRequest", ErrorCode.ERR_000000C5, "Exception running inca conversation list.", error);
                services.setDialogOpen(false);
                if (conversations.isEmpty()) {
                    callback.onError(error);
                } else {
                    callback.onSuccess(conversations);
                }
            }

            public void handleResponse(String response) {
                try {
                    Logger.instance.debug("IncaGetConversationsListRequest", "onSuccess with INCA history response details " + response);
                    if (!TextUtils.isEmpty(response)) {
                        ConversationListParser conversationsParser = new ConversationListParser(response);
                        // A parsed page without a conversations list ends the fetch with an error,
                        // even if earlier pages had results.
                        if (null == conversationsParser.getConversations()) {
                            services.setDialogOpen(false);
                            callback.onError(new Exception("Empty conversation list from INCA"));
                            return;
                        }
                        Logger.instance.debug("IncaGetConversationsListRequest", "onSuccess with INCA history: got " + conversationsParser.getConversations().size() + " num of total conversations: " + conversationsParser.getTotalCount());

                        conversations.addAll(conversationsParser.getConversations());

                        // A non-empty nextPageUrl replaces requestUrl and runs execute again,
                        // which keeps dialog-open true. Only the last page reports the accumulated
                        // list.
                        if (!TextUtils.isEmpty(conversationsParser.nextPageUrl)) {
                            requestUrl = conversationsParser.nextPageUrl;
                            Logger.instance.debug("IncaGetConversationsListRequest", "More results available, sending next request...");
                            execute();
                        } else {
                            services.setDialogOpen(false);
                            callback.onSuccess(conversations);
                        }
                    } else {
                        services.setDialogOpen(false);
                        callback.onError(new Exception("Empty response"));
                    }
                } catch (Exception ex) {
                    services.setDialogOpen(false);
                    Logger.instance.error("IncaGetConversationsListRequest", ErrorCode.ERR_000000C4, "Error parsing inca conversation list.", ex);
                    callback.onError(ex);
                }
            }
        });
        RequestManager.enqueue(incaRequest);
    }
}
