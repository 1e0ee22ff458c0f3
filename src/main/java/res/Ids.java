/*
 * Maps the names the chat rows, menus, feedback screen, forms, image preview, caption screen, and
 * file and voice rows use to view and menu item ids. Several names alias one R.id. Code using
 * either alias finds the same view. Renaming the XML id breaks every alias at once.
 */
package res;

import com.altarex.R;

/**
 * View and menu item ids of the chat rows and their menus.
 */
public final class Ids {

    /** The tooltip's text (TooltipWindow). */
    public static final int TOOLTIP_TEXT = R.id.tooltip_text;
    /**
     * Ids inside the chat message rows and their URL preview.
     */
    public static final int messageText = R.id.messageText;
    public static final int messageTime = R.id.messageTime;
    public static final int agentAvatar = R.id.agentAvatar;
    public static final int loadingDots = R.id.loadingDots;
    public static final int urlPreviewContainer = R.id.urlPreviewContainer;
    public static final int urlPreviewImage = R.id.urlPreviewImage;
    public static final int urlProgressBar = R.id.urlProgressBar;
    public static final int urlTitle = R.id.urlTitle;
    public static final int urlDescription = R.id.urlDescription;
    public static final int urlSiteName = R.id.urlSiteName;
    /**
     * Alias of agentAvatar.
     */
    public static final int lpui_agent_bubbleAvatar = R.id.agentAvatar;
    /**
     * Resolves to typingDots, which is not the same id as loadingDots.
     */
    public static final int typing_animated_indicator = R.id.typingDots;
    /**
     * Context-menu items; the action entries below are for the selection action mode.
     */
    public static final int contextCopyText = R.id.contextCopyText;
    public static final int contextShareFile = R.id.contextShareFile;
    public static final int contextDeleteFile = R.id.contextDeleteFile;
    public static final int actionShareText = R.id.actionShareText;
    public static final int actionMore = R.id.actionMore;
    public static final int actionShareFile = R.id.actionShareFile;
    public static final int actionDeleteFile = R.id.actionDeleteFile;

    /**
     * Ids of the feedback screen's views.
     */
    public static final int HEADER_BAR = R.id.feedback_header_bar;
    public static final int RATING_CONTAINER = R.id.feedback_rating;
    public static final int STAR_ROW = R.id.feedback_stars;
    /**
     * The five star ids are separate ids; code that walks the stars must list each one.
     */
    public static final int STAR_1 = R.id.feedback_star_1;
    public static final int STAR_2 = R.id.feedback_star_2;
    public static final int STAR_3 = R.id.feedback_star_3;
    public static final int STAR_4 = R.id.feedback_star_4;
    public static final int STAR_5 = R.id.feedback_star_5;
    public static final int STAR_DESCRIPTION_TEXT = R.id.feedback_star_description;
    public static final int HEADER_TEXT = R.id.feedback_header_text;
    public static final int SUBTITLE_TEXT = R.id.feedback_subtitle;
    public static final int CHOICE_SECTION = R.id.feedback_choice;
    public static final int AGENT_SECTION = R.id.feedback_agent;
    public static final int AGENT_NAME_TEXT = R.id.feedback_agent_name;
    public static final int AGENT_AVATAR = R.id.feedback_agent_avatar;
    public static final int SUBMIT_BUTTON = R.id.feedback_submit;
    public static final int THANK_YOU_LAYOUT = R.id.feedback_thank_you;
    public static final int YES_BUTTON = R.id.feedback_yes;
    public static final int NO_BUTTON = R.id.feedback_no;
    /**
     * The cobrowse WebView.
     */
    public static final int webView = R.id.cobrowse_web_view;

    /**
     * Ids within the form rows.
     */
    public static final int form_icon = R.id.form_icon;
    public static final int form_state_icon = R.id.form_state_icon;
    public static final int form_state_container = R.id.form_state_container;
    public static final int form_progress_icon = R.id.form_progress_icon;
    public static final int form_title = R.id.form_title;
    public static final int form_action_button = R.id.form_action_button;
    // The structured-content rows: the layout the content is built into and the part that hides.
    public static final int structuredContentLayout = R.id.structuredContentLayout;
    public static final int contentLayout = R.id.contentLayout;
    /**
     * Cross-named alias: structured_content_container is structuredContentLayout, and
     * structured_content_layout is contentLayout.
     */
    public static final int structured_content_container = R.id.structuredContentLayout;
    public static final int structured_content_layout = R.id.contentLayout;
    /**
     * Ids within the file rows.
     */
    public static final int file_icon = R.id.file_icon;
    public static final int file_thumbnail = R.id.file_thumbnail;
    public static final int file_indicator = R.id.file_indicator;
    public static final int file_progress = R.id.file_progress;

    /**
     * Image preview view and its menu items.
     */
    public static final int IMAGE_VIEW = R.id.image_preview_image;
    public static final int PROGRESS_BAR = R.id.image_preview_progress;
    public static final int MENU_SHARE = R.id.image_preview_share;
    public static final int MENU_DELETE = R.id.image_preview_delete;
    public static final int MENU_OPEN = R.id.image_preview_open;

    /**
     * Ids of the caption screen.
     */
    public static final int previewImageId = R.id.caption_preview_image;
    public static final int fileNameTextId = R.id.caption_file_name;
    public static final int captionInputId = R.id.caption_input;
    public static final int imageSwitcherId = R.id.caption_image_switcher;
    public static final int sendButtonId = R.id.caption_send;
    public static final int attachButtonId = R.id.caption_attach;
    public static final int statusTextId = R.id.caption_status;

    public static final int file_subtitle = R.id.file_subtitle;
    public static final int file_content = R.id.file_content;
    /**
     * icon_view, preview_view and preview_container are aliases of file_icon, file_thumbnail and
     * file_content.
     */
    public static final int icon_view = R.id.file_icon;
    public static final int preview_view = R.id.file_thumbnail;
    public static final int preview_container = R.id.file_content;

    /**
     * Ids within the voice rows.
     */
    public static final int play_button = R.id.voice_play;
    public static final int progress_bar = R.id.voice_progress;
    public static final int duration_text = R.id.voice_duration;
    /**
     * download_button and file_status are the same view id.
     */
    public static final int download_button = R.id.file_status;
    public static final int file_status = R.id.file_status;
    // The structured-content rows: the layout the content is built into and the part that hides.

    private Ids() {
    }
}
