// Stands in for the monitoring service (engagement attributes, engagements) and the campaign, window and connector configuration, served by MessagingServer.
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the monitoring requests: send SDE (app/report) keeps the engagement attributes and page
 * of the visitor, get engagement (app/engagement) also answers the set-up engagements whose entry
 * points are among those sent; both answer with the visitor, session and page ids it assigns (a
 * visitor is found again by the vid parameter). The configuration host answers the campaign
 * revisions and window configurations of the set-up engagements and the set-up connectors.
 */
public class MonitoringService {

    private static final Pattern MONITORING = Pattern.compile("/api/account/([^/]+)/app/(report|engagement)");
    private static final Pattern CONNECTORS = Pattern.compile("/api/account/[^/]+/configuration/connectors");
    private static final Pattern REVISION = Pattern.compile(
            "/api/account/[^/]+/configuration/le-campaigns/campaigns/([^/]+)/engagements/([^/]+)/revision/([^/]+)");
    private static final Pattern WINDOW = Pattern.compile("/api/account/[^/]+/configuration/engagement-window/window-confs/([^/]+)");

    /**
     * One engagement of a campaign the account is set up with.
     */
    public static final class Engagement {
        final long campaignId;
        final long engagementId;
        final int revision;
        final String language;
        final String windowId;
        final String welcomeMessage;
        final List<String> entryPoints;

        /**
         * @param windowId       its window configuration, or null for none
         * @param welcomeMessage the window's welcome message text (shown every conversation), or
         *                       null for none
         * @param entryPoints    the entry points it is offered on: it matches a request sending
         *                       any of them
         */
        public Engagement(long campaignId, long engagementId, int revision, String language, String windowId,
                          String welcomeMessage, String... entryPoints) {
            this.campaignId = campaignId;
            this.engagementId = engagementId;
            this.revision = revision;
            this.language = language;
            this.windowId = windowId;
            this.welcomeMessage = welcomeMessage;
            this.entryPoints = Arrays.asList(entryPoints);
        }
    }

    /**
     * A visitor with its one session, its latest page and the engagement attributes it reported.
     */
    private static final class Visitor {
        final String id = UUID.randomUUID().toString();
        final String sessionId = UUID.randomUUID().toString();
        String pageId;
        final JSONArray attributes = new JSONArray();
    }

    private final List<Engagement> engagements = new ArrayList<>();
    /**
     * Connector id to its issuer display name.
     */
    private final Map<String, String> connectors = new LinkedHashMap<>();
    private final Map<String, Visitor> visitors = new HashMap<>();

    /**
     * The campaigns' engagements the account is set up with, replacing earlier ones.
     */
    public synchronized void setEngagements(Engagement... engagements) {
        this.engagements.clear();
        this.engagements.addAll(Arrays.asList(engagements));
    }

    /**
     * A consumer-identity connector of the account.
     */
    public synchronized void addConnector(long id, String issuerDisplayName) {
        connectors.put(String.valueOf(id), issuerDisplayName);
    }

    /**
     * The engagement attributes the visitor reported, in order, or null for an unknown visitor.
     */
    public synchronized JSONArray getEngagementAttributes(String visitorId) {
        Visitor visitor = visitors.get(visitorId);
        return visitor == null ? null : visitor.attributes;
    }

