// Stand-in for SoLoader, the native library loader. The served library (com.facebook.soloader:soloader)
// fails its init under Robolectric, whose application has no native library folder, and no native
// library of React Native ships here: this one keeps the mapping it is given.
package com.facebook.soloader;

import android.content.Context;

public final class SoLoader {
    private static ExternalSoMapping mapping;

    private SoLoader() {
    }

    public static void init(Context context, ExternalSoMapping externalSoMapping) {
        mapping = externalSoMapping;
    }
}
