package requests;

import events.EventListener;

import handlers.ResponseHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import protocol.BaseRequest;
import protocol.GenericResponse;

/**
 * A socket request whose outcome goes to listeners: onResult with the parsed reply, or onError
 * when the server answers with an error "StringResponse" or the socket closes first.
 */
public abstract class DialogRequest extends BaseRequest {

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    protected DialogRequest(String brandId) {
        super(brandId);
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * The type of the reply that carries the result.
     */
    protected abstract String getResponseType();

    /**
     * Reads the result out of the reply frame.
     */
    protected abstract Object parseResult(JSONObject frame) throws JSONException;

    /**
     * Runs once the result is parsed, before the listeners hear it.
     */
    protected void onResult(Object result) {
    }

    private void notifyError() {
        for (EventListener listener : listeners) {
            listener.onError();
        }
    }

    @Override
    protected ResponseHandler createResponseHandler() {
        return new ResponseHandler() {
            @Override
            public String getTypeName() {
                return getResponseType();
            }

            @Override
            protected ResponseHandler findHandler(String responseType) {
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
                            notifyError();
                            return true;
                        }
                    };
                }
                return super.findHandler(responseType);
            }

            @Override
            protected Object parse(JSONObject frame) throws JSONException {
                return parseResult(frame);
            }

            @Override
            protected boolean handle(Object response) {
                onResult(response);
                for (EventListener listener : listeners) {
                    listener.onResult(response);
                }
                return true;
            }

            @Override
            protected void onSocketClosed() {
                notifyError();
            }
        };
    }
}
