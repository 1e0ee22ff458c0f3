package com.altarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.caption.FeedbackFragment;
import app.caption.SecuredFormFragment;
import com.evdedex.infra.messaging_ui.activity.CobrowseActivity;
import res.Ids;
import server.MessagingServer;

/**
 * The start command's lines for secure forms, the satisfaction survey and calls: `agent form TITLE` (the agent sends
 * a form invitation), `agent cobrowse video|voice` (the agent starts a call; the call screen the app asks for is
 * opened, as the system would), `agent endcall` (the agent ends it), `form STATE` (the open form page calls
 * window.android.onPCIMessage with viewed, submit, error or aborted, as its script would: no page script runs under
 * Robolectric) and `screen stars N` (taps the survey's N-th star). While the call screen is open and not in
 * picture-in-picture, `screen back` acts on it. The conversation screen is shown after each line as StartScreen
 * shows it, then the call screen.
 */
final class FormLines {

    private static MessagingServer server;
    private static ActivityController<CobrowseActivity> call;

    private FormLines() {
    }

    static void begin(MessagingServer server) {
        FormLines.server = server;
        call = null;
    }

    /** Plays the line when it is one of these (and then answers true). */
    static boolean play(String line, BlockingQueue<String> invoked) throws Exception {
        String[] words = line.split("\\s+", 3);
        boolean callBack = line.equals("screen back") && call != null && !call.get().isInPictureInPictureMode();
        if (!line.startsWith("agent form ") && !line.matches("agent (cobrowse (video|voice)|endcall)") && !callBack
                && !(words.length == 2 && words[0].equals("form")) && !line.matches("screen stars [1-5]")) {
            return false;
        }
        System.out.println("> " + line);
        try {
            act(line, words);
        } catch (Exception | AssertionError e) {
            System.out.println("  failed: " + e);
        }
        StartScreen.settle(invoked);
        StartScreen.show(line);
        showCall();
        return true;
    }

    private static void act(String line, String[] words) throws Exception {
        if (line.startsWith("agent form ")) {
            server.postAgentForm(line.substring("agent form ".length()).trim());
        } else if (words[0].equals("agent") && words[1].equals("cobrowse")) {
            server.startCall(words[2].equals("video"));
            Intent intent = null;
            for (int i = 0; i < 300 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                intent = intent != null ? intent : shadowOf(StartScreen.open()).getNextStartedActivity();
                Thread.sleep(20);
            }
            if (intent == null) {
                throw new AssertionError("no call screen asked for");
            }
            System.out.println("  activity started: " + intent.getComponent().getShortClassName());
            call = Robolectric.buildActivity(CobrowseActivity.class, intent).setup();
        } else if (line.equals("agent endcall")) {
            server.endCall();
        } else if (line.equals("screen back")) {
            call.get().onBackPressed();
        } else if (words[0].equals("form")) {
            formPage(words[1]);
        } else {
            FeedbackFragment survey = child(FeedbackFragment.class);
            int[] stars = {Ids.STAR_1, Ids.STAR_2, Ids.STAR_3, Ids.STAR_4, Ids.STAR_5};
            survey.requireView().findViewById(stars[Integer.parseInt(words[2]) - 1]).performClick();
            System.out.println("  survey: " + words[2] + " stars, submit " + (survey.requireView().findViewById(Ids.SUBMIT_BUTTON).isEnabled() ? "enabled" : "disabled"));
        }
    }

    /**
     * The open form's page reports its state through the fragment's JavaScript interface, once the web view has
     * told the fragment that the page (at the form's URL) loaded.
     */
    private static void formPage(String state) throws Exception {
        SecuredFormFragment form = child(SecuredFormFragment.class);
        WebView page = form.requireView().findViewById(resources.Ids.WEB_VIEW);
        String url = shadowOf(page).getLastLoadedUrl();
        System.out.println("  form page: " + url);
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        JSONObject message = new JSONObject().put("state", state);
        if (state.equals("submit")) {
            message.put("token", "submission-1");
        }
        Object bridge = shadowOf(page).getJavascriptInterface("android");
        Method onMessage = bridge.getClass().getMethod("onPCIMessage", String.class);
        onMessage.setAccessible(true);
        onMessage.invoke(bridge, message.toString());
    }

    /** The conversation screen's child screen of this type. */
    private static <T extends Fragment> T child(Class<T> type) {
        List<Fragment> fragments = ((FragmentActivity) StartScreen.open()).getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        throw new IllegalStateException("no " + type.getSimpleName() + " on screen");
    }

    /** The call screen: its title and page, picture-in-picture, or that it closed. */
    private static void showCall() {
        if (call == null) {
            return;
        }
        Activity screen = call.get();
        if (screen.isFinishing()) {
            System.out.println("  call screen closed");
            call.pause().stop().destroy();
            call = null;
            return;
        }
        WebView page = screen.findViewById(Ids.webView);
        System.out.println("  call screen \"" + screen.getTitle() + "\": " + (page != null ? shadowOf(page).getLastLoadedUrl() : "")
                + (screen.isInPictureInPictureMode() ? " (picture-in-picture)" : ""));
    }
}
