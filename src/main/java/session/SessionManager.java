package session;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ams.dialogs.Account;
import app.errors.ErrorUtils;
import app.errors.ErrorWrapper;
import auth.AuthenticationParams;
import auth.error.AuthErrorCode;
import authentication.AuthError;
import callbacks.AuthCallback;
import core.AppContext;
import core.ChatCallback;
import core.ConsumerTokenStore;
import logging.Logger;
import messaging.core.AppContainer;
import messaging.core.MessagingController;
import model.AccountInfo;
import network.HttpRequest;
import network.RequestManager;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import telemetry.RequestType;

/**
 * The consumer's authentication session: who is signed in, and the identity-provider (IDP)
 * request that signs in. A session failure (the server refused the token) starts a new
 * authentication with the last parameters; listeners hear every state change.
 * <p>
 * The IDP request is a POST to https://{idp}/api/authenticate with the JSON body
 * {authType, accessToken, sessionId, scopes, consumerToken, consumerId, authenticated}; the reply
 * is {"consumerId": ..., "token": ...}, the token being the consumer's JWT.
 */
public class SessionManager {

    public enum SessionState {
        /** No consumer is signed in. */
        SIGNED_OUT,
        AUTH_IN_PROGRESS,
        AUTHENTICATED,
        AUTH_FAILED
    }

    private static final String TAG = "SessionManager";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final int TIMEOUT_MS = 30000;

    private final List<SessionStateListener> listeners = new CopyOnWriteArrayList<>();
    private SessionState state = SessionState.SIGNED_OUT;
    private AccountInfo accountInfo;
    private Authentication lastAuthentication;

    public SessionManager() {
    }

    /**
     * The consumer id of the account, or null when there is no account.
     */
    public static String getAccountId(AccountInfo accountInfo) {
        return accountInfo == null ? null : accountInfo.getConsumerId();
    }

    public synchronized boolean isSignedIn() {
        return state == SessionState.AUTHENTICATED && accountInfo != null;
    }

