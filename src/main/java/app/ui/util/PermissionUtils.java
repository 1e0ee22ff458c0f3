/*
 * Reacts to a denied runtime permission. It records whether the user chose not to be asked again,
 * stores a per-brand dialog status for camera or record requests, and can show a dialog that leads
 * to the app's system settings page. handleNotGrantedPermission picks a branch from the platform's
 * rationale flag and then calls setPermissionDialogDisplayStatus or showPermissionSettingsDialog;
 * the dialog's positive button runs the settings-intent lambda. The do-not-ask-again state is kept
 * in the messaging controller's permission states, reached through AppContainer, and the dialog
 * status is kept in PreferenceManager under the brand id.
 */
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
     * Handles a denied permission. requestCode leads to stored state or a dialog only for 2
     * (camera) and 3 (record). showDialog says whether a dialog is wanted. A null permissionType only logs
     * a warning.
     */
    public static final void handleNotGrantedPermission(String brandId, int requestCode, String permission, PermissionType permissionType, boolean showDialog, Activity activity) {
        Intrinsics.checkNotNullParameter(brandId, "brandId");
        Intrinsics.checkNotNullParameter(permission, "permission");
        Intrinsics.checkNotNullParameter(activity, "activity");
        Logger appLog = Logger.appLog;
        appLog.debug("PermissionUtils", "handleNotGrantedPermission= " + brandId + " requestCode= " + requestCode + " permission =" + permission + " permissionType= " + permissionType + " shouldDisplayPermissionDialog= " + showDialog);
        if (permissionType == null) {
            appLog.warning("PermissionUtils", "handleNotGrantedPermission: permissionType was not set");
            return;
        }
        try {
            // A true rationale flag means the user denied without choosing not to be asked again,
            // so do-not-ask-again is cleared; the stored dialog status is written as false only
            // when showDialog is set.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                appLog.debug("PermissionUtils", "User pressed deny button without checking 'Don't ask again' box");
                AppContainer.getInstance().getMessagingController().permissionStates.setDoNotAskAgain(permissionType, false);
                if (showDialog) {
                    setPermissionDialogDisplayStatus(requestCode, false, brandId);
                    return;
                }
                return;
            }
            // A false rationale flag is treated as a permanent denial, or a later access attempt
            // after one, so do-not-ask-again is set.
            appLog.debug("PermissionUtils", "User pressed 'deny' with flag 'do not show this again' or just pressed to access the gallery anytime afterwards");
            AppContainer.getInstance().getMessagingController().permissionStates.setDoNotAskAgain(permissionType, true);
            // The flag is read again, this time from the Activity. A false flag with showDialog
            // opens the settings dialog, a false showDialog stores a true dialog status, and a
            // true flag with showDialog does nothing more.
            boolean shouldShowRequestPermissionRationale = activity.shouldShowRequestPermissionRationale(permission);
            appLog.debug("PermissionUtils", " showRationale= " + shouldShowRequestPermissionRationale + " shouldDisplayPermissionDialog= " + showDialog);
            if (!shouldShowRequestPermissionRationale && showDialog) {
                appLog.debug("PermissionUtils", "Propose user to go to settings and allow permission if user denied it twice or CHECKED don't ask again. Not really best practice.");
                showPermissionSettingsDialog(requestCode, activity);
            } else if (!showDialog) {
                setPermissionDialogDisplayStatus(requestCode, true, brandId);
            }
        } catch (Exception e) {
            // Failures from the controller or the dialog path are only logged, so the caller sees
            // no exception.
            Logger.appLog.errorWithThrowable("PermissionUtils", ErrorCode.ERR_000000E9, "onRequestPermissionsResult: Failed to validate permission states ", e);
        }
    }

    /**
     * Writes the per-brand flag under the camera key for code 2 and the record key for code 3; any
     * other code writes nothing.
     */
    private static final void setPermissionDialogDisplayStatus(int requestCode, boolean status, String brandId) {
        Logger.appLog.debug("PermissionUtils", "setPermissionDialogDisplayStatus() requestCode " + requestCode + " value= " + status + " brandId= " + brandId);
        if (requestCode != 2) {
            if (requestCode != 3) {
                return;
            }
            PreferenceManager.getInstance().putBoolean("pref_record_permission_dialog_status", brandId, status);
        } else {
            PreferenceManager.getInstance().putBoolean("pref_camera_permission_dialog_status", brandId, status);
        }
    }

    /**
     * Codes other than 2 or 3 return before any dialog is built. The title and the settings text
     * are format templates filled with the permission name, and the message is the rationale, then
     * a space, then that settings text.
     */
    private static final void showPermissionSettingsDialog(int requestCode, final Activity activity) {
        String titleTemplate = activity.getString(Strings.permission_dialog_title);
        Intrinsics.checkNotNullExpressionValue(titleTemplate, "activity.getString(R.str\u2026_permission_dialog_title)");
        String messageTemplate = activity.getString(Strings.permission_go_to_settings_message);
        Intrinsics.checkNotNullExpressionValue(messageTemplate, "activity.getString(R.str\u2026g_go_to_settings_message)");
        String title;
        String message;
        int iconRes;
        if (requestCode != 2) {
            if (requestCode != 3) {
                return;
            }
            String permissionName = activity.getString(Strings.record_permission_name);
            Intrinsics.checkNotNullExpressionValue(permissionName, "activity.getString(R.str\u2026_permission_dialog_title)");
            title = String.format(titleTemplate, permissionName);
            Intrinsics.checkNotNullExpressionValue(title, "format(format, *args)");
            String rationale = activity.getString(Strings.record_permission_rationale);
            String settingsText = String.format(messageTemplate, permissionName);
            Intrinsics.checkNotNullExpressionValue(settingsText, "format(format, *args)");
            message = rationale + " " + settingsText;
            iconRes = Drawables.ic_record_permission;
        } else {
            String permissionName = activity.getString(Strings.camera_permission_name);
            Intrinsics.checkNotNullExpressionValue(permissionName, "activity.getString(R.str\u2026_permission_dialog_title)");
            title = String.format(titleTemplate, permissionName);
            Intrinsics.checkNotNullExpressionValue(title, "format(format, *args)");
            String rationale = activity.getString(Strings.camera_permission_rationale);
            String settingsText = String.format(messageTemplate, permissionName);
            Intrinsics.checkNotNullExpressionValue(settingsText, "format(format, *args)");
            message = rationale + " " + settingsText;
            iconRes = Drawables.ic_camera_permission;
        }
        try {
            // The ImageView is never shown; only its drawable is passed to the dialog as the icon.
            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(iconRes);
            imageView.setColorFilter(ContextCompat.getColor(activity, Colors.permission_dialog_icon_tint), PorterDuff.Mode.SRC_IN);
            TextView textView = new TextView(activity);
            textView.setText(message);
            textView.setTextColor(ContextCompat.getColor(activity, Colors.permission_dialog_text));
            // Padding is in raw pixels.
            textView.setPadding(50, 50, 50, 0);
            textView.setGravity(Gravity.CENTER);
            // Not cancelable, so the back key does not dismiss it and the user must pick one of
            // the two buttons; cancel only closes the dialog.
            new AlertDialog.Builder(activity, ThemeIds.permission_dialog_theme).setIcon(imageView.getDrawable()).setTitle(title).setView(textView).setCancelable(false).setPositiveButton(activity.getString(Strings.dialog_settings), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    PermissionUtils.showPermissionSettingsDialog$lambda$0(activity, dialogInterface, which);
                }
            }).setNegativeButton(activity.getString(Strings.dialog_cancel), null).show();
        } catch (Exception e) {
            Logger.appLog.errorWithThrowable("PermissionUtils", ErrorCode.ERR_000000F0, "Failed to display permission dialog.", e);
        }
    }

    private static final void showPermissionSettingsDialog$lambda$0(Activity activity, DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(activity, "$activity");
        // Opens this app's details page in system settings, identified by a package Uri;
        // FLAG_ACTIVITY_NEW_TASK starts it in a new task.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
