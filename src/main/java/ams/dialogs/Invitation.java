/*
 * Describes one form invitation: identifiers and the form's title and type are fixed at
 * construction, while a submission id, URL, token pair and status change later. The submission id,
 * URL and token setters are package-private, so only ams.dialogs code can change them, while
 * status can be set from anywhere and starts as READY.
 */
package ams.dialogs;

/**
 * A secure form the agent invited the consumer to fill in.
 */
public class Invitation {

    /**
     * State of the form invitation.
     */
    public enum Status {
        READY,
        VIEWED,
        SUBMITTED,
        EXPIRED,
        ABORTED,
        ERROR
    }

    private final String invitationId;
    private final String formId;
    private final String formTitle;
    private final String formType;
    private final String dialogId;
    private final String targetId;
    private final String eventId;
    /**
     * Null until a submission is recorded for this invitation.
     */
    private String submissionId;
    /**
     * Null until set; no URL is taken at construction.
     */
    private String url;
    /**
     * Written only together with tokenData through setToken, and neither has a getter here.
     */
    private String token;
    private String tokenData;
    private Status status = Status.READY;

    public Invitation(String invitationId, String formId, String formTitle, String formType, String dialogId,
                      String targetId, String eventId) {
        this.invitationId = invitationId;
        this.formId = formId;
        this.formTitle = formTitle;
        this.formType = formType;
        this.dialogId = dialogId;
        this.targetId = targetId;
        this.eventId = eventId;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public String getFormId() {
        return formId;
    }

    public String getFormTitle() {
        return formTitle;
    }

    public String getFormType() {
        return formType;
    }

    public String getDialogId() {
        return dialogId;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getEventId() {
        return eventId;
    }

    public String getSubmissionId() {
        return submissionId;
    }

    void setSubmissionId(String submissionId) {
        this.submissionId = submissionId;
    }

    public String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    /**
     * Replaces both token values at once; either may be null.
     */
    void setToken(String token, String tokenData) {
        this.token = token;
        this.tokenData = tokenData;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
