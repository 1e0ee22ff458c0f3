/*
 * Base class for requests that ask the server for a file URL. Subclasses supply the body and the
 * request name, and this class supplies the response handling they share. The constructor resolves
 * the brand through the controller's brand manager and keeps the callback. The handler created
 * here sends each outcome to that callback. A URL response with a relative path goes to onResult.
 * A URL response without one, a StringResponse, or a closed socket each go to onMessage instead.
 */
package requests;

import logging.Logger;

import android.text.TextUtils;

import protocol.BaseRequest;
import protocol.GenericResponse;
import protocol.UrlResponse;

import callbacks.RequestCallback;

import messaging.core.MessagingController;

import org.json.JSONException;
import org.json.JSONObject;

import handlers.ResponseHandler;

public abstract class BaseUrlRequest extends BaseRequest {

    /**
     * Must be non-null, because every handler path below calls it without checking. The nested
     * handler classes reach it through the static getCallback.
     */
    private RequestCallback callback;

    public BaseUrlRequest(MessagingController messagingController, String brandId, RequestCallback callback) {
        // The superclass receives the brand object looked up by id, not the id string.
        super(messagingController.brandManager.getBrand(brandId));
        this.callback = callback;
    }

    @Override
    protected ResponseHandler createResponseHandler() {
        return new ResponseHandler() {
            @Override
            public String getTypeName() {
                return ".ams.ms.BaseGenerateURL$Response";
            }

            @Override
            public ResponseHandler selectHandler(String responseType) {
                // When findHandler returns null, this handler is returned instead. The reply is
                // then parsed and processed as a URL response rather than dropped.
                ResponseHandler selectedHandler = findHandler(responseType);
                return selectedHandler != null ? selectedHandler : this;
            }

            @Override
            protected ResponseHandler findHandler(String responseType) {
                // A StringResponse replaces the URL reply. Its code and error text reach the
                // callback as a message, never as a result.
                if (TextUtils.equals(responseType, "StringResponse")) {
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
                            String logTag = "BaseGetUrlRequest";
                            Logger.appLog.debug(logTag, "Received String response (" + response.code + ").");
                            getCallback(BaseUrlRequest.this).onMessage("response code: " + response.code + " error: " + response.getError());
                            return true;
                        }

                        @Override
                        protected GenericResponse parse(JSONObject json) throws JSONException {
                            return new GenericResponse(json);
                        }
                    };
                }

                return super.findHandler(responseType);
            }

            @Override
            protected void onSocketClosed() {
                // The superclass runs first. The caller is then told through onMessage, with the
                // text prefixed by this request's id, and the same text is logged as a warning.
                super.onSocketClosed();
                String errorMsg = BaseUrlRequest.this.getRequestId() + ": Request lost (socket closed) for get url.";
                String logTag = "BaseGetUrlRequest";

                getCallback(BaseUrlRequest.this).onMessage(errorMsg);
                Logger.appLog.warn(logTag, errorMsg);
            }

            @Override
            protected boolean handle(Object response) {
                return process((UrlResponse.Response) response);
            }

            protected boolean process(UrlResponse.Response response) {
                // A reply without a relative path is reported as a message, so onResult only ever
                // receives data whose relativePath is set.
                if (response.getData().relativePath == null) {
                    getCallback(BaseUrlRequest.this).onMessage("No relative path returned!!");
                } else {
                    getCallback(BaseUrlRequest.this).onResult(response.getData());
                }

                return true;
            }

            @Override
            protected UrlResponse.Response parse(JSONObject json) throws JSONException {
                return new UrlResponse.Response(json);
            }
        };
    }

    /**
     * Lets the anonymous handlers reach the private callback of the request they belong to.
     */
    static RequestCallback getCallback(BaseUrlRequest instance) {
        return instance.callback;
    }
}
