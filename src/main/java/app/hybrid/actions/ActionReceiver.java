/*
 * Dispatches broadcast intents to a HybridActionListener. Each of four recognised action strings
 * maps to one listener method, and any other action is ignored.
 */
package app.hybrid.actions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import listeners.HybridActionListener;

final class ActionReceiver extends BroadcastReceiver {

    /**
     * Checked for null at construction and never replaced, so every dispatch in onReceive goes to
     * the same listener.
     */
    private final HybridActionListener listener;

    public ActionReceiver(HybridActionListener onHybridSDKActionListener) {
        super();
        Intrinsics.checkNotNullParameter(onHybridSDKActionListener, "onHybridSDKActionListener");

        this.listener = onHybridSDKActionListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, or an intent with no action, fails the null check below and does nothing.
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action) {
                case "action.change_view_mode":
                    // If the intent carries no mode.read_only extra, false is passed.
                    listener.changeViewMode(intent.getBooleanExtra("mode.read_only", false));
                    break;

                case "action.open_camera":
                    listener.openCamera();
                    break;

                case "action.open_photo_picker":
                    listener.openPhotoPicker();
                    break;

                case "action.show_file_chooser":
                    listener.showFileChooser();
                    break;
            }
        }
    }
}
