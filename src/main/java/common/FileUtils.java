package common;

import android.content.Context;

import java.io.File;

import app.cache.CacheManager;

/**
 * File helpers of the SDK.
 */
public final class FileUtils {

    /** Folder under the app's cache directory that holds the SDK's cached responses. */
    private static final String CACHE_FOLDER = "messaging_cache";

    private FileUtils() {
    }

    /**
     * Deletes the directory with everything in it. A missing directory is left alone.
     */
    public static void deleteDirectory(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        directory.delete();
    }

    /**
     * The SDK's response cache, kept in the app's cache directory.
     */
    public static CacheManager getCache(Context context) {
        return CacheManager.Provider.getOrCreate(new File(context.getCacheDir(), CACHE_FOLDER).getPath());
    }
}
