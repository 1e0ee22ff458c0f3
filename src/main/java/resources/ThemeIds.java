package resources;

import com.altarex.R;

/**
 * Themes of the secured form screen.
 */
public final class ThemeIds {

    public static final int DIALOG = R.style.FormDialogTheme;

    private ThemeIds() {
    }
}
