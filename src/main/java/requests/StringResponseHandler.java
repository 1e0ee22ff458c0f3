package requests;

import core.ChatCallback;

import handlers.ResponseHandler;

import logging.Logger;

import org.json.JSONObject;

import protocol.GenericResponse;

/**
 * Reads a "StringResponse" reply for a request with an optional callback: a 2xx code calls
 * onSuccess with the given result, any other code onError with an exception whose message is the
 * code; a closed socket calls onError too.
 */
class StringResponseHandler extends ResponseHandler {

    private final String tag;
    private final ChatCallback callback;
    private final Object successResult;

    StringResponseHandler(String tag, ChatCallback callback, Object successResult) {
        this.tag = tag;
        this.callback = callback;
        this.successResult = successResult;
    }

    @Override
    public String getTypeName() {
        return "StringResponse";
    }

    @Override
    protected Object parse(JSONObject frame) {
        return new GenericResponse(frame);
    }

    @Override
    protected boolean handle(Object response) {
        GenericResponse reply = (GenericResponse) response;
        Logger.appLog.debug(tag, "Got response code " + reply.code + ": " + reply.getError());
        if (callback != null) {
            if (reply.code >= 200 && reply.code < 300) {
                callback.onSuccess(successResult);
            } else {
                callback.onError(new Exception(String.valueOf(reply.code)));
            }
        }
        return true;
    }

    @Override
    protected void onSocketClosed() {
        if (callback != null) {
            callback.onError(new Exception("Request lost (socket closed)"));
        }
    }
}
