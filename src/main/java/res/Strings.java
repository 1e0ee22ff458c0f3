package res;

import com.altarex.R;

/**
 * Strings of the chat rows and the conversation dialogs.
 */
public final class Strings {

    public static final int dateFormat = R.string.row_date_format;
    public static final int justNow = R.string.row_just_now;
    public static final int minutesAgo = R.string.row_minutes_ago;
    public static final int SELF_LABEL = R.string.row_self_label;
    public static final int agentMessageLabel = R.string.accessibility_agent;
    public static final int lp_accessibility_agent = R.string.accessibility_agent;
    public static final int accessibility_bot = R.string.accessibility_bot;
    public static final int linkLabel = R.string.accessibility_link;
    public static final int lp_bubble_email_links_regex = R.string.lp_bubble_email_links_regex;
    public static final int lp_bubble_phone_links_regex = R.string.lp_bubble_phone_links_regex;
    public static final int lp_bubble_url_links_regex = R.string.lp_bubble_url_links_regex;
    public static final int file_type_pdf = R.string.file_type_pdf;
    public static final int file_type_docx = R.string.file_type_docx;
    public static final int file_type_pptx = R.string.file_type_pptx;
    public static final int file_type_xlsx = R.string.file_type_xlsx;
    public static final int file_type_unknown = R.string.file_type_unknown;
    public static final int firstConfirmTitle = R.string.mark_normal_title;
    public static final int firstConfirmMessage = R.string.mark_normal_message;
    public static final int secondConfirmTitle = R.string.mark_urgent_title;
    public static final int secondConfirmMessage = R.string.mark_urgent_message;
    public static final int thirdConfirmTitle = R.string.close_conversation_title;
    public static final int thirdConfirmMessage = R.string.close_conversation_message;
    public static final int thirdConfirmButton = R.string.close_conversation_button;
    public static final int confirmButton = R.string.dialog_confirm;
    public static final int cancelButton = R.string.dialog_cancel;
    public static final int notActiveMessage = R.string.conversation_not_active;
    public static final int noNetworkMessage = R.string.conversation_no_network;
    public static final int surveyInProgressMessage = R.string.conversation_survey_in_progress;

    public static final int FEEDBACK_TITLE = R.string.feedback_title;
    public static final int STAR_SELECTED_LABEL = R.string.feedback_star_selected;
    public static final int videoCallTitle = R.string.cobrowse_video_call_title;
    public static final int voiceCallTitle = R.string.cobrowse_voice_call_title;

    public static final int form_status_ready = R.string.form_status_ready;
    public static final int form_status_failed = R.string.form_status_failed;
    public static final int form_status_viewed = R.string.form_status_viewed;
    public static final int form_status_expired = R.string.form_status_expired;
    public static final int form_status_submitted = R.string.form_status_submitted;
    public static final int form_submitted_form = R.string.form_submitted_form;
    public static final int form_unavailable = R.string.form_unavailable;
    public static final int not_connected = R.string.form_not_connected;
    public static final int form_fill_hint = R.string.form_fill_hint;
    public static final int accessibility_button = R.string.form_accessibility_button;

    public static final int accessibility_download_file = R.string.accessibility_download_file;
    public static final int accessibility_open_file = R.string.accessibility_open_file;
    public static final int accessibility_image = R.string.accessibility_image;
    public static final int accessibility_document = R.string.accessibility_document;

    public static final int captionHint = R.string.caption_hint;
    public static final int fileIconDescription = R.string.caption_file_icon;
    public static final int previewTitleDocument = R.string.caption_title_document;
    public static final int previewTitleImage = R.string.caption_title_image;
    public static final int statusPrompt = R.string.caption_status_prompt;
    public static final int permission_dialog_title = R.string.permission_dialog_title;
    public static final int permission_go_to_settings_message = R.string.permission_go_to_settings_message;
    public static final int camera_permission_name = R.string.camera_permission_name;
    public static final int camera_permission_rationale = R.string.camera_permission_rationale;
    public static final int record_permission_name = R.string.record_permission_name;
    public static final int record_permission_rationale = R.string.record_permission_rationale;
    public static final int dialog_settings = R.string.permission_dialog_settings;
    public static final int dialog_cancel = R.string.dialog_cancel;
    public static final int structuredContentError = R.string.structured_content_error;
    public static final int structured_content_error = R.string.structured_content_error;
    public static final int no_appointments_available = R.string.no_appointments_available;
    public static final int appointment_scheduler_error = R.string.appointment_scheduler_error;

    public static final int message_not_sent = R.string.message_not_sent;
    public static final int open_link_action = R.string.accessibility_open_file;
    public static final int open_attachment_action = R.string.accessibility_open_file;
    public static final int document = R.string.accessibility_document;
    public static final int file = R.string.file_label;
    public static final int attachment = R.string.attachment_label;
    public static final int file_caption = R.string.file_label;
    public static final int document_caption = R.string.accessibility_document;

    public static final int playing_status = R.string.voice_playing;
    public static final int voice_message = R.string.voice_message;
    public static final int message_prefix = R.string.voice_message_prefix;
    public static final int pause_description = R.string.voice_pause;
    public static final int play_description = R.string.voice_play;

    private Strings() {
    }
}
