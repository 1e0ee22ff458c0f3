package utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import core.AppContext;

/**
 * Sends the SDK's in-app broadcasts: limited to this app's package, received through
 * BroadcastReceiverBuilder.
 */
public final class BroadcastSender {

    private BroadcastSender() {
    }

    /**
     * Sends the action with the given extras (none when null).
     */
    public static void send(String action, Bundle extras) {
        Context context = AppContext.instance.getApplicationContext();
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.sendBroadcast(intent);
    }
}
