// Stands in for the messaging server (its HTTPS services and the conversation socket), on loopback.
package server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves, over TLS with a certificate made at start: the service-domain lookup (this server for
 * every service), site settings, consumer authentication (an access token, or none for an
 * unauthenticated consumer, for the token the socket sends) and the conversation socket (frames as
 * in protocol/package-info.java). It keeps the consumers' conversations and messages from what it
 * is sent and answers from them; an agent can post messages in the latest open conversation and
 * close it through postAgentMessage and closeConversation.
 */
public class MessagingServer {

    private static final String HOST = "localhost";
    private static final String AGENT_ID = "agent";
    private static final String AGENT_NAME = "Maria";
    private static final String[] SERVICES = {"asyncMessagingEnt", "idp", "acCdnDomain", "msgHist", "pusher", "monitoring", "leCdnDomain", "swift"};

    private final String accessToken;
    private final String tokenConsumerId = UUID.randomUUID().toString();
    /**
     * Socket token to consumer id.
     */
    private final Map<String, String> socketTokens = new HashMap<>();
    private final List<Conversation> conversations = new ArrayList<>();
    private final List<Socket> sockets = new ArrayList<>();
    private final MockWebServer web = new MockWebServer();
    /**
     * The monitoring service and campaign configuration, set up through it.
     */
    public final MonitoringService monitoring = new MonitoringService();
    /**
     * The push service: pending proactive messages, their deletion and the badge.
     */
    public final PushService push = new PushService();
    /**
     * Secure forms, surveys and co-browse calls.
     */
    public final FormService forms = new FormService();
    /**
     * The file service: upload and download URLs and the stored files.
     */
    public final FileService files = new FileService();
    private final LinkPages pages = new LinkPages();
    private HeldCertificate certificate;
    /**
     * How many of the next service-domain lookups are answered "retry in 100 ms" (at most 3 tries).
     */
    public volatile int serviceDomainRetries;
    /**
     * The account's site settings, entries {"id": "<key>", "propertyValue": {"value": ...}}; none unless set.
     */
    public volatile JSONArray siteSettings = new JSONArray();

    /**
     * @param accessToken the one access token the consumer authentication accepts (for one
     *                    authenticated consumer)
     */
    public MessagingServer(String accessToken) {
        this.accessToken = accessToken;
    }

