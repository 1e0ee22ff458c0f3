package utils;

import android.content.Context;

import java.io.File;

import okhttp3.Cache;

/**
 * The SDK's disk HTTP cache, one per process, in the app's cache directory.
 */
public final class CacheProvider {

    private static final String FOLDER = "http";
    private static final long MAX_SIZE_BYTES = 10L * 1024 * 1024;

    private static Cache cache;

    private CacheProvider() {
    }

    public static synchronized Cache cacheFor(Context context) {
        if (cache == null) {
            cache = new Cache(new File(context.getCacheDir(), FOLDER), MAX_SIZE_BYTES);
        }
        return cache;
    }
}
