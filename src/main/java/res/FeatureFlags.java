/*
 * Maps the names the views use to boolean resource ids that switch row, feedback, cobrowse and
 * caption behaviour.
 */
package res;

import com.altarex.R;

/**
 * Boolean settings of the chat rows, read through ConfigReader.
 */
public final class FeatureFlags {

    /**
     * showTime and hideTime are separate resources.
     */
    public static final int showTime = R.bool.row_show_time;
    public static final int hideTime = R.bool.row_hide_time;
    public static final int absoluteTime = R.bool.row_absolute_time;
    public static final int SENDER_NAME_FIRST = R.bool.row_sender_name_first;
    public static final int scaleMessageTextSize = R.bool.scale_message_text_size;
    public static final int urlPreviewEnabled = R.bool.url_preview_enabled;
    public static final int openLinksWithLinkOpener = R.bool.open_links_with_link_opener;
    public static final int copy_displayed_text = R.bool.copy_displayed_text;
    /**
     * Alias of copy_displayed_text; both names read one boolean.
     */
    public static final int copy_message_text = R.bool.copy_displayed_text;

    /**
     * Feedback-screen switches, each on its own resource.
     */
    public static final int AGENT_INFO_ENABLED = R.bool.feedback_agent_info;
    public static final int CHOICE_BUTTONS_ENABLED = R.bool.feedback_choice_buttons;
    public static final int THANK_YOU_ENABLED = R.bool.feedback_thank_you;
    public static final int cobrowseInActivity = R.bool.cobrowse_in_activity;
    public static final int ATTACH_BUTTON = R.bool.caption_attach_button;
    public static final int SEND_ON_ENTER = R.bool.caption_send_on_enter;

    private FeatureFlags() {
    }
}
