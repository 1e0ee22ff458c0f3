package com.altarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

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
 * Robolectric), `screen stars N` (taps the survey's N-th star), `call asks camera|microphone` (the call page asks for
 * the camera or microphone, as its script would) and `screen allow|deny` (the user's answer to the permission prompt
 * that the request, or a host line such as the camera's, opened). While the call screen is open and not in
 * picture-in-picture, `screen back` acts on it.
 * The conversation screen is shown after each line as StartScreen shows it, then the call screen (also after the
 * other lines while it is open).
 */
final class FormLines {

    private static MessagingServer server;
    private static ActivityController<CobrowseActivity> call;
    private static ShadowActivity.IntentForResult prompt;
    private static Activity prompted;

    private FormLines() {
    }

    static void begin(MessagingServer server) {
        FormLines.server = server;
        call = null;
        prompt = null;
    }

    /** Plays the line when it is one of these (and then answers true). */
    static boolean play(String line, BlockingQueue<String> invoked) throws Exception {
        String[] words = line.split("\\s+", 3);
        boolean callBack = line.equals("screen back") && call != null && !call.get().isInPictureInPictureMode();
        if (!line.startsWith("agent form ") && !line.matches("agent (cobrowse (video|voice)|endcall)") && !callBack
                && !(words.length == 2 && words[0].equals("form")) && !line.matches("screen stars [1-5]")
                && !line.matches("call asks (camera|microphone)|screen (allow|deny)")) {
            if (call != null && StartScreen.play(line, invoked)) {
                showCall();
                return true;
            }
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
        } else if (words[0].equals("call")) {
            pageAsks(words[2].equals("camera") ? PermissionRequest.RESOURCE_VIDEO_CAPTURE : PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        } else if (line.matches("screen (allow|deny)")) {
            answerPrompt(words[1].equals("allow"));
        } else {
            FeedbackFragment survey = child(FeedbackFragment.class);
            int[] stars = {Ids.STAR_1, Ids.STAR_2, Ids.STAR_3, Ids.STAR_4, Ids.STAR_5};
            StartScreen.tap(survey.requireView().findViewById(stars[Integer.parseInt(words[2]) - 1]), "star " + words[2]);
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

    /**
     * The call page asks for the resource through the web view's chrome client; what the request is granted or
     * denied is printed, and the system's permission prompt that it opened, if any.
     */
    private static void pageAsks(String resource) {
        WebView page = call.get().findViewById(Ids.webView);
        shadowOf(page).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse(shadowOf(page).getLastLoadedUrl());
            }

            @Override
            public String[] getResources() {
                return new String[] {resource};
            }

            @Override
            public void grant(String[] resources) {
                System.out.println("  page's request granted: " + String.join(", ", resources));
            }

            @Override
            public void deny() {
                System.out.println("  page's request denied");
            }
        });
        promptOf(call.get());
    }

    /** The system's permission prompt that the screen opened, if it opened one: printed, and kept for `screen allow|deny`. */
    static void promptOf(Activity screen) {
        ShadowActivity.IntentForResult started = shadowOf(screen).peekNextStartedActivityForResult();
        if (started != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
            prompt = shadowOf(screen).getNextStartedActivityForResult();
            prompted = screen;
            System.out.println("  permission prompt: " + String.join(", ",
                    prompt.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        }
    }

    /**
     * The user answers the permission prompt: the system grants or denies its permissions and hands the screen the
     * prompt's result.
     */
    private static void answerPrompt(boolean allow) {
        if (prompt == null) {
            throw new IllegalStateException("no permission prompt is open");
        }
        String[] permissions = prompt.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        }
        int[] results = new int[permissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent asked = prompt.intent;
        prompt = null;
        shadowOf(prompted).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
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
