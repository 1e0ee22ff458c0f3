/*
 * Static helpers that read device and app facts, create a FileProvider URI for a new image file,
 * and resolve a theme attribute. The screen width and height helpers both go through
 * getDisplayMetrics, so each call fills a fresh DisplayMetrics from the default display. Resources
 * and the FileProvider authority prefix come from the AppContext singleton. Each Intrinsics check
 * throws if the value it guards is null.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.AttrRes;
import androidx.core.content.FileProvider;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;
import core.AppContext;

public final class AndroidUtils {
    public static final AndroidUtils INSTANCE = new AndroidUtils();

    private AndroidUtils() {
    }

    /**
     * Looks up this app's own PackageInfo by its package name. A null versionName becomes an empty
     * string.
     */
    public static final String getAppVersionName(@NotNull Context context) throws PackageManager.NameNotFoundException {
        Intrinsics.checkNotNullParameter(context, "<this>");
        String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        return versionName == null ? "" : versionName;
    }

    @NotNull
    public static final DisplayMetrics getDisplayMetrics(@NotNull WindowManager windowManager) {
        Intrinsics.checkNotNullParameter(windowManager, "<this>");
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        // With no default display, the metrics come back unfilled, so width and height read as 0.
        if (display != null) display.getMetrics(metrics);
        return metrics;
    }

    public static final int getScreenHeight(@NotNull WindowManager windowManager) {
        Intrinsics.checkNotNullParameter(windowManager, "<this>");
        return getDisplayMetrics(windowManager).heightPixels;
    }

    public static final int getScreenWidth(@NotNull WindowManager windowManager) {
        Intrinsics.checkNotNullParameter(windowManager, "<this>");
        return getDisplayMetrics(windowManager).widthPixels;
    }

    @NotNull
    public static final String getManufacturer()
    {
        String manufacturer = Build.MANUFACTURER;
        Intrinsics.checkNotNullExpressionValue(manufacturer, "MANUFACTURER");
        return manufacturer;
    }

    public static final Resources getResources()
    {
        // Uses the application context, so these are app-level resources with no activity theme
        // applied.
        Resources resources = AppContext.instance.getApplicationContext().getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "instance.applicationContext.resources");
        return resources;
    }

    public static final int getSdkInt()
    {
        int sdkInt = Build.VERSION.SDK_INT;
        return sdkInt;
    }

    public static final Uri createImageUri(Context context, File folder) throws IOException {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(folder, "folder");
        // The name has the form image<currentMillis>.jpg inside the given folder.
        File imageFile = new File(folder, "image" + System.currentTimeMillis() + ".jpg");
        imageFile.createNewFile();
        // The authority is the AppContext prefix followed by the package name. It has to match a
        // FileProvider declared with that authority, or getUriForFile throws
        // IllegalArgumentException.
        Uri uriImage = FileProvider.getUriForFile(context, AppContext.getAuthorityPrefix() + context.getPackageName(), imageFile);
        Intrinsics.checkNotNullExpressionValue(uriImage, "getUriForFile(\n         \u2026           file\n        )");

        return uriImage;
    }

    /**
     * Returns null when activity is null or has no theme. Otherwise it returns a one-entry
     * TypedArray for resId, which the caller reads at index 0 and should recycle.
     */
    public static final TypedArray getThemeAttributes(Activity activity, @AttrRes int resId) {
        TypedArray array = null;
        Resources.Theme theme = activity != null ? activity.getTheme() : null;
        if (theme != null) {
            array = theme.obtainStyledAttributes(new int[] {resId});
        }
        return array;
    }
}
