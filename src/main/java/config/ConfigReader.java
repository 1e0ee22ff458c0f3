package config;

import android.content.res.Resources;
import android.util.TypedValue;

import core.AppContext;

/**
 * Reads the SDK's configuration values, which are app resources (res/values) so that a host app
 * can override them.
 */
public final class ConfigReader {

    private ConfigReader() {
    }

    public static boolean getBoolean(int resId) {
        return AppContext.instance.getApplicationContext().getResources().getBoolean(resId);
    }

    public static boolean isEnabled(int resId) {
        return getBoolean(resId);
    }

    /**
     * A dimension in the given TypedValue unit (COMPLEX_UNIT_PX, _DIP or _SP), as a view's setter
     * for that unit takes it.
     */
    public static float getDimension(int resId, int unit) {
        Resources resources = AppContext.instance.getApplicationContext().getResources();
        float px = resources.getDimension(resId);
        return px / TypedValue.applyDimension(unit, 1, resources.getDisplayMetrics());
    }

    public static int getInt(int resId) {
        return AppContext.instance.getApplicationContext().getResources().getInteger(resId);
    }
}
