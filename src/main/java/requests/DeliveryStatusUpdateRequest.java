/*
 * Reports a delivery status for a list of message ids as a PublishEvent of type AcceptStatusEvent.
 * buildBody copies the list into an int array and sends it with the status name, the conversation
 * and consumer ids, and an optional metadata list. That metadata list is set through
 * setDeliveryCallback before the body is built. The PublishEventResponse is accepted without
 * further action.
 */
package requests;

import protocol.BaseRequest;
import protocol.PublishEvent;

import content.MetadataList;

import model.DeliveryStatus;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import handlers.ResponseHandler;

public class DeliveryStatusUpdateRequest extends BaseRequest {

    private String conversationId;
    private String consumerId;
    private DeliveryStatus status;
    /**
     * A raw list. buildBody casts each element to Integer, so any other element type throws
     * ClassCastException, and a null element fails when unboxed.
     */
    private List messageIds;
    private PublishEvent.EventType eventType = PublishEvent.EventType.AcceptStatusEvent;
    /**
     * Stays null unless setDeliveryCallback runs before buildBody; it is passed to the event as it
     * is.
     */
    private MetadataList deliveryCallback = null;

    public DeliveryStatusUpdateRequest(String requestId, String conversationId, String consumerId, DeliveryStatus status, List messageIds) {
        super(requestId);

        this.conversationId = conversationId;
        this.consumerId = consumerId;
        this.status = status;
        this.messageIds = messageIds;
    }

    @Override
    protected String buildBody() {
        // The array is sized from the list and filled in iteration order. For example, [3, 7]
        // becomes {3, 7}, and an empty list gives an empty array.
        int[] ids = new int[messageIds.size()];
        int index = 0;
        Iterator iterator = messageIds.iterator();

        while (iterator.hasNext()) {
            Integer id = (Integer) iterator.next();
            ids[index++] = id;
        }

        // status.name() sends the enum constant's name, so status must be non-null when the body
        // is built.
        return new PublishEvent(
                conversationId,
                consumerId,
                eventType,
                status.name(),
                ids,
                deliveryCallback
        ).build(getRequestId());
    }

    @Override
    protected String getName() {
        return "DeliveryStatusUpdateRequest";
    }

    @Override
    protected ResponseHandler createResponseHandler() {
        return new ResponseHandler() {
            @Override
            public String getTypeName() {
                return "ms.PublishEventResponse";
            }

            @Override
            protected boolean handle(Object response) {
                return process((PublishEvent.Response) response);
            }

            protected boolean process(PublishEvent.Response response) {
                return true;
            }

            @Override
            protected PublishEvent.Response parse(JSONObject json) throws JSONException {
                return new PublishEvent.Response(json);
            }
        };
    }

    /**
     * Only bodies built after this call carry the metadata list.
     */
    public void setDeliveryCallback(MetadataList deliveryCallback) {
        this.deliveryCallback = deliveryCallback;
    }
}
