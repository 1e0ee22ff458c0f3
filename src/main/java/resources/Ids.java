package resources;

import com.altarex.R;

/**
 * View ids of the secured form screen.
 */
public final class Ids {

    public static final int WEB_VIEW = R.id.form_web_view;

    private Ids() {
    }
}
