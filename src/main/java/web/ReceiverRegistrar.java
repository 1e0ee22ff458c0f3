/*
 * Builds one anonymous receiver that maps each co-browse action to the matching CobrowseListener
 * method and registers it on the given activity rather than the application. The receiver is
 * returned so it can later be unregistered from that same activity.
 */
package web;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers, on an activity, the receiver of the co-browse actions: "action.become_visible",
 * "action.cobrowse_resumed", "action.become_hidden" and "action.end_call" (extra "dialogId"). Only
 * a sender holding the app's COBROWSE_ACTIONS permission reaches it.
 */
public final class ReceiverRegistrar {

    public static final String ACTION_END_CALL = "action.end_call";

    private ReceiverRegistrar() {
    }

    public static BroadcastReceiver register(Activity activity, CobrowseListener listener) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // String.valueOf turns a null action into the text "null", which matches no case,
                // so an intent without an action is ignored instead of throwing in the switch.
                switch (String.valueOf(intent.getAction())) {
                    case "action.become_visible":
                        listener.onBecomeVisible();
                        break;
                    case "action.cobrowse_resumed":
                        listener.onCobrowseResumed();
                        break;
                    case "action.become_hidden":
                        listener.onBecomeHidden();
                        break;
                    case ACTION_END_CALL:
                        // The id is passed on as is, so it is null when the sender put no
                        // "dialogId" extra.
                        listener.onCallEnded(intent.getStringExtra("dialogId"));
                        break;
                }
            }
        };
        // The filter lists the same four actions as the switch; an action added to only one of
        // them is either never delivered or delivered and dropped.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.become_visible");
        filter.addAction("action.cobrowse_resumed");
        filter.addAction("action.become_hidden");
        filter.addAction(ACTION_END_CALL);
        // The permission name is built from the package name, so it differs for each host app. The
        // null handler means onReceive runs on the main thread.
        activity.registerReceiver(receiver, filter, activity.getPackageName() + ".com.evdedex.permission.COBROWSE_ACTIONS",
                null, Context.RECEIVER_NOT_EXPORTED);
        return receiver;
    }
}
