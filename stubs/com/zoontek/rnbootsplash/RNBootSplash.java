// Stand-in for the boot-splash library's init: the activity takes the boot-splash theme before it is
// created. No splash screen is drawn here.
package com.zoontek.rnbootsplash;

import android.app.Activity;

public final class RNBootSplash {
    private RNBootSplash() {
    }

    public static void init(Activity activity, int themeResId) {
        activity.setTheme(themeResId);
    }
}
