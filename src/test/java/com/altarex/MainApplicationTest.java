/*
 * Launches the manifest's application and launcher activity through Start.launch and checks what
 * startup leaves behind. It covers the title, light mode, a caching network client, the React
 * host's component and launch options, the analytics calls, and the broadcast sent on a
 * configuration change. Only the tail of MobileCore.calls is compared, so any earlier entries in
 * that list do not affect the result.
 */
package com.altarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import androidx.appcompat.app.AppCompatDelegate;
import com.adobe.marketing.mobile.MobileCore;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.modules.network.OkHttpClientProvider;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startsTheApplicationAndTheLauncherActivity() throws Exception {
        ActivityController<? extends Activity> controller = Start.launch();
        Activity activity = controller.get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertTrue(activity instanceof MainActivity);
        assertEquals("Altarex", activity.getTitle());
        // Night mode is set off at startup.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // StartupListener became the network module's client factory: its clients cache on disk.
        assertNotNull(OkHttpClientProvider.createClient().cache());

        ReactHost host = ((ReactApplication) activity.getApplication()).getReactHost();
        assertEquals("altarex", host.getMainComponentName());
        // The launch options carry env=prod and siteCd=fh as strings.
        assertEquals("prod", host.getLaunchOptions().getString("env"));
        assertEquals("fh", host.getLaunchOptions().getString("siteCd"));

        // Pausing adds lifecyclePause as the final analytics call.
        controller.pause();
        // The last calls: those of this test's application and activity.
        List<String> calls = MobileCore.calls();
        // The last 14 calls are the setup, the extension registrations and start, followed by the
        // activity's setApplication, lifecycleStart with the app name, and the pause.
        assertEquals(List.of("setApplication com.altarex.MainApplication", "setLogLevel VERBOSE",
                "setWrapperType REACT_NATIVE", "configureWithAppID YOUR_ADOBE_ENVIRONMENT_FILE_ID",
                "registerExtension UserProfile", "registerExtension Analytics", "registerExtension Identity",
                "registerExtension Lifecycle", "registerExtension Assurance", "registerExtension Signal", "start",
                "setApplication com.altarex.MainApplication", "lifecycleStart {gy.app.appname=Altarex}",
                "lifecyclePause"), calls.subList(calls.size() - 14, calls.size()));

        // A copy of the current configuration turned to landscape, so the equals check below
        // compares against exactly what was passed.
        Configuration changed = new Configuration(activity.getResources().getConfiguration());
        changed.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(changed);
        // The application's first broadcast must be the one relaying the change, with the
        // configuration under newConfig.
        Intent sent = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("onConfigurationChanged", sent.getAction());
        assertEquals(changed, sent.getParcelableExtra("newConfig", Configuration.class));
    }
}