    public synchronized AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void addListener(SessionStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SessionStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Forgets the last authentication, so a later session failure does not sign in again with it.
     * The signed-in account stays.
     */
    public synchronized void resetAuth() {
        lastAuthentication = null;
    }

    /**
     * Signs the consumer in at the identity provider idp. The callback hears onAuthSuccess, or
     * onAccountChanged when another consumer was signed in before, or onAuthFailed.
     */
    public void authenticate(AuthenticationParams params, String idp, String sessionId, List<String> scopes,
                             String token, String consumerId, boolean authenticated, AuthCallback callback) {
        Authentication authentication = new Authentication(params, idp, sessionId, scopes, token, consumerId, authenticated, callback);
        synchronized (this) {
            lastAuthentication = authentication;
        }
        run(authentication);
    }

    /**
     * The server refused the session (error). The consumer is authenticated again with the last
     * parameters; with none, the session ends and onEnded runs.
     */
    public void onSessionFailure(ErrorWrapper error, Runnable onEnded) {
        Logger.warn(TAG, "Session failure: " + error.getCode() + " " + error.getMessage());
        Authentication authentication;
        synchronized (this) {
            authentication = lastAuthentication;
        }
        if (authentication == null) {
            setState(SessionState.AUTH_FAILED, accountInfo);
            onEnded.run();
            return;
        }
        run(authentication);
    }

    /**
     * Signs the consumer out (logout).
     */
    public void clear() {
        synchronized (this) {
            lastAuthentication = null;
        }
        ConsumerTokenStore.getInstance().clear();
        setState(SessionState.SIGNED_OUT, null);
    }

    private void run(final Authentication authentication) {
        setState(SessionState.AUTH_IN_PROGRESS, getAccountInfo());
        String body;
        try {
            body = authentication.toJson().toString();
        } catch (JSONException e) {
            fail(authentication, new AuthError(AuthErrorCode.CLIENT, e.getMessage()));
            return;
        }
        IdpRequest request = new IdpRequest("https://" + authentication.idp + "/api/authenticate", body);
        request.setTimeout(TIMEOUT_MS);
        request.setCallback(new ChatCallback<String, Exception>() {
            @Override
            public void onSuccess(String response) {
                onIdpResponse(authentication, response);
            }

            @Override
            public void onError(Exception error) {
                // A refused access token (401) has expired; the app is asked for a new one.
                boolean expired = ErrorUtils.isRetryable(error) && !TextUtils.isEmpty(authentication.params.getAccessToken());
                fail(authentication, new AuthError(expired ? AuthErrorCode.TOKEN_EXPIRED : AuthErrorCode.IDP_FAILURE, error.getMessage()));
            }
        });
        RequestManager.enqueue(request);
    }

    private void onIdpResponse(Authentication authentication, String response) {
        AccountInfo current;
        try {
            JSONObject json = new JSONObject(response);
            current = new AccountInfo(json.getString("consumerId"), json.getString("token"), authentication.params);
        } catch (JSONException e) {
            fail(authentication, new AuthError(AuthErrorCode.IDP_FAILURE, "Unreadable IDP reply: " + e.getMessage()));
            return;
        }
        AccountInfo previous = getAccountInfo();
        storeOnBrandAccount(current);
        setState(SessionState.AUTHENTICATED, current);
        String previousId = getAccountId(previous);
        if (previousId != null && !TextUtils.equals(previousId, current.getConsumerId())) {
            authentication.callback.onAccountChanged(previous, current);
        } else {
            authentication.callback.onAuthSuccess(current);
        }
    }

    private void fail(Authentication authentication, AuthError error) {
        Logger.warn(TAG, "Authentication failed: " + error);
        setState(SessionState.AUTH_FAILED, getAccountInfo());
        authentication.callback.onAuthFailed(error);
    }

    /**
     * The brand's account carries the token the socket is opened with; the token store records
     * that the brand has a valid consumer token.
     */
    private void storeOnBrandAccount(AccountInfo current) {
        MessagingController controller = AppContainer.getInstance().getMessagingController();
        String brandId = AppContext.instance.getBrandId();
        Account account = controller == null || brandId == null ? null : controller.brandManager.getAccount(brandId);
        if (account != null) {
            account.setToken(current.getAccessToken());
            account.setAccountId(current.getConsumerId());
        }
        if (brandId != null) {
            ConsumerTokenStore.getInstance().add(brandId);
        }
    }

    private void setState(SessionState newState, AccountInfo newAccount) {
        SessionState oldState;
        AccountInfo oldAccount;
        synchronized (this) {
            oldState = state;
            oldAccount = accountInfo;
            state = newState;
            accountInfo = newAccount;
        }
        for (SessionStateListener listener : listeners) {
            listener.onStateChanged(oldState, newState, oldAccount, newAccount);
        }
    }

    /**
     * The arguments of one authenticate call, kept to authenticate again after a session failure.
     */
    private static final class Authentication {
        final AuthenticationParams params;
        final String idp;
        final String sessionId;
        final List<String> scopes;
        final String token;
        final String consumerId;
        final boolean authenticated;
        final AuthCallback callback;

        Authentication(AuthenticationParams params, String idp, String sessionId, List<String> scopes, String token,
                       String consumerId, boolean authenticated, AuthCallback callback) {
            this.params = params;
            this.idp = idp;
            this.sessionId = sessionId;
            this.scopes = scopes;
            this.token = token;
            this.consumerId = consumerId;
            this.authenticated = authenticated;
            this.callback = callback;
        }

        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("authType", params.getAuthType().name());
            json.put("accessToken", params.getAccessToken());
            json.put("sessionId", sessionId);
            json.put("scopes", scopes == null ? new JSONArray() : new JSONArray(scopes));
            json.put("consumerToken", token);
            json.put("consumerId", consumerId);
            json.put("authenticated", authenticated);
            return json;
        }
    }

    /**
     * The IDP request: a POST with a JSON body.
     */
    private static final class IdpRequest extends HttpRequest {
        private final String body;

        IdpRequest(String url, String body) {
            super(url, RequestType.NOT_TRACKING);
            this.body = body;
        }

        @Override
        protected RequestBody getBody() {
            return RequestBody.create(body, JSON);
        }
    }
}
