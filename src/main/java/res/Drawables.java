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

    private Drawables() {
    }
}
