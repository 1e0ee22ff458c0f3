package ams.dialogs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The form invitations of the current session by invitation id.
 */
public class InvitationStore {

    private final Map<String, Invitation> invitations = new ConcurrentHashMap<>();

    public void addInvitation(Invitation invitation) {
        invitations.put(invitation.getInvitationId(), invitation);
    }

    public Invitation getInvitation(String invitationId) {
        return invitationId == null ? null : invitations.get(invitationId);
    }

    public void updateSubmission(String invitationId, String submissionId) {
        Invitation invitation = getInvitation(invitationId);
        if (invitation != null) {
            invitation.setSubmissionId(submissionId);
        }
    }

    /**
     * Stores the upload token of the form; the token data is the form's URL.
     */
    public void updateToken(String invitationId, String token, String tokenData) {
        Invitation invitation = getInvitation(invitationId);
        if (invitation != null) {
            invitation.setToken(token, tokenData);
            invitation.setUrl(tokenData);
        }
    }

    public void clear() {
        invitations.clear();
    }
}
