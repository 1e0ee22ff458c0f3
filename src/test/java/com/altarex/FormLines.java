package com.altarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.caption.FeedbackFragment;
import app.caption.SecuredFormFragment;
import com.evdedex.infra.messaging_ui.activity.CobrowseActivity;
import res.Ids;
import server.MessagingServer;

/**
 * The start command's lines for secure forms, the satisfaction survey and calls:
 * <ul>
 * <li>`agent form TITLE`: the agent sends a form invitation with this title;</li>
 * <li>`agent cobrowse video|voice`: the agent starts a call, whose screen the system then opens;</li>
 * <li>`agent endcall`: the agent ends the call;</li>
 * <li>`form STATE`: the open form page calls window.android.onPCIMessage with this state (viewed,
 * submit, error, aborted), as its script would (no page script runs under Robolectric);</li>
 * <li>`screen stars N`: taps the survey's N-th star.</li>
 * </ul>
 */
final class FormLines {

    private final MessagingServer server;
    private final List<Activity> resumed = new ArrayList<>();

    FormLines(MessagingServer server) {
        this.server = server;
        ((Application) RuntimeEnvironment.getApplication()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumed.remove(activity);
                resumed.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                resumed.remove(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }
        });
    }

    /**
     * Plays the line if it is one of these; false otherwise.
     */
    boolean play(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        if (line.startsWith("agent form ")) {
            System.out.println("  agent: form invitation " + server.postAgentForm(line.substring("agent form ".length()).trim()));
        } else if (line.matches("agent cobrowse (video|voice)")) {
            System.out.println("  agent: call dialog " + server.startCall(words[2].equals("video")));
            openStartedActivity();
        } else if (line.equals("agent endcall")) {
            server.endCall();
            idle(20);
            Activity call = find(CobrowseActivity.class);
            System.out.println("  call screen " + (call == null || call.isFinishing() ? "closed" : "still open"));
        } else if (words.length == 2 && words[0].equals("form")) {
            formState(words[1]);
        } else if (words.length == 3 && words[0].equals("screen") && words[1].equals("stars")) {
            FeedbackFragment survey = fragment(FeedbackFragment.class);
            int[] stars = {Ids.STAR_1, Ids.STAR_2, Ids.STAR_3, Ids.STAR_4, Ids.STAR_5};
            survey.requireView().findViewById(stars[Integer.parseInt(words[2]) - 1]).performClick();
            idle(2);
            System.out.println("  survey: " + words[2] + " stars, submit " + (survey.requireView().findViewById(Ids.SUBMIT_BUTTON).isEnabled() ? "enabled" : "disabled"));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Creates the activity the app asked the system to start within a few seconds, as the system
     * would.
     */
    private void openStartedActivity() throws Exception {
        Intent intent = null;
        for (int i = 0; i < 200 && intent == null; i++) {
            idle(1);
            intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
            for (Activity activity : new ArrayList<>(resumed)) {
                intent = intent != null ? intent : shadowOf(activity).getNextStartedActivity();
            }
            Thread.sleep(50);
        }
        if (intent == null) {
            System.out.println("  (no screen opened)");
            return;
        }
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle(5);
        WebView page = activity.findViewById(Ids.webView);
        System.out.println("  screen: " + activity.getClass().getSimpleName() + ", title \"" + activity.getTitle() + "\""
                + (page != null ? ", page " + shadowOf(page).getLastLoadedUrl() : ""));
    }

    /**
     * The page of the open form calls the fragment's JavaScript interface.
     */
    private void formState(String state) throws Exception {
        SecuredFormFragment form = fragment(SecuredFormFragment.class);
        if (form == null) {
            System.out.println("  (no form open)");
            return;
        }
        WebView page = form.requireView().findViewById(resources.Ids.WEB_VIEW);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page has loaded: the web view reports it as it would.
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        Object bridge = shadowOf(page).getJavascriptInterface("android");
        Method onMessage = bridge.getClass().getMethod("onPCIMessage", String.class);
        onMessage.setAccessible(true);
        JSONObject message = new JSONObject().put("state", state);
        if (state.equals("submit")) {
            message.put("token", "submission-" + System.currentTimeMillis());
        }
        onMessage.invoke(bridge, message.toString());
        idle(5);
        AlertDialog dialog = ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
        System.out.println("  form page: " + message + (dialog != null && dialog.isShowing() ? ", dialog shown" : "")
                + (form.isAdded() ? "" : ", form closed"));
    }

    private <T extends Activity> T find(Class<T> type) {
        for (int i = resumed.size() - 1; i >= 0; i--) {
            if (type.isInstance(resumed.get(i))) {
                return type.cast(resumed.get(i));
            }
        }
        return null;
    }

    /**
     * The first fragment of this type in the resumed activities, searched through child fragments.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (int i = resumed.size() - 1; i >= 0; i--) {
            if (resumed.get(i) instanceof FragmentActivity) {
                T found = fragment(((FragmentActivity) resumed.get(i)).getSupportFragmentManager().getFragments(), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = fragment.isAdded() ? fragment(fragment.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /**
     * Runs the main looper for about this many seconds' worth of short waits.
     */
    static void idle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