    /**
     * The answer to a request of this service, or null when the path is not one of its.
     */
    synchronized MockResponse answer(RecordedRequest request) throws JSONException {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        Matcher matcher = MONITORING.matcher(path);
        if (matcher.matches() && request.getMethod().equals("POST")) {
            return monitor(matcher.group(1), matcher.group(2).equals("engagement"), url, new JSONObject(request.getBody().readUtf8()));
        }
        if (CONNECTORS.matcher(path).matches()) {
            List<String> asked = url.queryParameterValues("connector");
            JSONArray answer = new JSONArray();
            for (Map.Entry<String, String> connector : connectors.entrySet()) {
                if (asked.isEmpty() || asked.contains(connector.getKey())) {
                    answer.put(new JSONObject().put("id", Long.parseLong(connector.getKey()))
                            .put("configuration", new JSONObject().put("issuerDisplayName", connector.getValue())));
                }
            }
            // No connector: an empty body.
            return json(200, answer.length() == 0 ? "" : answer.toString());
        }
        matcher = REVISION.matcher(path);
        if (matcher.matches()) {
            for (Engagement engagement : engagements) {
                if (String.valueOf(engagement.campaignId).equals(matcher.group(1)) && String.valueOf(engagement.engagementId).equals(matcher.group(2))
                        && String.valueOf(engagement.revision).equals(matcher.group(3))) {
                    return json(200, new JSONObject().put("language", engagement.language).put("windowId", engagement.windowId).toString());
                }
            }
            return new MockResponse().setResponseCode(404);
        }
        matcher = WINDOW.matcher(path);
        if (matcher.matches()) {
            for (Engagement engagement : engagements) {
                if (matcher.group(1).equals(engagement.windowId)) {
                    JSONObject window = new JSONObject();
                    if (engagement.welcomeMessage != null) {
                        window.put("welcomeMessage", new JSONObject().put("isEnabled", true).put("text", engagement.welcomeMessage)
                                .put("whenToPresent", "EVERY_TIME"));
                    }
                    return json(200, new JSONObject().put("json", window).toString());
                }
            }
            return new MockResponse().setResponseCode(404);
        }
        return null;
    }

    private MockResponse monitor(String account, boolean engagementAsked, HttpUrl url, JSONObject body) throws JSONException {
        String vid = url.queryParameter("vid");
        Visitor visitor = vid == null ? null : visitors.get(vid);
        if (visitor == null) {
            visitor = new Visitor();
            visitors.put(visitor.id, visitor);
        }
        // The page goes on while the request names it; otherwise a new page starts.
        String pageId = body.optString("pageId", null);
        if (visitor.pageId == null || !visitor.pageId.equals(pageId)) {
            visitor.pageId = UUID.randomUUID().toString();
        }
        JSONArray attributes = body.optJSONArray("engagementAttributes");
        for (int i = 0; attributes != null && i < attributes.length(); i++) {
            visitor.attributes.put(attributes.get(i));
        }
        JSONObject answer = new JSONObject().put("visitorId", visitor.id).put("sessionId", visitor.sessionId)
                .put("pageId", visitor.pageId).put("siteId", account);
        if (engagementAsked) {
            JSONArray details = new JSONArray();
            JSONArray entryPoints = body.optJSONArray("entryPoints");
            for (Engagement engagement : engagements) {
                if (matches(engagement, entryPoints)) {
                    details.put(new JSONObject().put("campaignId", String.valueOf(engagement.campaignId))
                            .put("engagementId", String.valueOf(engagement.engagementId))
                            .put("engagementRevision", String.valueOf(engagement.revision))
                            .put("contextId", UUID.randomUUID().toString())
                            .put("connectorId", connector(body.optJSONArray("identities"))));
                }
            }
            // No engagement for the entry points: the answer has no engagementDetails.
            if (details.length() > 0) {
                answer.put("engagementDetails", details);
            }
        }
        return json(200, answer.toString());
    }

    private static boolean matches(Engagement engagement, JSONArray entryPoints) {
        for (int i = 0; entryPoints != null && i < entryPoints.length(); i++) {
            if (engagement.entryPoints.contains(entryPoints.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The set-up connector an identity's token names (the app sends the connector it found as
     * the token), or null.
     */
    private String connector(JSONArray identities) {
        for (int i = 0; identities != null && i < identities.length(); i++) {
            String token = identities.optJSONObject(i) == null ? null : identities.optJSONObject(i).optString("tkn", null);
            if (token != null && connectors.containsKey(token)) {
                return token;
            }
        }
        return null;
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body);
    }
}
