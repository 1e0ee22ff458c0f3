package connection;

import android.os.Handler;
import android.os.Looper;

import ams.dialogs.ConversationRecord;
import ams.dialogs.SocketRegistry;

import app.task.TaskCallback;

import cqm.conversation.ConversationChangeNotificationHandler;

import events.EventBus;

import logging.Logger;

import responses.MessageEventHandler;

import messaging.core.ErrorType;
import messaging.core.MessagingController;
import messaging.core.TaskType;

import results.InitResultCallback;

import shutdown.ShutdownReason;

import telemetry.Span;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The controller's connection manager: keeps each brand's connection state (socket open,
 * session connected, foreground, connect and disconnect times, the conversation subscription and
 * sync state) and drives the one socket, connection.ConnectionManager.
 */
public class ConversationStore {

    private static final String TAG = "ConversationStore";

    private final MessagingController controller;
    private final Map<String, BrandConnection> connections = new ConcurrentHashMap<>();
    /**
     * Conversation-change subscription id to the brand it was made for.
     */
    private final Map<String, String> subscriptions = new ConcurrentHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConnectionManager socket;
    /**
     * The brand the socket is opened for. Socket events carry no brand, so they apply to it.
     */
    private volatile String socketBrandId;
    /**
     * Told once how the next connect ends: its connection tasks all done, or one failed.
     */
    volatile InitResultCallback connectResult;

    public ConversationStore(MessagingController controller) {
        this.controller = controller;
    }

    /**
     * Creates the socket and registers the handlers of what the server pushes: conversation
     * changes and the message events of subscribed dialogs.
     */
    public void init() {
        this.socket = new ConnectionManager();
        this.socket.registerHandler(new ConversationChangeNotificationHandler(controller));
        this.socket.registerHandler(new MessageEventHandler(controller));
    }

    public void setConnectResult(InitResultCallback connectResult) {
        this.connectResult = connectResult;
    }

    public void initBrand(String brandId) {
        connection(brandId);
    }

    /**
     * Connects the brand unless its socket is already opening, or open and the brand is not
     * reconnecting: the connection tasks run one after another, the last one opening the socket.
     * A reconnecting brand (new authentication) closes its open socket and connects again.
     */
    public void connect(String brandId, boolean isManualCloseEnabled) {
        BrandConnection connection = connection(brandId);
        connection.manualCloseEnabled = isManualCloseEnabled;
        Brand brand = controller.brandManager.getBrand(brandId);
        boolean reconnecting = brand != null && brand.isReconnecting();
        if (connection.connecting || (connection.socketOpen && !reconnecting)) {
            Logger.debug(TAG, "connect: brand " + brandId + " is already connected or connecting");
            return;
        }
        if (connection.socketOpen) {
            closeConnection(brandId);
        }
        connection.connecting = true;
        socketBrandId = brandId;
        new ConnectionTasks(controller, brandId).run();
    }

    /**
     * The brand is in the background. Its socket is closed after backgroundDuration ms unless it
     * comes back to the foreground first.
     */
    public void moveToBackground(String brandId, long backgroundDuration) {
        BrandConnection connection = connection(brandId);
        Brand brand = controller.brandManager.getBrand(brandId);
        if (brand != null) {
            brand.setForeground(false);
        }
        final long backgroundMove = ++connection.backgroundMoves;
        connection.inBackground = true;
        handler.postDelayed(() -> {
            // Only if the brand did not come back to the foreground (or go to the background
            // again) in the meantime, and no background service holds the connection.
            if (connection.inBackground && connection.backgroundMoves == backgroundMove && !connection.serviceStarted) {
                Logger.debug(TAG, "moveToBackground: closing the connection of " + brandId + " after " + backgroundDuration + " ms");
                closeConnection(brandId);
            }
        }, backgroundDuration);
    }

    public void moveToForeground(String brandId) {
        BrandConnection connection = connection(brandId);
        Brand brand = controller.brandManager.getBrand(brandId);
        if (brand != null) {
            brand.setForeground(true);
        }
        connection.inBackground = false;
        connect(brandId, connection.manualCloseEnabled);
    }

    public void closeConnection(String brandId) {
        BrandConnection connection = connections.get(brandId);
        if (connection == null) {
            return;
        }
        if (brandId.equals(socketBrandId) && socket != null) {
            socket.disconnect();
        }
        markDisconnected(connection);
    }

    /**
     * True while the brand's socket is open.
     */
    public boolean isConnected(String brandId) {
        BrandConnection connection = connections.get(brandId);
        return connection != null && connection.socketOpen;
    }

    /**
     * The background service holds the brand's connection: it is kept open in the background.
     */
    public void onServiceStarted(String brandId) {
        BrandConnection connection = connection(brandId);
        connection.serviceStarted = true;
    }

    public void onServiceStopped(String brandId) {
        connection(brandId).serviceStarted = false;
    }

    /**
     * Closes the socket and takes it off the event bus, drops every brand's state and then tells
     * the caller, if one is given.
     */
    public void shutDown(ShutdownReason shutdownReason) {
        if (socket != null) {
            socket.disconnect();
            EventBus.getInstance().unregister(socket);
            socket = null;
        }
        clear();
        if (shutdownReason != null) {
            shutdownReason.onComplete();
        }
    }

    public void clear() {
        connections.clear();
        subscriptions.clear();
        socketBrandId = null;
    }

