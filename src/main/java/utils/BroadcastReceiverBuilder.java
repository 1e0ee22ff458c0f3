/*
 * Builds a receiver from a list of actions and registers it at once on the application context as
 * not exported, so broadcasts from other apps don't reach it. Builder puts every collected action
 * into one IntentFilter. Each broadcast received first bumps a counter, then goes to the listener.
 * register() and unregister() check and flip the registered flag under the object's lock, so a
 * second call to either in a row does nothing.
 */
package utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import core.AppContext;

/**
 * A receiver for the SDK's in-app broadcasts (see BroadcastSender). It is registered when built;
 * unregister() and register() stop and resume it.
 */
public class BroadcastReceiverBuilder {

    public interface Listener {
        void onReceive(Context context, Intent intent);
    }

    private final IntentFilter filter;
    private final Listener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Counted before the listener runs, so hasNoMessages() already returns false inside
            // the listener's own callback.
            received++;
            listener.onReceive(context, intent);
        }
    };
    private boolean registered;
    private int received;

    private BroadcastReceiverBuilder(IntentFilter filter, Listener listener) {
        this.filter = filter;
        this.listener = listener;
        // Because registration happens here, build() hands back a receiver that is already live;
        // unregister() is the way to stop it.
        register();
    }

    public synchronized void register() {
        if (!registered) {
            ContextCompat.registerReceiver(AppContext.instance.getApplicationContext(), receiver, filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
            registered = true;
        }
    }

    public synchronized void unregister() {
        if (registered) {
            // Uses the same application context as register(), which Android requires when
            // unregistering a receiver.
            AppContext.instance.getApplicationContext().unregisterReceiver(receiver);
            registered = false;
        }
    }

    /**
     * True while no broadcast has reached this receiver.
     */
    public boolean hasNoMessages() {
        return received == 0;
    }

    public static class Builder {
        private final List<String> actions = new ArrayList<>();

        public Builder addAction(String action) {
            actions.add(action);
            return this;
        }

        public BroadcastReceiverBuilder build(Listener listener) {
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            return new BroadcastReceiverBuilder(filter, listener);
        }
    }
}
