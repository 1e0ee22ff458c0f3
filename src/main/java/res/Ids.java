package res;

import com.altarex.R;

/**
 * View and menu item ids of the chat rows and their menus.
 */
public final class Ids {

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
    public static final int lpui_agent_bubbleAvatar = R.id.agentAvatar;
    public static final int typing_animated_indicator = R.id.typingDots;
    public static final int contextCopyText = R.id.contextCopyText;
    public static final int contextShareFile = R.id.contextShareFile;
    public static final int contextDeleteFile = R.id.contextDeleteFile;
    public static final int actionShareText = R.id.actionShareText;
    public static final int actionMore = R.id.actionMore;
    public static final int actionShareFile = R.id.actionShareFile;
    public static final int actionDeleteFile = R.id.actionDeleteFile;

    private Ids() {
    }
}
