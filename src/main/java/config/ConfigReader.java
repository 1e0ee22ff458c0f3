package config;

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

    public static int getInt(int resId) {
        return AppContext.instance.getApplicationContext().getResources().getInteger(resId);
    }
}
