package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import logging.Logger;
import core.AppContext;

public abstract class VersionUtils {
    /**
     * A NullPointerException gives "". NameNotFoundException still reaches the caller.
     */
    public static String getAppVersionName(Context context) throws PackageManager.NameNotFoundException {
        try {
            return AndroidUtils.getAppVersionName(context);
        } catch (NullPointerException e) {
            Logger.INSTANCE.logException("VersionUtils", "NPE while trying to fetch our app's version number!", e);
            return "";
        }
    }

    /**
     * Returns -1, 0 or 1. Dot-separated parts are compared as integers at the first part that
     * differs, so "1.10" vs "1.9" gives 1. If every shared part is equal, the longer one is
     * greater, so "1.2.0" vs "1.2" gives 1. An empty input gives 0.
     */
    private static Integer versionCompare(String str1, String str2) {
        Logger.INSTANCE.debug("VersionUtils", "versionCompare str1 " + str1);
        Logger.INSTANCE.debug("VersionUtils", "versionCompare str2 " + str2);

        if (TextUtils.isEmpty(str1) || TextUtils.isEmpty(str2)) {
            Logger.INSTANCE.warn("VersionUtils", "versionCompare: one of the compared version is null or empty");
            return 0;
        }

        String[] vals1 = str1.split("\\.");
        String[] vals2 = str2.split("\\.");
        int i = 0;
        while(i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }
        if (i<vals1.length && i<vals2.length) {
            // A differing part that is not numeric makes Integer.valueOf throw
            // NumberFormatException.
            return Integer.signum(Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i])));
        } else {
            return Integer.signum(vals1.length - vals2.length);
        }
    }

    /**
     * True when version is older than reference, by versionCompare; an empty one of the two is
     * not older.
     */
    public static boolean isVersionOlder(String reference, String version) {
        return versionCompare(version, reference) < 0;
    }

    /**
     * Compares current SDK version on device and the minimum required one from server.
     * Current device SDK version cannot be smaller than the one from server.
     * @return True if the current SDK version and the server required one passed the check
     */
    public static boolean isValidSdkVersion(String serverRequiredVersion) {
        String currentVersion = AppContext.instance.getSdkVersion();
        // An empty current or required version compares as equal, so the check passes.
        if (versionCompare(currentVersion, serverRequiredVersion) < 0) {
            Logger.INSTANCE.warn("VersionUtils", "isValidSdkVersion: "
                    + "Current SDK version ("
                    + currentVersion
                    + ") is smaller than the one from the server ("
                    + serverRequiredVersion + "). "
            );
            return false;
        }
        Logger.INSTANCE.debug("VersionUtils", "isValidSdkVersion: Version check is OK");
        return true;
    }
}
