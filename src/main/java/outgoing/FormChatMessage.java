/*
 * Extends the base send-message event with a "form" object holding the form type and id given at
 * construction.
 */
package outgoing;

import messaging.core.MessagingController;

import org.json.JSONException;
import org.json.JSONObject;

import requests.SendMessageRequest;

/**
 * Sends a form reply: the "ContentEvent" also names the form's type and id.
 */
public class FormChatMessage extends SendMessageRequest {

    private final String formType;
    private final String formId;

    public FormChatMessage(MessagingController controller, String eventId, String targetId, String brandId, String dialogId, String conversationId, String formType, String formId) {
        super(controller, eventId, targetId, brandId, dialogId, conversationId);
        this.formType = formType;
        this.formId = formId;
    }

    @Override
    protected JSONObject buildEvent() throws JSONException {
        JSONObject form = new JSONObject();
        form.put("formType", formType);
        form.put("formId", formId);
        // A null type or id is left out of "form", because org.json's put removes a key set to
        // null; the base event is returned with "form" added.
        return super.buildEvent().put("form", form);
    }

    @Override
    protected String getName() {
        return "FormChatMessage";
    }
}
