package resources;

import com.altarex.R;

/**
 * Texts of the secured form screen's error dialog.
 */
public final class Strings {

    public static final int TITLE = R.string.form_error_title;
    public static final int MESSAGE = R.string.form_error_message;
    public static final int CONFIRM = R.string.form_error_confirm;
    public static final int CANCEL = R.string.form_error_cancel;

    private Strings() {
    }
}
