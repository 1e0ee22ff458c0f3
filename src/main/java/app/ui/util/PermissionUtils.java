package app.ui.util;

import res.Drawables;
import res.Colors;
import res.Strings;
import res.ThemeIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

import permissions.PermissionType;

import messaging.core.AppContainer;

import errors.ErrorCode;

import logging.Logger;

import preferences.PreferenceManager;

public abstract class PermissionUtils {
    /**
     * Handles a denied permission. Request code i leads to stored state or a dialog only for 2
     * (camera) and 3 (record). z says whether a dialog is wanted. A null permissionType only logs
     * a warning.
     */
    public static final void handleNotGrantedPermission(String brandId, int i, String permission, PermissionType permissionType, boolean z, Activity activity) {
        Intrinsics.checkNotNullParameter(brandId, "brandId");
        Intrinsics.checkNotNullParameter(permission, "permission");
        Intrinsics.checkNotNullParameter(activity, "activity");
        Logger appLog = Logger.appLog;
        appLog.debug("PermissionUtils", "handleNotGrantedPermission= " + brandId + " requestCode= " + i + " permission =" + permission + " permissionType= " + permissionType + " shouldDisplayPermissionDialog= " + z);
        if (permissionType == null) {
            appLog.warning("PermissionUtils", "handleNotGrantedPermission: permissionType was not set");
            return;
        }
        try {
            // Per the log text, this branch means the user may still be asked again, so the
            // do-not-ask state is cleared.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                appLog.debug("PermissionUtils", "User pressed deny button without checking 'Don't ask again' box");
                AppContainer.getInstance().getMessagingController().permissionStates.setDoNotAskAgain(permissionType, false);
                if (z) {
                    // The stored dialog status for this brand is reset to false only when a dialog
                    // was wanted.
                    setPermissionDialogDisplayStatus(i, false, brandId);
                    return;
                }
                return;
            }
            appLog.debug("PermissionUtils", "User pressed 'deny' with flag 'do not show this again' or just pressed to access the gallery anytime afterwards");
            AppContainer.getInstance().getMessagingController().permissionStates.setDoNotAskAgain(permissionType, true);
            // Android returns false here once the user has opted out of further prompts. At that
            // point the settings screen is the only way left to grant the permission.
            boolean shouldShowRequestPermissionRationale = activity.shouldShowRequestPermissionRationale(permission);
            appLog.debug("PermissionUtils", " showRationale= " + shouldShowRequestPermissionRationale + " shouldDisplayPermissionDialog= " + z);
            if (!shouldShowRequestPermissionRationale && z) {
                appLog.debug("PermissionUtils", "Propose user to go to settings and allow permission if user denied it twice or CHECKED don't ask again. Not really best practice.");
                showPermissionSettingsDialog(i, activity);
            } else if (!z) {
                setPermissionDialogDisplayStatus(i, true, brandId);
            }
        } catch (Exception e) {
            Logger.appLog.errorWithThrowable("PermissionUtils", ErrorCode.ERR_000000E9, "onRequestPermissionsResult: Failed to validate permission states ", e);
        }
    }

    /**
     * Code 2 writes the camera key and code 3 the record key, each stored per brand; other codes
     * are ignored.
     */
    private static final void setPermissionDialogDisplayStatus(int i, boolean z, String str) {
        Logger.appLog.debug("PermissionUtils", "setPermissionDialogDisplayStatus() requestCode " + i + " value= " + z + " brandId= " + str);
        if (i != 2) {
            if (i != 3) {
                return;
            }
            PreferenceManager.getInstance().putBoolean("pref_record_permission_dialog_status", str, z);
        } else {
            PreferenceManager.getInstance().putBoolean("pref_camera_permission_dialog_status", str, z);
        }
    }

    /**
     * Title and message templates each take the permission name as their single format argument.
     * Codes other than 2 and 3 show nothing.
     */
    private static final void showPermissionSettingsDialog(int i, final Activity activity) {
        String string = activity.getString(Strings.permission_dialog_title);
        Intrinsics.checkNotNullExpressionValue(string, "activity.getString(R.str\u2026_permission_dialog_title)");
        String string2 = activity.getString(Strings.permission_go_to_settings_message);
        Intrinsics.checkNotNullExpressionValue(string2, "activity.getString(R.str\u2026g_go_to_settings_message)");
        String format;
        String str2;
        int i2;
        if (i != 2) {
            if (i != 3) {
                return;
            }
            String permissionName = activity.getString(Strings.record_permission_name);
            Intrinsics.checkNotNullExpressionValue(permissionName, "activity.getString(R.str\u2026_permission_dialog_title)");
            format = String.format(string, permissionName);
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
            String rationale = activity.getString(Strings.record_permission_rationale);
            String format3 = String.format(string2, permissionName);
            Intrinsics.checkNotNullExpressionValue(format3, "format(format, *args)");
            // The body is the rationale followed by the go-to-settings text, joined by one space.
            str2 = rationale + " " + format3;
            i2 = Drawables.ic_record_permission;
        } else {
            String permissionName = activity.getString(Strings.camera_permission_name);
            Intrinsics.checkNotNullExpressionValue(permissionName, "activity.getString(R.str\u2026_permission_dialog_title)");
            format = String.format(string, permissionName);
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
            String rationale = activity.getString(Strings.camera_permission_rationale);
            String format2 = String.format(string2, permissionName);
            Intrinsics.checkNotNullExpressionValue(format2, "format(format, *args)");
            str2 = rationale + " " + format2;
            i2 = Drawables.ic_camera_permission;
        }
        try {
            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(i2);
            imageView.setColorFilter(ContextCompat.getColor(activity, Colors.permission_dialog_icon_tint), PorterDuff.Mode.SRC_IN);
            TextView textView = new TextView(activity);
            textView.setText(str2);
            textView.setTextColor(ContextCompat.getColor(activity, Colors.permission_dialog_text));
            // Padding is in raw pixels.
            textView.setPadding(50, 50, 50, 0);
            textView.setGravity(Gravity.CENTER);
            // Not cancelable, so the user must pick Settings or Cancel; Cancel only closes the
            // dialog.
            new AlertDialog.Builder(activity, ThemeIds.permission_dialog_theme).setIcon(imageView.getDrawable()).setTitle(format).setView(textView).setCancelable(false).setPositiveButton(activity.getString(Strings.dialog_settings), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i4) {
                    PermissionUtils.showPermissionSettingsDialog$lambda$0(activity, dialogInterface, i4);
                }
            }).setNegativeButton(activity.getString(Strings.dialog_cancel), null).show();
        } catch (Exception e) {
            Logger.appLog.errorWithThrowable("PermissionUtils", ErrorCode.ERR_000000F0, "Failed to display permission dialog.", e);
        }
    }

    /**
     * Opens this app's details page in system settings. NEW_TASK lets it start as its own task.
     */
    private static final void showPermissionSettingsDialog$lambda$0(Activity activity, DialogInterface dialogInterface, int i) {
        Intrinsics.checkNotNullParameter(activity, "$activity");
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
