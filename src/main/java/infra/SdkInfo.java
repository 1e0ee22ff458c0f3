package infra;

import android.os.Build;

import core.AppContext;

/**
 * Describes the running SDK and device.
 */
public final class SdkInfo {

    private static final SdkInfo INSTANCE = new SdkInfo();

    private SdkInfo() {
    }

    public static SdkInfo getInstance() {
        return INSTANCE;
    }

    /**
     * For example "sdk=1.2.0; os=Android 13; api=33; device=Pixel".
     */
    public String getDetails() {
        return "sdk=" + AppContext.instance.getSdkVersion()
                + "; os=Android " + Build.VERSION.RELEASE
                + "; api=" + Build.VERSION.SDK_INT
                + "; device=" + Build.MODEL;
    }
}
