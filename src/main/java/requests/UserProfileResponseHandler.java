/*
 * Handles a user profile reply for GetUserProfileRequest. It turns the data into a Participant
 * tagged with the request's role and conversation, tells the conversation manager, and stores the
 * participant in the message store. For an agent profile it then fetches a dialog for the
 * request's brand. When that dialog is OPEN and assigned to the requested user, it dispatches the
 * agent details. All request state is read through GetUserProfileRequest's static accessors.
 */
package requests;

import logging.Logger;

import ams.dialogs.Dialog;
import ams.dialogs.Participant;

import android.text.TextUtils;

import protocol.UserProfile;

import model.MessageParams;

import model.DialogState;

import org.json.JSONException;
import org.json.JSONObject;

import handlers.ResponseHandler;

class UserProfileResponseHandler extends ResponseHandler {

    /**
     * The request whose fields drive handling. It is set once by the constructor and never
     * replaced.
     */
    final GetUserProfileRequest request;

    UserProfileResponseHandler(GetUserProfileRequest request) {
        this.request = request;
    }

    @Override
    public String getTypeName() {
        return "userprofile.GetUserProfileResponse";
    }

    @Override
    protected boolean handle(Object response) {
        return process((UserProfile.Response) response);
    }

    protected boolean process(UserProfile.Response response) {
        // The role from the request is set on the data before the Participant is built from it.
        response.getData().setRole(GetUserProfileRequest.getProfileMode(request));
        Participant userProfile = new Participant(response.getData());
        userProfile.setConversationId(GetUserProfileRequest.getConversationId(request));
        // The same Participant object goes first to the conversation manager, then to the message
        // store.
        GetUserProfileRequest.getAgentContext(request).conversationManager.onParticipantAdded(userProfile);
        GetUserProfileRequest.getAgentContext(request).messageStore.addParticipant(userProfile);

        // Only agent profiles trigger the dialog fetch, of the brand's latest dialog (dialogs are
        // stored under their brand as target). Other roles finish after saving.
        if (GetUserProfileRequest.getProfileMode(request) == MessageParams.ParticipantRole.AGENT) {
            // The fetched result is cast to Dialog in the onResult callback. process returns true
            // without using that result.
            GetUserProfileRequest.getAgentContext(request).dialogManager.fetchDialogTask(request.getBrandId())
                    .onResult(resultDialog -> this.handleProfileResult(userProfile, (Dialog) resultDialog))
                    .execute();
        }

        return true;

    }

    private void handleProfileResult(Participant message, Dialog dialog) {
        // Both checks must pass: the assigned agent id must equal the requested user name, and the
        // state must be OPEN. TextUtils.equals treats two nulls as equal. The dispatch then passes
        // dialog.isOpen() along.
        if (TextUtils.equals(dialog.getAssignedAgentId(), GetUserProfileRequest.getRequestedUserName(request)) && dialog.getState() == DialogState.OPEN) {
            Logger.appLog.debug("GetUserProfile", "onResult: Calling agent details callback");
            GetUserProfileRequest.getAgentContext(request).eventDispatcher.dispatchAgentDetails(message, dialog.isOpen());
        }

        // Logged whether or not the details were dispatched.
        Logger.appLog.debug("GetUserProfile", "got user details (" + Logger.appLog.describe(GetUserProfileRequest.getRequestedUserName(request)) + ") related to conversation: " + GetUserProfileRequest.getRequestedUserId(request));
    }

    @Override
    protected UserProfile.Response parse(JSONObject json) throws JSONException {
        return new UserProfile.Response(json);
    }
}
