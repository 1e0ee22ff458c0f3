package res;

import com.altarex.R;

/**
 * Drawables of the chat rows.
 */
public final class Drawables {

    public static final int defaultAvatar = R.drawable.agent_avatar;
    public static final int avatarPlaceholder = R.drawable.agent_avatar;
    public static final int agent_avatar_placeholder = R.drawable.agent_avatar;
    public static final int fallbackBubbleBackground = R.drawable.agent_bubble;
    public static final int urlBubbleBackground = R.drawable.url_bubble;

    public static final int placeholderBackground = R.drawable.structured_content_error_background;
    public static final int structured_content_error_background = R.drawable.structured_content_error_background;
    public static final int imagePlaceholder = R.drawable.structured_image_placeholder;
    public static final int file_default = R.drawable.structured_image_placeholder;

    private Drawables() {
    }
}
