package app.chat.file;

import logging.Logger;

import res.Strings;

import ams.dialogs.ChatMessage.ConsumerType;
import ams.dialogs.Invitation;

import errors.ErrorCode;

import messaging.core.AppContainer;

import android.view.View;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View holder for a Form Submission message. Parses the subtitle field
 * to retrieve the form title that the form submission is bound to.
 */
public class FormSubmissionViewHolder extends BaseMessageViewHolder {

    /**
     * Empty when no subtitle has been parsed or the latest subtitle fails to parse.
     */
    private String formTitle = "";

    public FormSubmissionViewHolder(@NonNull final View itemView,
                                    @NonNull final ConsumerType consumerType) {
        super(itemView, consumerType);
        //default
        subtitleView.setText(String.format(itemView.getResources().getString(Strings.form_submitted_form),
                formTitle));
    }

    @Override
    public void onReset() {

    }

    @Override
    public void setSubtitle(String rawSubtitle) {
        try {
            // The subtitle must be a JSON object holding invitationId. Invalid JSON or a missing
            // key throws JSONException and skips the title update.
            JSONObject json = new JSONObject(rawSubtitle);
            //pull the form title from either the invitation model or the subtitle
            String invitationId = json.getString("invitationId");
            Invitation invitation = AppContainer.getInstance().getMessagingController().conversationManager.invitationStore.getInvitation(invitationId);
            // A stored invitation's title takes precedence over the formTitle carried in the JSON.
            if (invitation != null) {
                formTitle = invitation.getFormTitle();
            } else {
                formTitle = json.getString("formTitle");
            }
        } catch (JSONException e) {
            formTitle = "";
            Logger appLog = Logger.INSTANCE;
            // The raw subtitle is redacted before it is logged.
            appLog.error("AmsConsumerFormSubmissionViewHolder", ErrorCode.ERR_0000010D,"Error parsing message JSON. Original text: " + appLog.redact(rawSubtitle), e);
        }
        //do the actual setting of the subtitle view
        subtitleView.setText(String.format(itemView.getResources().getString(Strings.form_submitted_form),
                formTitle));
    }
}
