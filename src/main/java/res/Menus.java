package res;

import com.altarex.R;

/**
 * Menus of the chat rows: the per-message context menu and the multi-select action mode.
 */
public final class Menus {

    public static final int messageContext = R.menu.message_context;
    public static final int selectionActions = R.menu.selection_actions;

    public static final int IMAGE_PREVIEW_MENU = R.menu.image_preview;

    private Menus() {
    }
}
