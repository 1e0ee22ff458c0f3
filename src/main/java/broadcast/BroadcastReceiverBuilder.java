package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.function.BiConsumer;

import core.AppContext;

/**
 * A receiver of the SDK's own broadcasts (utils.BroadcastSender), registered on the application
 * when built and again through register().
 */
public final class BroadcastReceiverBuilder {

    private final IntentFilter filter;
    private final BroadcastReceiver receiver;

    private BroadcastReceiverBuilder(IntentFilter filter, BiConsumer<Context, Intent> onReceive) {
        this.filter = filter;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onReceive.accept(context, intent);
            }
        };
        register();
    }

    public void register() {
        AppContext.instance.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public void unregister() {
        AppContext.instance.getApplicationContext().unregisterReceiver(receiver);
    }

    public static final class Builder {

        private final IntentFilter filter = new IntentFilter();

        public Builder addAction(String action) {
            filter.addAction(action);
            return this;
        }

        public BroadcastReceiverBuilder build(BiConsumer<Context, Intent> onReceive) {
            return new BroadcastReceiverBuilder(filter, onReceive);
        }
    }
}
