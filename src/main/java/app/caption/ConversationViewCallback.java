package app.caption;

import files.DocumentType;
import model.AppointmentInfo;

/**
 * The conversation screen as the rows and handlers that open screens over it call it
 * (AppointmentSchedulerHandler, ParticipantFileViewHolderUtils through FileDownloadCallback).
 * Implemented by ui.conversation.ConversationFragment. Its members come with the screens that
 * their callers open (the appointment scheduler, the file download).
 */
public interface ConversationViewCallback {

    /**
     * Opens a stored file of a row: an image full screen, another file in the app that views its
     * type.
     */
    void openFile(String localPath, DocumentType type);

    /**
     * Opens the appointment scheduler over the conversation with the slots given.
     */
    void showAppointmentScheduler(AppointmentInfo info);
}