    public void logout(String brandId) {
        closeConnection(brandId);
        connections.remove(brandId);
        subscriptions.values().removeIf(brandId::equals);
    }

    public ConversationRecord findRecord(String brandId) {
        return connection(brandId).record;
    }

    /**
     * When the brand's socket was last opened (ms), or 0.
     */
    public long getStartTime(String brandId) {
        BrandConnection connection = connections.get(brandId);
        return connection == null ? 0 : connection.startTime;
    }

    /**
     * When the brand's socket was last closed (ms), or 0.
     */
    public long getEndTime(String brandId) {
        BrandConnection connection = connections.get(brandId);
        return connection == null ? 0 : connection.endTime;
    }

    /**
     * The conversation set-up TTR of the brand (ms). None is configured, so 0.
     */
    public long getSetupTtr(String brandId) {
        return 0;
    }

    public void saveSubscription(String subscriptionId, String brandId) {
        if (subscriptionId != null && brandId != null) {
            subscriptions.put(subscriptionId, brandId);
            connection(brandId).consumerUpdated = false;
        }
    }

    public String getBrandId(String subscriptionId) {
        return subscriptionId == null ? null : subscriptions.get(subscriptionId);
    }

    /**
     * True once a change notification of this subscription was handled.
     */
    public boolean isConsumerUpdated(String subscriptionId) {
        String brandId = getBrandId(subscriptionId);
        BrandConnection connection = brandId == null ? null : connections.get(brandId);
        return connection != null && connection.consumerUpdated;
    }

    public void setLastUpdateTime(String subscriptionId, long time) {
        String brandId = getBrandId(subscriptionId);
        if (brandId != null) {
            BrandConnection connection = connection(brandId);
            connection.lastSyncTime = time;
            connection.consumerUpdated = true;
        }
    }

    public long getLastSyncTime(String brandId) {
        BrandConnection connection = connections.get(brandId);
        return connection == null ? 0 : connection.lastSyncTime;
    }

    /**
     * The closed-conversation history is fetched once per brand until it is marked done.
     */
    public boolean isIncaSyncRequired(String brandId) {
        return connection(brandId).incaSyncRequired;
    }

    public void setIncaSyncRequired(String brandId, boolean required) {
        connection(brandId).incaSyncRequired = required;
    }

    /**
     * The record OpenSocketTask leaves its callback and span on; completed or failed when the
     * socket reports.
     */
    public SocketRegistry.SocketRecord createSocketRecord(String brandId) {
        SocketRegistry.SocketRecord record = new SocketRegistry.SocketRecord(brandId);
        connection(brandId).socketRecord = record;
        socketBrandId = brandId;
        return record;
    }

    /**
     * The socket is open (ConnectEvent): the open-socket task completes.
     */
    public void onSocketOpened() {
        BrandConnection connection = socketConnection();
        if (connection == null) {
            return;
        }
        connection.socketOpen = true;
        connection.connecting = false;
        connection.startTime = System.currentTimeMillis();
        SocketRegistry.SocketRecord record = connection.socketRecord;
        connection.socketRecord = null;
        if (record != null) {
            endSpan(record.getSpan());
            TaskCallback callback = record.getCallback();
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    /**
     * The socket closed (DisconnectEvent).
     */
    public void onSocketClosed() {
        BrandConnection connection = socketConnection();
        if (connection != null) {
            markDisconnected(connection);
        }
    }

    /**
     * The socket failed (SocketProblemEvent): a pending open-socket task fails.
     */
    public void onSocketFailed() {
        BrandConnection connection = socketConnection();
        if (connection == null) {
            return;
        }
        markDisconnected(connection);
        connection.connecting = false;
        SocketRegistry.SocketRecord record = connection.socketRecord;
        connection.socketRecord = null;
        if (record != null) {
            endSpan(record.getSpan());
            TaskCallback callback = record.getCallback();
            if (callback != null) {
                callback.onFailure(TaskType.OPEN_SOCKET, ErrorType.UNKNOWN, new Exception("The socket could not be opened"));
            }
        }
    }

    void onConnectFailed(String brandId) {
        BrandConnection connection = connection(brandId);
        connection.connecting = false;
    }

    private void markDisconnected(BrandConnection connection) {
        if (connection.socketOpen) {
            connection.endTime = System.currentTimeMillis();
        }
        connection.socketOpen = false;
    }

    private static void endSpan(Span span) {
        if (span != null) {
            span.end();
        }
    }

    private BrandConnection socketConnection() {
        String brandId = socketBrandId;
        return brandId == null ? null : connections.get(brandId);
    }

    private BrandConnection connection(String brandId) {
        return connections.computeIfAbsent(brandId, BrandConnection::new);
    }

    /**
     * One brand's connection state.
     */
    private static final class BrandConnection {
        final ConversationRecord record;
        volatile boolean connecting;
        volatile boolean socketOpen;
        volatile boolean manualCloseEnabled;
        volatile boolean serviceStarted;
        volatile boolean consumerUpdated;
        volatile boolean incaSyncRequired = true;
        volatile boolean inBackground;
        /**
         * Counts moves to the background, so a delayed close only acts for the latest one.
         */
        volatile long backgroundMoves;
        volatile long startTime;
        volatile long endTime;
        volatile long lastSyncTime;
        volatile SocketRegistry.SocketRecord socketRecord;

        BrandConnection(String brandId) {
            this.record = new ConversationRecord(brandId);
        }
    }
}
