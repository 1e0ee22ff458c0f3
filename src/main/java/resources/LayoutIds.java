package resources;

import com.altarex.R;

/**
 * Layouts of the secured form screen.
 */
public final class LayoutIds {

    public static final int FORM = R.layout.secured_form;

    private LayoutIds() {
    }
}
