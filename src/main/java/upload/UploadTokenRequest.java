/*
 * Builds the upload-token request frame and routes its replies. buildBody packs the app id,
 * session key, account id and device id into a frame tagged with the request id. The response
 * handler parses the expected reply into a Token and passes it to onSuccess. It swaps in a nested
 * handler for "StringResponse" frames that reports the code and error through onError, and it
 * reports a closed socket as an error too. Every path checks the callback for null, so a request
 * sent without one drops its outcome.
 */
package upload;

import core.ChatCallback;

import handlers.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import protocol.BaseRequest;
import protocol.Frames;
import protocol.GenericResponse;

/**
 * Asks for a token to upload a secure form's file ("ms.GenerateUploadToken"). The callback gets an
 * UploadTokenResponse.Body.Token, or an error for a "StringResponse" or a closed socket.
 */
public class UploadTokenRequest extends BaseRequest {

    public static final String TYPE = "ms.GenerateUploadToken";

    private final String appId;
    private final String sessionKey;
    private final String deviceId;
    /**
     * Not final and read only when a reply or socket close arrives, so setCallback must be called
     * before the request is sent for the result to be seen.
     */
    private ChatCallback callback;

    public UploadTokenRequest(String appId, String sessionKey, String accountId, String deviceId) {
        super(accountId);
        this.appId = appId;
        this.sessionKey = sessionKey;
        this.deviceId = deviceId;
    }

    public void setCallback(ChatCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String buildBody() {
        try {
            JSONObject body = new JSONObject();
            body.put("appId", appId);
            body.put("sessionKey", sessionKey);
            // The account id is the one given to the base constructor, read back through
            // getBrandId.
            body.put("accountId", getBrandId());
            body.put("deviceId", deviceId);
            return Frames.request(getRequestId(), TYPE, body);
        } catch (JSONException e) {
            // A JSON failure is rethrown unchecked, so building the body never returns null.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected String getName() {
        return "UploadTokenRequest";
    }

    @Override
    protected ResponseHandler createResponseHandler() {
        return new ResponseHandler() {
            @Override
            public String getTypeName() {
                return UploadTokenResponse.TYPE;
            }

            @Override
            protected ResponseHandler findHandler(String responseType) {
                // Only "StringResponse" gets the error handler; every other type falls through to
                // the base lookup.
                if ("StringResponse".equals(responseType)) {
                    return new ResponseHandler() {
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
                            GenericResponse error = (GenericResponse) response;
                            if (callback != null) {
                                // The message carries both the numeric code and the error text
                                // from the frame.
                                callback.onError(new Exception("response code: " + error.code + " error: " + error.getError()));
                            }
                            return true;
                        }
                    };
                }
                return super.findHandler(responseType);
            }

            @Override
            protected Object parse(JSONObject frame) {
                return new UploadTokenResponse.Body.Token(frame);
            }

            @Override
            protected boolean handle(Object response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
                return true;
            }

            @Override
            protected void onSocketClosed() {
                if (callback != null) {
                    // The request id in the message ties the lost request to the frame that was
                    // sent.
                    callback.onError(new Exception(getRequestId() + ": Request lost (socket closed) for upload token."));
                }
            }
        };
    }
}
