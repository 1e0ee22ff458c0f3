/*
 * Builds and registers receivers for the hybrid action broadcasts. createReceiver wraps a listener
 * in an ActionReceiver, and registerReceiver attaches that receiver to a Context using one shared
 * filter and a package-scoped permission. The filter lists the same four actions that
 * ActionReceiver switches on, so adding an action means changing both places.
 */
package app.hybrid.actions;

import logging.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

import listeners.HybridActionListener;

public abstract class HybridActions {

    /**
     * Built once in the static block and reused by every registration.
     */
    private static final IntentFilter actionFilter;


    static {
        IntentFilter filter = new IntentFilter("action.change_view_mode");
        filter.addAction("action.open_camera");
        filter.addAction("action.open_photo_picker");
        filter.addAction("action.show_file_chooser");
        actionFilter = filter;
    }


    public static final BroadcastReceiver createReceiver(HybridActionListener onHybridSDKActionListener) {
        Intrinsics.checkNotNullParameter(onHybridSDKActionListener, "onHybridSDKActionListener");
        return new ActionReceiver(onHybridSDKActionListener);
    }



    public static final void registerReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        Intrinsics.checkNotNullParameter(broadcastReceiver, "broadcastReceiver");
        try {
            // Broadcasts reach the receiver only from senders holding this permission, whose name
            // starts with the app's own package name.
            String permission = context.getPackageName() + ".com.evdedex.permission.HYBRID_SDK_ACTIONS";
            // RECEIVER_NOT_EXPORTED is passed only from API 33, where the flag exists
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // A null scheduler means onReceive runs on the main thread.
                context.registerReceiver(broadcastReceiver, actionFilter, permission, null, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(broadcastReceiver, actionFilter, permission, null);
            }
        } catch (Throwable failure) {
            // Any failure is only logged, so the caller gets no exception and no sign that the
            // receiver was not registered.
            Logger.appLog.error("HybridSDKActions", "Failed to register broadcast receiver", failure);
        }
    }
}
