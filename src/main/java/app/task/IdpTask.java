/*
 * Authenticates the consumer for a brand. It fails the task when the brand has no authentication
 * params. It completes without a request when account info exists and the auth type is SIGN_UP or
 * the session is already signed in. Otherwise it calls the session manager's authenticate with the
 * resolved IDP host, scopes and any stored token and consumer id. The AuthCallback then saves the
 * new consumer id, or on an account change resets data and swaps the old id for the new one. Every
 * completing path goes through completeIdp.
 */
package app.task;

import ams.dialogs.Account;
import ams.dialogs.MessageStore;
import ams.dialogs.TaskTrace;

import logging.Logger;

import connection.BrandManager;

import android.text.TextUtils;

import preferences.PreferenceManager;

import errors.ErrorCode;

import model.AccountInfo;

import authentication.AuthError;

import core.AppContext;
import core.ConsumerTokenStore;

import messaging.core.AppContainer;
import messaging.core.ErrorType;
import messaging.core.TaskType;

import auth.AuthenticationParams;
import auth.AuthType;

import callbacks.AuthCallback;

import java.util.List;

public class IdpTask extends BaseTask {

    /**
     * Passed unchanged to the session manager's authenticate call.
     */
    private String sessionId;
    private BrandManager store;
    private final MessageStore conversationStore;

    public IdpTask(BrandManager store, MessageStore conversationStore, String sessionId) {

        this.sessionId = sessionId;
        this.store = store;
        this.conversationStore = conversationStore;
    }

    private void refreshUnauthConversation() {

        // Reads the current account info. When it is absent nothing is removed; when its auth type
        // is UN_AUTH, that consumer's stored entry is dropped.
        AccountInfo consumer = AppContext.instance.getSessionManager().getAccountInfo();
        if (consumer != null) {
            AuthenticationParams authParams = consumer.getAuthParams();
            if (authParams.getAuthType().equals(AuthType.UN_AUTH)) { // drop the stored unauthenticated consumer
                conversationStore.removeConsumer(consumer.getConsumerId());
            }
        }
    }

    @Override
    public String getTaskName() {

        return "IdpTask";
    }

    @Override
    public void execute() {

        Logger.appLog.debug("IdpTask", "Running IDP task...");
        TaskTrace.traceIdpStarted();

        AuthenticationParams authParams = store.getAuthenticationParams(brandId);
        // Missing params fail the task with an IDP error and return before any session state is
        // touched.
        if (authParams == null) {
            String errorText = "getLPAuthenticationParams: getLPAuthenticationParams returns null for brand with id: " + brandId;
            Logger.appLog.error("IdpTask", ErrorCode.ERR_000000C7, errorText);
            callback.failWithError(TaskType.IDP, ErrorType.IDP, new NullPointerException("Auth of defined brand id: " + brandId + " is null"));
            return;
        }

        AppContext context = AppContext.instance;
        // Both parts must hold. Existing account info with SIGN_UP skips the request even if not
        // signed in, while a signed-in session with no account info still authenticates.
        if ((context.getSessionManager().getAccountInfo() != null) && (authParams.getAuthType() == AuthType.SIGN_UP || context.getSessionManager().isSignedIn())) {
            context.getSessionManager().resetAuth();
            completeIdp();
            Logger.appLog.debug("IdpTask", "Not sending Idp request -> mark IdpTask completed");
            return;
        }

        List<String> scopes = store.getScopes(brandId);

        Account consumer = store.getAccount(brandId);
        // Without a stored account, the token and id are null and the request is sent as
        // unauthenticated.
        String consumerToken = consumer == null ? null : consumer.getToken();
        String consumerId = consumer == null ? null : consumer.getAccountId();
        boolean authenticated = consumer != null && consumer.isAuthenticated();

        if (authenticated) { // If we are switching to previous authenticated consumer, remove unauth conv
            refreshUnauthConversation();
        }

        // An unauthenticated account with an empty account id sends null rather than an empty
        // string as the consumer id.
        if (!authenticated && consumer != null && TextUtils.isEmpty(consumer.getAccountId())) {
            consumerId = null;
        }

        context.getSessionManager().authenticate(authParams, resolveIdp(), sessionId,
                scopes, consumerToken, consumerId, authenticated, new AuthCallback() {
                    @Override
                    public void onAuthSuccess(AccountInfo info) {
                        Logger.appLog.debug("IdpTask", "onAuthSuccess: Consumer: " + Logger.appLog.describe(info));
                        conversationStore.saveConsumer(brandId, info.getConsumerId());
                        completeIdp();
                    }

                    @Override
                    public void onAuthFailed(AuthError error) {
                        // A null error leaves the task callback uncalled, so the task neither
                        // fails nor completes from this path.
                        if (error != null) {
                            Logger.appLog.debug("IdpTask", "onAuthFailed: error: " + error.toString());
                            callback.failWithDetails(TaskType.IDP, ErrorType.IDP, error.getMessage(), error.getCode());
                        }
                    }

                    @Override
                    public void onAccountChanged(AccountInfo prev, AccountInfo current) {
                        // Data is reset from the old to the new consumer first; only then is the
                        // old consumer removed and the new one saved.
                        persistAuthState(prev, current);
                        conversationStore.removeConsumer(prev.getConsumerId());
                        conversationStore.saveConsumer(brandId, current.getConsumerId());
                        completeIdp();
                    }
                });
    }

    /**
     * Tries three sources in order, taking the first non-empty one: the brand's "idp" config
     * value, then the stored "idp" preference for the brand, then the "asyncMessagingEnt" config
     * value with its first "msg" replaced by "idp". For example, "a.msg.b" becomes "a.idp.b".
     */
    private String resolveIdp() {

        String idp = store.getConfigValue(brandId, "idp");
        if (TextUtils.isEmpty(idp)) {
            idp = PreferenceManager.getInstance()
                    .getString("idp", brandId, null);
        }
        if (TextUtils.isEmpty(idp)) {
            idp = store.getConfigValue(brandId, "asyncMessagingEnt")
                    .replaceFirst("msg", "idp");
        }
        return idp;
    }

    /**
     * Shared finish for every successful path. It clears the account's session, also clears its
     * auth state when the token store holds nothing for this brand, and then traces completion and
     * completes the task.
     */
    private void completeIdp() {

        Account account = store.getAccount(brandId);
        if (account != null) {
            account.clearSession();
            ConsumerTokenStore tokenStore = ConsumerTokenStore.getInstance();
            boolean hasToken = tokenStore.contains(brandId);
            if (!hasToken) {
                account.clearAuthState();
            }
        }
        TaskTrace.traceIdpCompleted();

        callback.complete();
    }

    /**
     * Asks the app-wide messaging controller to reset all brand data, moving it from the previous
     * consumer id to the current one.
     */
    private void persistAuthState(AccountInfo prev, AccountInfo current) {

        String newConsumer = current.getConsumerId();
        String oldConsumer = prev.getConsumerId();
        AppContainer.getInstance().getMessagingController().resetAllData(brandId, oldConsumer, newConsumer);
    }
}
