// Stands in for the server's secure forms, satisfaction surveys and co-browse calls, served by MessagingServer.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Secure forms: an agent's form invitation is a message of content type FORM_INVITATION whose text
 * is {"invitationId", "formId", "title"}; "ms.GenerateUploadToken" answers a one-time token and,
 * as token data, the URL of the form page it serves (/forms/{invitationId}?token=...); the
 * consumer's submission message (a ContentEvent naming the form) is kept. Surveys:
 * "ms.SubmitSurvey" bodies and CSAT ratings are kept. Co-browse: a call is a COBROWSE dialog of
 * the conversation whose payload is {"mode": "VIDEO_CALL" or "VOICE_CALL", "url", "state":
 * "INVITED" or "ENDED"}, the URL a call page it serves (/calls/{dialogId}).
 */
public class FormService {

    public static final String FORM_INVITATION = "forms/secure-invitation";

    /**
     * One upload token per invitation, kept while the form page may be asked for.
     */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> titles = new HashMap<>();
    private final List<JSONObject> submissions = new ArrayList<>();
    private final List<JSONObject> surveys = new ArrayList<>();
    private final List<JSONObject> ratings = new ArrayList<>();
    /**
     * Conversation id to its co-browse dialogs.
     */
    private final Map<String, List<JSONObject>> calls = new HashMap<>();
    private String host;

    void setHost(String host) {
        this.host = host;
    }

    /**
     * The text of a new form invitation message.
     */
    synchronized String invite(String title) throws JSONException {
        String invitationId = UUID.randomUUID().toString();
        titles.put(invitationId, title);
        return new JSONObject().put("invitationId", invitationId).put("formId", "form-" + invitationId).put("title", title).toString();
    }

    /**
     * A socket request this service answers, as {type, code, body}; null for the others.
     */
    synchronized Object[] onRequest(String type, JSONObject body) throws JSONException {
        if (type.equals("ms.GenerateUploadToken")) {
            String invitationId = body.optString("deviceId");
            if (!titles.containsKey(invitationId)) {
                return new Object[]{"StringResponse", 404, "Unknown form invitation " + invitationId};
            }
            String token = UUID.randomUUID().toString();
            tokens.put(invitationId, token);
            String url = "https://" + host + "/forms/" + invitationId + "?token=" + token;
            return new Object[]{"ms.GenerateUploadTokenResponse", 200, new JSONObject().put("token", token).put("tokenData", url)};
        }
        if (type.equals("ms.SubmitSurvey")) {
            surveys.add(body);
            return new Object[]{"StringResponse", 200, ""};
        }
        return null;
    }

    /**
     * Keeps a consumer's content event that submits a form.
     */
    synchronized void onContentEvent(JSONObject event) {
        if (event.has("form")) {
            submissions.add(event);
        }
    }

    synchronized void onRating(JSONObject body) {
        ratings.add(body);
    }

    /**
     * Serves the form and call pages; null for other paths.
     */
    synchronized MockResponse answer(RecordedRequest request) {
        String[] path = request.getRequestUrl().encodedPath().split("/");
        if (path.length == 3 && path[1].equals("forms") && titles.containsKey(path[2])) {
            if (!String.valueOf(tokens.get(path[2])).equals(request.getRequestUrl().queryParameter("token"))) {
                return new MockResponse().setResponseCode(403);
            }
            return page(titles.get(path[2]), "<form><input name=\"card\"></form>");
        }
        if (path.length == 3 && path[1].equals("calls")) {
            for (List<JSONObject> dialogs : calls.values()) {
                for (JSONObject dialog : dialogs) {
                    if (dialog.optString("dialogId").equals(path[2])) {
                        return page("Call", "<video autoplay></video>");
                    }
                }
            }
        }
        return null;
    }

    private static MockResponse page(String title, String body) {
        return new MockResponse().setHeader("Content-Type", "text/html").setBody("<html><head><title>" + title + "</title></head><body>" + body + "</body></html>");
    }

    /**
     * Opens a call in the conversation (ending any open one); returns its dialog id.
     */
    synchronized String startCall(String conversationId, boolean video) throws JSONException {
        endCall(conversationId);
        String dialogId = UUID.randomUUID().toString();
        JSONObject payload = new JSONObject().put("mode", video ? "VIDEO_CALL" : "VOICE_CALL")
                .put("url", "https://" + host + "/calls/" + dialogId).put("state", "INVITED");
        JSONObject dialog = new JSONObject().put("conversationId", conversationId).put("dialogId", dialogId)
                .put("channelType", "COBROWSE").put("state", "OPEN").put("open", true)
                .put("startTimestamp", System.currentTimeMillis()).put("endTimestamp", -1).put("payload", payload.toString());
        calls.computeIfAbsent(conversationId, id -> new ArrayList<>()).add(dialog);
        return dialogId;
    }

    /**
     * Ends the open call of the conversation; false when there is none.
     */
    synchronized boolean endCall(String conversationId) throws JSONException {
        for (JSONObject dialog : calls.getOrDefault(conversationId, new ArrayList<>())) {
            if (dialog.getBoolean("open")) {
                JSONObject payload = new JSONObject(dialog.getString("payload")).put("state", "ENDED");
                dialog.put("state", "CLOSE").put("open", false).put("endTimestamp", System.currentTimeMillis()).put("payload", payload.toString());
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the conversation's call dialogs to those of its change.
     */
    synchronized void addDialogs(String conversationId, JSONArray dialogs) {
        for (JSONObject dialog : calls.getOrDefault(conversationId, new ArrayList<>())) {
            dialogs.put(dialog);
        }
    }

    /**
     * The surveys and CSAT ratings kept for the conversation, as text ("" for none).
     */
    synchronized String describe(String conversationId) {
        StringBuilder text = new StringBuilder();
        for (JSONObject survey : surveys) {
            if (survey.optString("answers").contains(conversationId)) {
                text.append(", survey ").append(survey.optString("answers"));
            }
        }
        for (JSONObject rating : ratings) {
            if (conversationId.equals(rating.optString("conversationId"))) {
                text.append(", CSAT ").append(rating.optInt("score")).append(" of ").append(rating.optInt("maxScore"));
            }
        }
        return text.toString();
    }

    public synchronized List<JSONObject> getSubmissions() {
        return new ArrayList<>(submissions);
    }

    public synchronized List<JSONObject> getSurveys() {
        return new ArrayList<>(surveys);
    }

    public synchronized List<JSONObject> getRatings() {
        return new ArrayList<>(ratings);
    }
}
