package monitoring;

import android.content.Context;

import app.tasks.AccdnConnectorsTask;
import app.tasks.GetEngagementTask;
import app.tasks.LpTagTask;
import app.tasks.SendSdeTask;

import auth.AuthType;
import auth.AuthenticationParams;

import cache.ParamsCache;

import callbacks.EngagementCallback;
import callbacks.ErrorCallback;
import callbacks.MonitoringCallback;
import callbacks.MonitoringErrorType;

import core.AppContext;

import engagement.EngagementState;

import environment.Environment;

import model.AccountInfo;
import model.Identity;

import params.MonitoringParams;

import responses.EngagementResponse;

import state.Session;

import task.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The engagement facade: sends the consumer's engagement attributes (SDE) and requests the
 * consumer's engagement through the monitoring task chain (service domains, connectors, then the
 * send-SDE or get-engagement request), and keeps the state of the last engagement request.
 */
public class EngagementManager {

    public static final EngagementManager instance = new EngagementManager();

    private final EngagementStorage storage = new EngagementStorage();

    private EngagementManager() {
    }

    public EngagementStorage getStorage() {
        return storage;
    }

    /**
     * Reports the engagement attributes of params for the identities; the callback hears the
     * answer or why the chain ended, on the main thread.
     */
    public void sendSde(Context context, List<Identity> identities, MonitoringParams params, MonitoringCallback callback) {
        runChain(new SendSdeTask(context, identities, params, callback), callback::onError);
    }

    /**
     * Requests the consumer's engagement for the identities, then loads its window configuration
     * (welcome message) before answering.
     */
    public void fetchEngagement(Context context, List<Identity> identities, MonitoringParams params, EngagementCallback callback) {
        ArrayList<String> ids = new ArrayList<>();
        for (Identity identity : identities) {
            ids.add(identity.subject());
        }
        storage.setLastState(new EngagementState(ids, params == null ? null : params.entryPoints()));
        runChain(new GetEngagementTask(context, identities, params, sessionIdKeeper(callback), false), callback::onError);
    }

    /**
     * Requests the engagement again for consumer ids (the subjects of the identities asked for
     * before); sync answers without loading the window configuration. The token is not sent: the
     * chain hands the request the connector it found.
     */
    public void fetchEngagement(Context context, ArrayList<String> ids, MonitoringParams params, String token, EngagementCallback callback, boolean sync) {
        storage.setLastState(new EngagementState(ids, params == null ? null : params.entryPoints()));
        List<Identity> identities = new ArrayList<>();
        for (String id : ids) {
            identities.add(new Identity(id, null));
        }
        runChain(new GetEngagementTask(context, identities, params, sessionIdKeeper(callback), sync), callback::onError);
    }

    /**
     * Runs service domains, then connectors, then last, for the brand the SDK was started for.
     */
    private void runChain(Task last, ErrorCallback errors) {
        String brandId = AppContext.instance.getBrandId();
        ParamsCache domains = startSession(brandId);
        AuthenticationParams authParams = authenticationParams();
        Task connectors = new AccdnConnectorsTask(brandId, authParams, domains, errors, last);
        new LpTagTask(brandId, domains, authParams, errors, connectors).executeNextTask(Collections.emptyMap());
    }

    /**
     * Keeps the brand's monitoring session (visitor and session ids) across requests; a new brand
     * starts a new one. Returns the cache the service domains are stored in.
     */
    private synchronized ParamsCache startSession(String brandId) {
        Session session = Environment.current().session();
        if (session == null || !brandId.equals(session.accountId())) {
            session = new Session(brandId, new ParamsCache());
            Environment.current().setSession(session);
        }
        return session.domains();
    }

    /**
     * The authenticated consumer's parameters, else those of an unauthenticated consumer.
     */
    private static AuthenticationParams authenticationParams() {
        AccountInfo accountInfo = AppContext.instance.getSessionManager().getAccountInfo();
        if (accountInfo != null && accountInfo.getAuthParams() != null) {
            return accountInfo.getAuthParams();
        }
        return new AuthenticationParams(AuthType.UN_AUTH);
    }

    /**
     * Stores the answer's session id in the monitoring session, so the next request continues it.
     */
    private static EngagementCallback sessionIdKeeper(final EngagementCallback callback) {
        return new EngagementCallback() {
            @Override
            public void onSuccess(EngagementResponse response) {
                Session session = Environment.current().session();
                if (session != null && response.getSessionId() != null) {
                    session.setSessionId(response.getSessionId());
                }
                callback.onSuccess(response);
            }

            @Override
            public void onError(MonitoringErrorType type, Throwable error) {
                callback.onError(type, error);
            }
        };
    }
}
