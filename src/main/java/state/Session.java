package state;

import cache.ParamsCache;

import model.Identity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The monitoring session of one account: its service hosts (from the service-domain map), and
 * what the monitoring service answered (visitor and session ids, engagement config, connector id)
 * and was asked for (identities, entry points), reused by the next request.
 */
public class Session {

    /** Service-domain map key of the monitoring service. */
    private static final String MONITORING_KEY = "monitoring";
    /** Service-domain map key of the configuration host (campaign revisions, window configs). */
    private static final String GATEWAY_KEY = "acCdnDomain";
    /** Service-domain map key of the consumer identity service, the issuer of guest identities. */
    private static final String IDP_KEY = "idp";

    private final String accountId;
    private final ParamsCache domains;
    private volatile String visitorId;
    private volatile String sessionId;
    private volatile String connectorId;
    private volatile JSONObject engagementConfig;
    private volatile ArrayList<Identity> identities;
    private volatile JSONArray entryPoints;

    public Session(String accountId, ParamsCache domains) {
        this.accountId = accountId;
        this.domains = domains;
    }

    /**
     * Where the service-domain lookup stores the account's service hosts.
     */
    public ParamsCache domains() {
        return domains;
    }

    public String accountId() {
        return accountId;
    }

    /**
     * The account's monitoring host, the first placeholder of the monitoring URLs.
     */
    public String accountNumber() {
        return domains.get(MONITORING_KEY);
    }

    /**
     * No engagement revision is known before the service answers; the monitoring URLs leave it out.
     */
    public String revisionId() {
        return null;
    }

    public String gatewayHost() {
        return domains.get(GATEWAY_KEY);
    }

    public String host() {
        return domains.get(IDP_KEY);
    }

    public String visitorId() {
        return visitorId;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }

    public String sessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setConnectorId(String connectorId) {
        this.connectorId = connectorId;
    }

    public void setEngagementConfig(JSONObject engagementConfig) {
        this.engagementConfig = engagementConfig;
    }

    public void setIdentities(ArrayList<Identity> identities) {
        this.identities = identities;
    }

    public void setEntryPoints(JSONArray entryPoints) {
        this.entryPoints = entryPoints;
    }
}
