package app.hybrid.actions;

import logging.Logger;

import Nc.s_2;
import Nc.t_2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import bd.q_2;

import listeners.HybridActionListener;

public abstract class HybridActions {

    /**
     * Lists exactly the actions ActionReceiver dispatches; a new action has to be added both here
     * and there.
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
        q_2.g(onHybridSDKActionListener, "onHybridSDKActionListener");
        return new ActionReceiver(onHybridSDKActionListener);
    }



    public static final void registerReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        Object result;
        q_2.g(context, "<this>");
        q_2.g(broadcastReceiver, "broadcastReceiver");
        try {
            s_2.a_2 companion = s_2.b;
            // Senders must hold this permission, whose name is prefixed with the host package
            // name.
            String permission = context.getPackageName() + ".com.evdedex.permission.HYBRID_SDK_ACTIONS";
            // Flag 4 is passed only where the five-argument overload exists (API 33+)
            result = s_2.b(Build.VERSION.SDK_INT >= 33
                    ? context.registerReceiver(broadcastReceiver, actionFilter, permission, null, 4)
                    : context.registerReceiver(broadcastReceiver, actionFilter, permission, null));
        } catch (Throwable th) {
            s_2.a_2 companion = s_2.b;
            result = s_2.b(t_2.a(th));
        }


        // Registration failures are only logged; the caller gets no signal and the receiver stays
        // unregistered.
        Throwable failure = s_2.e(result);
        if (failure != null) {
            Logger.appLog.error("HybridSDKActions", "Failed to register broadcast receiver", failure);
        }
    }
}