    public void start() throws IOException {
        certificate = new HeldCertificate.Builder().addSubjectAlternativeName(HOST)
                .addSubjectAlternativeName(InetAddress.getLoopbackAddress().getHostAddress()).build();
        web.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return answer(request);
                } catch (JSONException e) {
                    return new MockResponse().setResponseCode(400).setBody(String.valueOf(e.getMessage()));
                }
            }
        });
        web.start(InetAddress.getByName(HOST), 0);
        forms.setHost(getHost());
    }

    /**
     * "host:port": the host of the service-domain lookup and of every service it names.
     */
    public String getHost() {
        return HOST + ":" + web.getPort();
    }

    /**
     * The address of the link page (LinkPages) as a message names it: by the loopback address,
     * which a web address in text is recognized by, unlike a host without a top-level domain.
     */
    public String getPageUrl() {
        return "https://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + web.getPort() + LinkPages.PATH;
    }

    /**
     * The PEM text of the certificate the server presents, for the app's trust setting.
     */
    public String getCertificatePem() {
        return certificate.certificatePem();
    }

    /**
     * The agent writes in the latest open conversation, joining it first if needed.
     */
    public synchronized void postAgentMessage(String text) throws JSONException {
        postAgentMessage(text, "text/plain", "AGENT");
    }

    /**
     * The agent invites the consumer to fill in a secure form with this title; returns the
     * invitation's id.
     */
    public synchronized String postAgentForm(String title) throws JSONException {
        String invitation = forms.invite(title);
        postAgentMessage(invitation, FormService.FORM_INVITATION, "AGENT");
        return new JSONObject(invitation).getString("invitationId");
    }

    /**
     * The agent starts a video or voice call in the latest open conversation; returns the call's
     * dialog id.
     */
    public synchronized String startCall(boolean video) throws JSONException {
        Conversation conversation = openConversation(null);
        if (conversation == null) {
            throw new IllegalStateException("No open conversation");
        }
        String dialogId = forms.startCall(conversation.id, video);
        notifyChange(conversation);
        return dialogId;
    }

    /**
     * The agent ends the call of the latest open conversation.
     */
    public synchronized void endCall() throws JSONException {
        Conversation conversation = openConversation(null);
        if (conversation == null || !forms.endCall(conversation.id)) {
            throw new IllegalStateException("No call");
        }
        notifyChange(conversation);
    }

    /**
     * The same with the content type given ("RichContentEvent" for structured content, JSON text) and the role it is
     * posted in ("CONTROLLER" for a bot).
     */
    public synchronized void postAgentMessage(String text, String contentType, String role) throws JSONException {
        Conversation conversation = openConversation(null);
        if (conversation == null) {
            throw new IllegalStateException("No open conversation");
        }
        if (conversation.agentId == null) {
            conversation.agentId = AGENT_ID;
            notifyChange(conversation);
        }
        if (conversation.agentTyping) {
            agentTyping(false);
        }
        addMessage(conversation, UUID.randomUUID().toString(), AGENT_ID, role, text, contentType, null, null);
    }

    /**
     * The agent sends a file in the latest open conversation, joining it first if needed (in the role given: "CONTROLLER"
     * for a bot).
     */
    public synchronized void postAgentFile(String name, byte[] bytes, String role) throws JSONException {
        Conversation conversation = openConversation(null);
        if (conversation == null) {
            throw new IllegalStateException("No open conversation");
        }
        if (conversation.agentId == null) {
            conversation.agentId = AGENT_ID;
            notifyChange(conversation);
        }
        if (conversation.agentTyping) {
            agentTyping(false);
        }
        String contentType = URLConnection.guessContentTypeFromName(name);
        JSONObject file = new JSONObject().put("fileUrl", files.store(name, bytes)).put("dataUri", "");
        addMessage(conversation, UUID.randomUUID().toString(), AGENT_ID, role, name, contentType != null ? contentType : "application/octet-stream", null, file);
    }

    public void postAgentFile(String name, String path, String role) throws IOException, JSONException {
        postAgentFile(name, Files.readAllBytes(Paths.get(path)), role);
    }

    /**
     * The agent closes the latest open conversation.
     */
    public synchronized void closeConversation() throws JSONException {
        Conversation conversation = openConversation(null);
        if (conversation == null) {
            throw new IllegalStateException("No open conversation");
        }
        close(conversation, "AGENT");
        notifyChange(conversation);
    }

    /**
     * The agent starts (true) or stops typing in the latest open conversation: a chat-state event
     * (COMPOSING or ACTIVE) to the sockets subscribed to its dialog.
     */
    public synchronized void agentTyping(boolean typing) throws JSONException {
        Conversation conversation = openConversation(null);
        if (conversation == null) {
            throw new IllegalStateException("No open conversation");
        }
        conversation.agentTyping = typing;
        JSONObject event = new JSONObject().put("type", "ChatStateEvent").put("chatState", typing ? "COMPOSING" : "ACTIVE");
        JSONObject change = new JSONObject().put("originatorId", AGENT_ID).put("role", "AGENT").put("event", event);
        for (Socket socket : sockets) {
            if (socket.consumerId.equals(conversation.consumerId) && socket.dialogs.contains(conversation.dialogId)) {
                socket.sendMessages(conversation, new JSONArray().put(change));
            }
        }
    }

    /**
     * What the server keeps of the latest conversation: its state, TTR and messages (role: text).
     */
    public synchronized String describeLatestConversation() {
        if (conversations.isEmpty()) {
            return "no conversation";
        }
        Conversation conversation = conversations.get(conversations.size() - 1);
        StringBuilder text = new StringBuilder(conversation.state + ", TTR " + conversation.ttrType + ", messages:");
        for (JSONObject message : conversation.messages) {
            text.append(' ').append(message.optString("role")).append(": \"").append(message.optString("text")).append('"');
        }
        return text.append(forms.describe(conversation.id)).toString();
    }

    public void shutdown() throws IOException {
        synchronized (this) {
            for (Socket socket : sockets) {
                socket.webSocket.close(1001, "shutdown");
            }
        }
        web.shutdown();
    }

    private MockResponse answer(RecordedRequest request) throws JSONException {
        MockResponse monitored = monitoring.answer(request);
        if (monitored != null) {
            return monitored;
        }
        MockResponse pushed = push.answer(request, consumerOf(request.getHeader("Authorization")));
        if (pushed != null) {
            return pushed;
        }
        MockResponse form = forms.answer(request);
        if (form != null) {
            return form;
        }
        MockResponse file = files.answer(request);
        if (file != null) {
            return file;
        }
        MockResponse page = pages.answer(request);
        if (page != null) {
            return page;
        }
        synchronized (this) {
            MockResponse history = HistoryService.answer(request, consumerOf(request.getHeader("Authorization")), conversations, AGENT_ID, AGENT_NAME);
            if (history != null) {
                return history;
            }
        }
        String path = request.getRequestUrl().encodedPath();
        if (path.matches("/api/account/[^/]+/service-domains")) {
            if (serviceDomainRetries > 0) {
                serviceDomainRetries--;
                return json(200, new JSONObject().put("retry", new JSONObject().put("maxRetries", 3).put("timeout", 100)).toString());
            }
            JSONObject services = new JSONObject();
            for (String service : SERVICES) {
                services.put(service, getHost());
            }
            return json(200, new JSONObject().put("services", services).toString());
        }
        if (path.equals("/api/configuration")) {
            // Nor any SDK configuration.
            return json(200, new JSONObject().toString());
        }
        if (path.matches("/api/account/[^/]+/configuration/site-settings")) {
            return json(200, siteSettings.toString());
        }
        if (path.equals("/api/authenticate") && request.getMethod().equals("POST")) {
            JSONObject body = new JSONObject(request.getBody().readUtf8());
            String consumer;
            synchronized (this) {
                if (body.optString("authType").equals("UN_AUTH")) {
                    // An unauthenticated consumer stays the same while it shows a token it was given.
                    consumer = socketTokens.get(body.optString("consumerToken"));
                    if (consumer == null || consumer.equals(tokenConsumerId)) {
                        consumer = UUID.randomUUID().toString();
                    }
                } else if (accessToken.equals(body.optString("accessToken"))) {
                    consumer = tokenConsumerId;
                } else {
                    return json(401, new JSONObject().put("error", "unknown access token").toString());
                }
                String token = UUID.randomUUID().toString();
                socketTokens.put(token, consumer);
                return json(200, new JSONObject().put("consumerId", consumer).put("token", token).toString());
            }
        }
        if (path.matches("/messaging/account/[^/]+/consumer")) {
            String authorization = request.getHeader("Authorization");
            String consumer;
            synchronized (this) {
                consumer = authorization == null || !authorization.startsWith("jwt ") ? null : socketTokens.get(authorization.substring(4));
            }
            if (consumer == null) {
                return new MockResponse().setResponseCode(401);
            }
            return new MockResponse().withWebSocketUpgrade(new Socket(consumer));
        }
        return new MockResponse().setResponseCode(404);
    }

    /**
     * The consumer whose socket token the "Bearer" (any case) header shows, or null.
     */
    private synchronized String consumerOf(String authorization) {
        return authorization == null || !authorization.toLowerCase().startsWith("bearer ") ? null : socketTokens.get(authorization.substring(7));
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body);
    }

    /**
     * The latest open conversation of the consumer, or of anyone for null.
     */
    private Conversation openConversation(String consumer) {
        for (int i = conversations.size() - 1; i >= 0; i--) {
            Conversation conversation = conversations.get(i);
            if (conversation.state.equals("OPEN") && (consumer == null || conversation.consumerId.equals(consumer))) {
                return conversation;
            }
        }
        return null;
    }

    private Conversation findConversation(String consumer, String conversationId) {
        for (Conversation conversation : conversations) {
            if (conversation.id.equals(conversationId) && conversation.consumerId.equals(consumer)) {
                return conversation;
            }
        }
        return null;
    }

    private void close(Conversation conversation, String reason) {
        conversation.state = "CLOSE";
        conversation.closeReason = reason;
        conversation.endTime = System.currentTimeMillis();
        conversation.lastActivity = conversation.endTime;
    }

    /**
     * Stores a message in the conversation's dialog and sends it to the sockets subscribed to
     * the dialog.
     */
    private int addMessage(Conversation conversation, String eventId, String originatorId, String role, String text,
                           String contentType, JSONArray metadata, JSONObject file) throws JSONException {
        JSONObject record = new JSONObject();
        record.put("eventId", eventId);
        record.put("dialogId", conversation.dialogId);
        record.put("conversationId", conversation.id);
        record.put("sequence", conversation.messages.size());
        record.put("originatorId", originatorId);
        record.put("role", role);
        record.put("timestamp", System.currentTimeMillis());
        record.put("text", text);
        record.put("contentType", contentType);
        record.put("metadata", metadata);
        record.put("file", file);
        conversation.messages.add(record);
        conversation.lastActivity = record.getLong("timestamp");
        for (Socket socket : sockets) {
            if (socket.consumerId.equals(conversation.consumerId) && socket.dialogs.contains(conversation.dialogId)) {
                socket.sendMessages(conversation, new JSONArray().put(record));
            }
        }
        return record.getInt("sequence");
    }

    private void notifyChange(Conversation conversation) throws JSONException {
        for (Socket socket : sockets) {
            if (socket.consumerId.equals(conversation.consumerId) && socket.subscriptionId != null) {
                socket.sendChanges(new JSONArray().put(conversation.change()));
            }
        }
    }

    /**
     * One conversation of a consumer, with its one MAIN dialog.
     */
    final class Conversation {
        final String consumerId;
        final String id = UUID.randomUUID().toString();
        /**
         * The MAIN dialog goes by the conversation's id, as the app names it.
         */
        final String dialogId = id;
        final long startTime = System.currentTimeMillis();
        final List<JSONObject> messages = new ArrayList<>();
        String state = "OPEN";
        String ttrType;
        int ttrSeconds;
        String closeReason;
        String agentId;
        boolean agentTyping;
        long lastActivity = startTime;
        long endTime = -1;
        long version;

        Conversation(String consumerId) {
            this.consumerId = consumerId;
        }

        /**
         * The change as the conversation change notification carries it (model.MessageWrapper).
         */
        JSONObject change() throws JSONException {
            version++;
            JSONObject dialog = new JSONObject();
            dialog.put("conversationId", id);
            dialog.put("dialogId", dialogId);
            dialog.put("dialogType", "MAIN");
            dialog.put("channelType", "MESSAGING");
            dialog.put("state", state);
            dialog.put("open", state.equals("OPEN"));
            dialog.put("closeReason", closeReason);
            dialog.put("startTimestamp", startTime);
            dialog.put("endTimestamp", endTime);
            JSONObject consumer = new JSONObject();
            consumer.put("consumerIds", new JSONArray().put(consumerId));
            consumer.put("primaryIds", agentId == null ? new JSONArray() : new JSONArray().put(agentId));
            consumer.put("joinedAgents", agentId == null ? new JSONArray() : new JSONArray().put(agentId));
            JSONObject details = new JSONObject();
            details.put("state", state);
            details.put("consumer", consumer);
            if (ttrType != null) {
                details.put("ttr", new JSONObject().put("type", ttrType).put("timeoutSeconds", ttrSeconds));
            }
            details.put("closeReason", closeReason);
            details.put("conversationCloseReason", closeReason);
            details.put("startTime", startTime);
            details.put("lastActivity", lastActivity);
            details.put("version", version);
            details.put("sequenceInfo", new JSONObject().put("sequence", messages.size() - 1));
            JSONArray dialogs = new JSONArray().put(dialog);
            forms.addDialogs(id, dialogs);
            details.put("dialogs", dialogs);
            return new JSONObject().put("type", "UPSERT").put("info", new JSONObject().put("conversationId", id).put("details", details));
        }
    }

    /**
     * One consumer socket: its consumer, conversation subscription and the dialogs it subscribed to.
     */
    private final class Socket extends WebSocketListener {
        final String consumerId;
        WebSocket webSocket;
        String subscriptionId;
        final Set<String> dialogs = new HashSet<>();

        Socket(String consumerId) {
            this.consumerId = consumerId;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (MessagingServer.this) {
                this.webSocket = webSocket;
                sockets.add(this);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            synchronized (MessagingServer.this) {
                sockets.remove(this);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            synchronized (MessagingServer.this) {
                sockets.remove(this);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (MessagingServer.this) {
                long id = -1;
                try {
                    JSONObject frame = new JSONObject(text);
                    id = frame.getLong("id");
                    onRequest(id, frame.getString("type"), frame.getJSONObject("body"));
                } catch (JSONException e) {
                    reply(id, "StringResponse", 400, String.valueOf(e.getMessage()));
                }
            }
        }

        private void onRequest(long id, String type, JSONObject body) throws JSONException {
            Object[] answer = forms.onRequest(type, body);
            if (answer != null) {
                reply(id, (String) answer[0], (Integer) answer[1], answer[2]);
                return;
            }
            switch (type) {
                case "cqm.SubscribeExConversations": {
                    subscriptionId = UUID.randomUUID().toString();
                    reply(id, "cqm.SubscribeExConversationsResponse", 200, new JSONObject().put("subscriptionId", subscriptionId));
                    JSONArray changes = new JSONArray();
                    for (Conversation conversation : conversations) {
                        if (conversation.consumerId.equals(consumerId)) {
                            changes.put(conversation.change());
                        }
                    }
                    sendChanges(changes);
                    return;
                }
                case "cm.ConsumerRequestConversation": {
                    if (openConversation(consumerId) != null) {
                        reply(id, "StringResponse", 400, "Consumer " + consumerId + " already has open conversation");
                        return;
                    }
                    Conversation conversation = new Conversation(consumerId);
                    conversation.ttrType = body.optString("ttrType", null);
                    conversations.add(conversation);
                    reply(id, "cm.RequestConversationResponse", 200, new JSONObject().put("conversationId", conversation.id));
                    notifyChange(conversation);
                    return;
                }
                case "ms.PublishEvent": {
                    Conversation conversation = findConversation(consumerId, body.optString("conversationId"));
                    JSONObject event = body.getJSONObject("event");
                    if (event.optString("type").equals("ContentEvent")) {
                        forms.onContentEvent(event);
                        // A message sent before its dialog was known names the brand: it goes to the open conversation.
                        if (conversation == null) {
                            conversation = openConversation(consumerId);
                        }
                        if (conversation == null || !conversation.state.equals("OPEN")) {
                            reply(id, "StringResponse", 400, "No open conversation for the message");
                            return;
                        }
                        int sequence = addMessage(conversation, event.optString("eventId"), consumerId, "CONSUMER",
                                event.optString("message"), event.optString("contentType", "text/plain"), body.optJSONArray("metadata"), event.optJSONObject("file"));
                        reply(id, "ms.PublishEventResponse", 200, new JSONObject().put("sequence", sequence));
                        return;
                    }
                    if (conversation == null) {
                        reply(id, "StringResponse", 404, "Unknown conversation");
                        return;
                    }
                    reply(id, "ms.PublishEventResponse", 200, new JSONObject());
                    return;
                }
                case "cm.UpdateConversationField": {
                    Conversation conversation = findConversation(consumerId, body.optString("conversationId"));
                    if (conversation == null) {
                        reply(id, "StringResponse", 404, "Unknown conversation");
                        return;
                    }
                    String field = body.optString("field");
                    boolean changed = true;
                    if (field.equals("TTRField")) {
                        conversation.ttrType = body.getString("ttrType");
                        conversation.ttrSeconds = body.optInt("value");
                    } else if (field.equals("ConversationStateField") || field.equals("DialogChange")) {
                        if (!body.optString("state").equals("CLOSE")) {
                            reply(id, "StringResponse", 400, "Unsupported state " + body.optString("state"));
                            return;
                        }
                        changed = conversation.state.equals("OPEN");
                        if (changed) {
                            close(conversation, "CONSUMER");
                        }
                    } else if (field.equals("CSATRate")) {
                        forms.onRating(body);
                        changed = false;
                    } else {
                        reply(id, "StringResponse", 400, "Unknown field " + field);
                        return;
                    }
                    reply(id, "StringResponse", 200, "");
                    if (changed) {
                        notifyChange(conversation);
                    }
                    return;
                }
                case "ms.SubscribeMessagingEvents": {
                    String dialogId = body.optString("dialogId");
                    Conversation conversation = null;
                    for (Conversation c : conversations) {
                        if (c.dialogId.equals(dialogId) && c.consumerId.equals(consumerId)) {
                            conversation = c;
                        }
                    }
                    if (conversation == null) {
                        reply(id, "StringResponse", 404, "Unknown dialog " + dialogId);
                        return;
                    }
                    dialogs.add(dialogId);
                    reply(id, "GenericSubscribeResponse", 200, new JSONObject());
                    int fromSeq = body.optInt("fromSeq");
                    JSONArray records = new JSONArray();
                    for (JSONObject record : conversation.messages) {
                        if (record.getInt("sequence") >= fromSeq) {
                            records.put(record);
                        }
                    }
                    sendMessages(conversation, records);
                    return;
                }
                case "ms.GenerateURLForUploadFile":
                case "ms.GenerateURLForDownloadFile": {
                    String path = type.equals("ms.GenerateURLForUploadFile") ? files.uploadPath(body.optString("fileName"))
                            : files.downloadPath(body.optString("relativePath"));
                    if (path == null) {
                        reply(id, "StringResponse", 404, "Unknown file " + body.optString("relativePath"));
                        return;
                    }
                    reply(id, ".ams.ms.BaseGenerateURL$Response", 200, new JSONObject().put("relativePath", path));
                    return;
                }
                case "userprofile.GetUserProfile": {
                    String userId = body.optString("userId");
                    boolean agent = userId.equals(AGENT_ID);
                    if (!agent && !socketTokens.containsValue(userId)) {
                        reply(id, "StringResponse", 404, "Unknown user " + userId);
                        return;
                    }
                    JSONObject profile = new JSONObject().put("userId", userId).put("nickname", agent ? AGENT_NAME : "Consumer");
                    reply(id, "userprofile.GetUserProfileResponse", 200, profile);
                    return;
                }
                default:
                    reply(id, "StringResponse", 400, "Unsupported request " + type);
            }
        }

        void sendChanges(JSONArray changes) throws JSONException {
            JSONObject body = new JSONObject().put("subscriptionId", subscriptionId).put("changes", changes);
            send(new JSONObject().put("kind", "notification").put("type", "cqm.ExConversationChangeNotification").put("body", body));
        }

        void sendMessages(Conversation conversation, JSONArray records) throws JSONException {
            JSONObject body = new JSONObject().put("dialogId", conversation.dialogId).put("conversationId", conversation.id).put("changes", records);
            send(new JSONObject().put("kind", "notification").put("type", "ms.MessagingEventNotification").put("body", body));
        }

        private void reply(long id, String type, int code, Object body) {
            try {
                send(new JSONObject().put("kind", "resp").put("reqId", id).put("type", type).put("code", code).put("body", body));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        private void send(JSONObject frame) {
            webSocket.send(frame.toString());
        }
    }
}
