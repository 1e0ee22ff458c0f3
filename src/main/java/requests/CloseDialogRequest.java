/*
 * Asks the server to close a dialog by sending a DialogUpdate of kind DialogChange with the close
 * reason and the CLOSE state. An optional ChatCallback hears the outcome: onSuccess with the code
 * for 2xx replies, onError otherwise. If no callback has been set, the outcome is only logged.
 */
package requests;

import logging.Logger;

import errors.ErrorCode;

import protocol.BaseRequest;
import protocol.DialogUpdate;
import protocol.GenericResponse;

import model.DialogState;

import core.ChatCallback;

import org.json.JSONException;
import org.json.JSONObject;

import handlers.ResponseHandler;

public class CloseDialogRequest extends BaseRequest {

    private final String dialogId;
    private final String conversationId;
    private final String closeReason;
    /**
     * Not final, and null until setCallback is called. Each use below checks for null first, so
     * leaving it unset is allowed.
     */
    private ChatCallback callback;

    public CloseDialogRequest(String requestId, String conversationId, String dialogId, String closeReason) {
        super(requestId);
        this.conversationId = conversationId;
        this.dialogId = dialogId;
        this.closeReason = closeReason;
    }

    @Override
    protected String buildBody() {
        return new DialogUpdate(
                conversationId,
                dialogId,
                "DialogChange",
                closeReason,
                DialogState.CLOSE
        ).build(getRequestId());
    }

    @Override
    protected String getName() {
        return "CloseDialogRequest";
    }

    @Override
    protected ResponseHandler createResponseHandler() {
        return new ResponseHandler() {
            @Override
            public String getTypeName() {
                return "StringResponse";
            }

            @Override
            protected boolean handle(Object response) {
                return process((GenericResponse) response);
            }

            protected boolean process(GenericResponse response) {
                String logTag = "CloseDialogRequest";
                int responseCode = response.code;
                // The success range is 200 up to but not including 300. For example, 204 reaches
                // onSuccess, while 300 or 404 reaches onError and is logged as an error.
                if (responseCode >= 200 && responseCode < 300) {
                    Logger.appLog.debug(logTag, "Succeeded, close dialog response code: " + response.code);

                    if (getCallback(CloseDialogRequest.this) != null) {
                        getCallback(CloseDialogRequest.this).onSuccess(response.code);
                    }
                } else {
                    Logger.appLog.error(logTag, ErrorCode.ERR_000000C2, "Error, close dialog response code: " + response.code);

                    if (getCallback(CloseDialogRequest.this) != null) {
                        // The exception's message is only the code as text, for example "500",
                        // with no server error detail.
                        getCallback(CloseDialogRequest.this).onError(new Exception(String.valueOf(response.code)));
                    }
                }

                return true;
            }

            @Override
            protected GenericResponse parse(JSONObject json) throws JSONException {
                return new GenericResponse(json);
            }
        };
    }

    /**
     * Must be called before the reply is handled for the callback to hear the outcome.
     */
    public void setCallback(ChatCallback callback) {
        this.callback = callback;
    }

    static ChatCallback getCallback(CloseDialogRequest instance) {
        return instance.callback;
    }
}
