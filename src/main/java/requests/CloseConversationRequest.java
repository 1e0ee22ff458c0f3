package requests;

import core.ChatCallback;

import handlers.ResponseHandler;

import model.ConversationState;

import protocol.BaseRequest;
import protocol.DialogUpdate;

/**
 * Resolves a conversation: sets its state to CLOSE. The optional callback gets the conversation
 * id for a 2xx reply, else an exception whose message is the code.
 */
public class CloseConversationRequest extends BaseRequest {

    private final String conversationId;
    private ChatCallback callback;

    public CloseConversationRequest(String accountId, String conversationId) {
        super(accountId);
        this.conversationId = conversationId;
    }

    public void setCallback(ChatCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String buildBody() {
        return new DialogUpdate(conversationId, "ConversationStateField", ConversationState.CLOSE).build(getRequestId());
    }

    @Override
    protected String getName() {
        return "CloseConversationRequest";
    }

    @Override
    protected ResponseHandler createResponseHandler() {
        return new StringResponseHandler(getName(), callback, conversationId);
    }
}
