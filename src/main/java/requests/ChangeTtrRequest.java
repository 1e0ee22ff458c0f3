/*
 * Updates a conversation's TTR setting. The body is a DialogUpdate built from the conversation id,
 * the field name TTRField, the TTR type and the value, stamped with this request's id. The handler
 * expects a StringResponse and only logs its error text, so nothing is reported back to the
 * caller.
 */
package requests;

import logging.Logger;

import protocol.BaseRequest;
import protocol.DialogUpdate;
import protocol.GenericResponse;

import model.TtrType;

import org.json.JSONException;
import org.json.JSONObject;

import handlers.ResponseHandler;

public class ChangeTtrRequest extends BaseRequest {

    private String conversationId;
    private TtrType ttrType;
    private int ttrValue;

    public ChangeTtrRequest(String conversationType, String conversationId, TtrType ttr, int value) {
        // The superclass receives the conversation type string, not a brand.
        super(conversationType);
        this.conversationId = conversationId;
        this.ttrType = ttr;
        this.ttrValue = value;
    }

    @Override
    protected String buildBody() {
        // The body is rebuilt from the stored fields on each call, so it always carries the values
        // given to the constructor.
        return new DialogUpdate(
                conversationId,
                "TTRField",
                ttrType,
                ttrValue
        ).build(getRequestId());
    }

    @Override
    protected String getName() {
        return "ChangeConversationTTRRequest";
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
                String logTag = "ChangeConversationTTRRequest";
                Logger.appLog.debug(logTag, "Got change ttr response: " + response.getError());
                // Every reply counts as handled, whether or not it carries an error.
                return true;
            }

            @Override
            protected GenericResponse parse(JSONObject json) throws JSONException {
                return new GenericResponse(json);
            }
        };
    }
}
