package resources;

import com.altarex.R;

/**
 * Settings of the secured form screen, read through ConfigReader: both on force the page dark.
 */
public final class FeatureFlags {

    public static final int DARK_MODE_WEB = R.bool.form_dark_mode_web;
    public static final int DARK_MODE_UI = R.bool.form_dark_mode_ui;

    private FeatureFlags() {
    }
}
