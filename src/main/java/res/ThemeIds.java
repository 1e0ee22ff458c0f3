package res;

import com.altarex.R;

/**
 * Themes of the conversation dialogs.
 */
public final class ThemeIds {

    public static final int alertDialogTheme = R.style.ConversationDialog;
    public static final int titleTheme = R.style.ConversationDialogTitle;

    public static final int permission_dialog_theme = R.style.PermissionDialogTheme;

    private ThemeIds() {
    }
}
