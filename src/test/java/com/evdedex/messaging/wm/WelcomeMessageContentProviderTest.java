/*
 * Checks the welcome-message content provider's round trip under Robolectric. A query of an unset
 * key reads as the default -1. An update with the brand-suffixed key changes one row and
 * broadcasts WM_PREFS_CHANGED_ACTION to a receiver registered for brand 123, and the query then
 * reads 1. An update on a URI without brand and key changes nothing, and a delete brings the query
 * back to -1.
 */
package com.evdedex.messaging.wm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import app.extensions.CursorExtensionsKt;

/**
 * The welcome-message preferences through the app's content provider, as the manifest declares it.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeMessageContentProviderTest {

    /**
     * The path is the brand id, then the preference key: brand 123, key welcome.message.frequency.
     */
    static final Uri FREQUENCY = Uri.parse("content://com.altarex.welcome.message/123/welcome.message.frequency");

    @Test
    public void updateIsQueriedAndBroadcast() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        List<String> actions = new ArrayList<>();
        // The receiver hands each action it gets to actions, so the broadcast can be checked as a
        // list.
        BroadcastReceiver receiver = WelcomeMessageReceiver.createReceiver(actions::add);
        WelcomeMessageReceiver.registerReceiver(receiver, context, "123");

        // -1 is the default handed to getIntOrDefault and is expected before any update.
        assertEquals(-1, CursorExtensionsKt.getIntOrDefault(resolver.query(FREQUENCY, null, null, null, null), 0, -1));
        ContentValues values = new ContentValues();
        // The ContentValues key is the path's key with the brand id appended:
        // "welcome.message.frequency" + "123".
        values.put("welcome.message.frequency123", 1);
        assertEquals(1, resolver.update(FREQUENCY, values, null, null));
        // Idling delivers the broadcast posted to the main looper before actions is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, CursorExtensionsKt.getIntOrDefault(resolver.query(FREQUENCY, null, null, null, null), 0, -1));
        assertEquals(List.of(WelcomeMessageReceiver.WM_PREFS_CHANGED_ACTION), actions);
        // An unmatched URI changes nothing.
        assertEquals(0, resolver.update(Uri.parse("content://com.altarex.welcome.message/"), values, null, null));
        // The delete answers one row, and the query after it falls back to -1 again.
        assertTrue(resolver.delete(Uri.parse("content://com.altarex.welcome.message/key"), null, null) == 1);
        assertEquals(-1, CursorExtensionsKt.getIntOrDefault(resolver.query(FREQUENCY, null, null, null, null), 0, -1));
    }
}
