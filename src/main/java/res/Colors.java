package res;

import com.altarex.R;

/**
 * Colours of the chat rows.
 */
public final class Colors {

    public static final int avatarTint = R.color.avatar_tint;
    public static final int agent_avatar_tint = R.color.avatar_tint;
    public static final int bubbleBackgroundColor = R.color.agent_bubble_background;
    public static final int bubbleStrokeColor = R.color.agent_bubble_stroke;
    public static final int messageTextColor = R.color.agent_bubble_text;
    public static final int messageLinkTextColor = R.color.agent_bubble_link;
    public static final int linkColor = R.color.agent_bubble_link;
    public static final int labelTextColor = R.color.row_time_text;
    public static final int urlBackgroundColor = R.color.url_preview_background;
    public static final int urlStrokeColor = R.color.url_preview_stroke;
    public static final int urlTitleColor = R.color.url_preview_title;
    public static final int urlDescriptionColor = R.color.url_preview_description;

    public static final int accentColor = R.color.caption_accent;
    public static final int captionTextColor = R.color.caption_text;
    public static final int captionHintColor = R.color.caption_hint;
    public static final int permission_dialog_icon_tint = R.color.permission_dialog_icon_tint;
    public static final int permission_dialog_text = R.color.permission_dialog_text;
    public static final int bot_bubble_stroke = R.color.agent_bubble_stroke;
    public static final int bot_bubble_background = R.color.agent_bubble_background;

    private Colors() {
    }
}
