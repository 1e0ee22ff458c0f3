/*
 * Keeps one OkHttp WebSocket at a time and carries the event bus's traffic over it. onMessage
 * turns a posted ConnectionParams into connect, which retires any previous socket, and a posted
 * BaseRequest into send, which records the request by id before writing its frame. Listener
 * callbacks feed frames to onFrame and report open, close and failure, each first checking that
 * its socket is still the current one, so a replaced socket's late events are dropped. socket and
 * open are guarded by this object's lock, while the two maps are concurrent.
 */
package connection;

import app.events.ConnectEvent;
import app.events.DisconnectEvent;
import app.events.SocketProblemEvent;

import events.EventBus;

import handlers.ResponseHandler;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import model.ConnectionParams;

import network.RequestManager;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

import protocol.BaseRequest;
import protocol.Frames;

import subscribers.MessageSubscriber;

/**
 * The conversation socket. It opens a WebSocket for each ConnectionParams posted on the event
 * bus, sends every socket request posted there, hands each reply to the handler of the request
 * whose id it carries, and each notification to the handler registered for its type (see
 * protocol's package-info for the frames). Opening, closing and failure are posted back on the
 * bus as ConnectEvent, DisconnectEvent and SocketProblemEvent.
 */
public class ConnectionManager implements MessageSubscriber {

    private static final String TAG = "ConnectionManager";

    /**
     * Requests still waiting for their final reply, by request id. An entry leaves when its reply
     * handler says it is done, when sending fails, or together with all others when the socket
     * goes.
     */
    private final Map<Long, BaseRequest> pendingRequests = new ConcurrentHashMap<>();
    /**
     * Notification handlers by frame type; a second handler for the same type replaces the first.
     */
    private final Map<String, ResponseHandler> notificationHandlers = new ConcurrentHashMap<>();
    /**
     * socket is set as soon as a socket is requested; open turns true only once that same socket
     * reports onOpen.
     */
    private WebSocket socket;
    private boolean open;

    public ConnectionManager() {
        // Registering here is what makes posted ConnectionParams and BaseRequest objects reach
        // onMessage, until the instance is unregistered.
        EventBus.getInstance().register(this);
    }

    /**
     * Registers the handler for the notifications of its type, e.g.
     * "cqm.ExConversationChangeNotification".
     */
    public void registerHandler(ResponseHandler handler) {
        notificationHandlers.put(handler.getTypeName(), handler);
    }

    public synchronized boolean isConnected() {
        return open;
    }

    @Override
    public void onMessage(Object event) {
        if (event instanceof ConnectionParams) {
            connect((ConnectionParams) event);
        } else if (event instanceof BaseRequest) {
            send((BaseRequest) event);
        }
    }

    private synchronized void connect(ConnectionParams params) {
        // The previous socket is retired at once: onSocketGone clears socket and fails its pending
        // requests now, so that socket's own later onClosed no longer matches and posts no
        // DisconnectEvent.
        if (socket != null) {
            WebSocket previous = socket;
            previous.close(1000, "reconnect");
            onSocketGone(previous);
        }
        Request.Builder request = new Request.Builder().url(params.getUrl());
        for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        Logger.appLog.debug(TAG, "Opening socket to " + params.getUrl());
        // A client derived from the shared one with this connection's timeout; newWebSocket starts
        // connecting in the background and returns immediately.
        socket = RequestManager.getClient().newBuilder()
                .connectTimeout(params.getTimeout(), TimeUnit.MILLISECONDS)
                .build()
                .newWebSocket(request.build(), new Listener());
    }

    /**
     * Closes the socket; requests still waiting for a reply are told the socket closed.
     */
    public synchronized void disconnect() {
        if (socket != null) {
            socket.close(1000, null);
        }
    }

    private void send(BaseRequest request) {
        WebSocket current;
        synchronized (this) {
            // Only the socket captured under the lock is used; a socket that exists but is not yet
            // open counts as none.
            current = open ? socket : null;
        }
        String frame = request.getFrame();
        // Recorded before writing, so that a reply arriving quickly already finds its request.
        pendingRequests.put(request.getRequestId(), request);
        Logger.appLog.debug(TAG, "Sending " + request.getRequestName() + " (" + request.getRequestId() + ") for " + request.getBrandId());
        // WebSocket.send returns false when the socket is closing or closed, or its outgoing queue
        // is full.
        if (current == null || !current.send(frame)) {
            Logger.appLog.warn(TAG, "Socket not open, " + request.getRequestName() + " (" + request.getRequestId() + ") is lost");
            // The removal check keeps a request from being told twice if onSocketGone already
            // cleared and notified it in the meantime.
            if (pendingRequests.remove(request.getRequestId()) != null) {
                request.getReplyHandler().notifySocketClosed();
            }
        }
    }

    private void onFrame(String text) {
        try {
            JSONObject frame = new JSONObject(text);
            String type = frame.optString(Frames.TYPE);
            // A frame carrying a request id is a reply; one without is a server notification,
            // routed by its type.
            if (frame.has(Frames.REQUEST_ID)) {
                long requestId = frame.getLong(Frames.REQUEST_ID);
                BaseRequest request = pendingRequests.get(requestId);
                if (request == null) {
                    Logger.appLog.debug(TAG, "No request waits for reply " + type + " (" + requestId + ")");
                    return;
                }
                ResponseHandler handler = request.getReplyHandler().selectHandler(type);
                if (handler == null) {
                    Logger.appLog.debug(TAG, request.getRequestName() + " does not read reply type " + type);
                    return;
                }
                // A handler returning false leaves the request pending, so further frames with the
                // same id still reach it.
                if (handler.handleFrame(frame)) {
                    pendingRequests.remove(requestId);
                }
            } else {
                ResponseHandler handler = notificationHandlers.get(type);
                if (handler == null) {
                    Logger.appLog.debug(TAG, "No handler for notification " + type);
                    return;
                }
                handler.handleFrame(frame);
            }
        } catch (JSONException e) {
            Logger.appLog.warn(TAG, "Unreadable frame: " + text, e);
        }
    }

    /**
     * Ends every pending request with onSocketClosed; false for a socket that is no longer the current one.
     */
    private boolean onSocketGone(WebSocket webSocket) {
        synchronized (this) {
            // Callbacks of a replaced socket stop here, so each socket's loss is handled once.
            if (webSocket != socket) {
                return false;
            }
            open = false;
            socket = null;
        }
        // Copied and cleared before notifying, outside the lock, so handlers run without holding
        // it.
        List<BaseRequest> lost = new ArrayList<>(pendingRequests.values());
        pendingRequests.clear();
        for (BaseRequest request : lost) {
            request.getReplyHandler().notifySocketClosed();
        }
        return true;
    }

    private class Listener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (ConnectionManager.this) {
                // A socket replaced before it finished opening must not mark the manager open.
                if (webSocket != socket) {
                    return;
                }
                open = true;
            }
            Logger.appLog.debug(TAG, "Socket open");
            EventBus.getInstance().post(new ConnectEvent(true));
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            onFrame(text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answering the server's close handshake lets OkHttp finish with onClosed, where the
            // loss is handled.
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            Logger.appLog.debug(TAG, "Socket closed: " + code + " " + reason);
            if (onSocketGone(webSocket)) {
                EventBus.getInstance().post(new DisconnectEvent());
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Logger.appLog.warn(TAG, "Socket failed", t);
            // Posted only for the current socket; replaced sockets were already handled when they
            // were retired.
            if (onSocketGone(webSocket)) {
                EventBus.getInstance().post(new SocketProblemEvent());
            }
        }
    }
}
