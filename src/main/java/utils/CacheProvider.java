package utils;

import android.content.Context;

import app.cache.CacheManager;

import common.FileUtils;

/**
 * The SDK's response cache (JSON replies by key), in the app's cache directory.
 */
public final class CacheProvider {

    private CacheProvider() {
    }

    public static CacheManager cacheFor(Context context) {
        return FileUtils.getCache(context);
    }
}
