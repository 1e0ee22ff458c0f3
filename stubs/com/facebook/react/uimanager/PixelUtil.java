// Stand-in for React Native's PixelUtil: converts between pixels and density-independent units with
// the display's density.
package com.facebook.react.uimanager;

import android.content.res.Resources;

public class PixelUtil {
    public static float toDIPFromPixel(float value) {
        return value / Resources.getSystem().getDisplayMetrics().density;
    }
}
