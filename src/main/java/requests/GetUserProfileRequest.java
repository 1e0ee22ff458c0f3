/*
 * Fetches a user profile within a conversation. The body is a UserProfile built from the requested
 * user name. The reply goes to UserProfileResponseHandler, which reads this request's controller,
 * conversation id, role, and requested name and id through the static accessors at the end of this
 * class.
 */
package requests;

import protocol.BaseRequest;
import protocol.UserProfile;

import model.MessageParams;

import messaging.core.MessagingController;

import handlers.ResponseHandler;

public class GetUserProfileRequest extends BaseRequest {

    private final MessagingController agentContext;
    private final String conversationId;
    private String requestedUserName;
    private String requestedUserId;
    /**
     * Decides the role given to the returned participant, and only AGENT makes the handler fetch a
     * dialog afterwards.
     */
    private MessageParams.ParticipantRole profileMode;

    public GetUserProfileRequest(MessagingController accountContext, String brandId, String conversationId, MessageParams.ParticipantRole profileMode) {
        // The superclass receives the brand object looked up by id through the controller's brand
        // manager.
        super(accountContext.brandManager.getBrand(brandId));

        this.requestedUserName = "";
        this.requestedUserId = "";
        this.agentContext = accountContext;
        this.conversationId = conversationId;
        this.profileMode = profileMode;
    }

    @Override
    protected String buildBody() {
        return new UserProfile(requestedUserName).build(getRequestId());
    }

    @Override
    protected String getName() {
        return "GetUserProfile";
    }

    @Override
    protected ResponseHandler createResponseHandler() {
        // A new handler is created on each call, bound to this request.
        return new UserProfileResponseHandler(this);
    }

    /**
     * These static accessors let the package-private handler read this request's private fields.
     */
    static String getConversationId(GetUserProfileRequest instance) {
        return instance.conversationId;
    }

    static MessagingController getAgentContext(GetUserProfileRequest instance) {
        return instance.agentContext;
    }

    static MessageParams.ParticipantRole getProfileMode(GetUserProfileRequest instance) {
        return instance.profileMode;
    }

    static String getRequestedUserName(GetUserProfileRequest instance) {
        return instance.requestedUserName;
    }

    static String getRequestedUserId(GetUserProfileRequest instance) {
        return instance.requestedUserId;
    }
}
