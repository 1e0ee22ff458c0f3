/*
 * Opens the brand's messaging socket. It gathers the connection URL, scopes, JWT and client
 * properties from the brand manager and registers a socket record that carries the task callback
 * and a new telemetry span. It then posts connection params, including auth and client-property
 * headers, on the event bus. execute never calls the callback itself; the callback is handed to
 * the socket record.
 */
package app.task;

import ams.dialogs.SocketRegistry;
import ams.dialogs.TaskTrace;

import logging.Logger;

import connection.BrandManager;
import connection.ClientProperties;
import connection.ConversationStore;

import model.ConnectionParams;

import events.EventBus;

import telemetry.RequestType;
import telemetry.Span;
import telemetry.TelemetryManager;

import java.util.List;

public class OpenSocketTask extends BaseTask {

    private final BrandManager store;
    private final ConversationStore socketStore;

    public OpenSocketTask(BrandManager store, ConversationStore socketStore) {

        this.store = store;
        this.socketStore = socketStore;
    }

    @Override
    public String getTaskName() {

        return "OpenSocketTask";
    }

    @Override
    public boolean isPersistent() {

        // Always reports this task as persistent.
        return true;
    }

    @Override
    public void execute() {

        TaskTrace.traceOpenSocketStarted();
        String url = store.getConnectionUrl(brandId);
        List<String> scopes = store.getScopes(brandId);

        String jsonWebToken = store.getJwt(brandId);
        ClientProperties properties = store.getClientProperties();

        Logger.appLog.debug("OpenSocketTask", "Running open socket task. url = " + url);
        Span span = TelemetryManager.INSTANCE.startSpan(RequestType.UMS_OPEN_SOCKET);
        // A record is created for the brand before the params are posted, and the callback and
        // span are attached to it, so completion or failure of this task rests with whoever uses
        // the record.
        SocketRegistry.SocketRecord record = socketStore.createSocketRecord(brandId);
        record.setCallback(callback);
        record.setSpan(span);
        ConnectionParams params = new ConnectionParams(url, 30000, scopes);
        // The header value is "jwt " followed by the token; for example, token abc gives "jwt
        // abc".
        params.addHeader("Authorization", String.format("jwt %1$s", jsonWebToken));
        params.addHeader("Client-Properties", properties.getHeaderValue());
        Logger.appLog.debug("OpenSocketTask", "execute: connectionParams headers added");
        EventBus bus = EventBus.getInstance();
        bus.post(params);
    }
}
