/*
 * Plays secure forms and the satisfaction survey through start-command lines on an open
 * conversation, on the same 360 by 640 dp screen the start command uses. Form lines go to
 * FormLines, which makes the form's web page report viewed, submit or aborted through its
 * JavaScript bridge; one test instead calls that bridge from a separate thread. The survey tests
 * close the conversation from the agent's side and then tap stars, Submit or back.
 */
package com.altarex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Secure forms and the satisfaction survey as the start command plays them over the conversation screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FormScreensTest extends ScreenTestBase {

    @Test
    public void formInvitationIsFilledThroughItsPageAndTheRowShowsItSubmitted() throws Exception {
        // chat opens the conversation first; submit carries the token submission-1, which comes
        // back in the consumer's message as submissionId.
        String printed = chat("agent form Card details", "screen tap Fill in", "form viewed", "form submit");
        assertShows(printed, "InvitationViewHolder: Card details | Please fill in this secure form | Fill in",
                "form page: https://" + server.getHost() + "/forms/", "InvitationViewHolder: Card details | Form submitted",
                "CONSUMER: \"{\"submissionId\":\"submission-1\"");
        assertShows(printed, "FormSubmissionViewHolder: Form submitted: Card details");
    }

    @Test
    public void abortedFormShowsTheDialogAndTheRowShowsItFailed() throws Exception {
        // An aborted form asks whether to close it and marks the invitation as not filled in.
        assertShows(chat("agent form Card details", "screen tap Fill in", "form aborted"),
                "dialog: Secure form | The form could not be completed. Close it? | OK | Cancel",
                "InvitationViewHolder: Card details | The form could not be filled in");
    }

    @Test
    public void formAbortedOnThePageScriptThreadShowsTheDialog() throws Exception {
        chat("agent form Card details", "screen tap Fill in", "form viewed");
        WebView page = StartScreen.open().findViewById(resources.Ids.WEB_VIEW);
        Object bridge = shadowOf(page).getJavascriptInterface("android");
        Method onMessage = bridge.getClass().getMethod("onPCIMessage", String.class);
        onMessage.setAccessible(true);
        // On a device the page's script calls the bridge on the web view's own thread, not the main one.
        FutureTask<Object> script = new FutureTask<>(() -> onMessage.invoke(bridge, "{\"state\":\"aborted\"}"));
        new Thread(script, "JavaBridge").start();
        script.get();
        // A screen line runs the main looper, then prints the dialog that shows.
        assertShows(play("screen read"), "dialog: Secure form | The form could not be completed. Close it? | OK | Cancel");
    }

    @Test
    public void agentCloseAsksForTheSurveyWhoseFiveStarsTheServerKeeps() throws Exception {
        // Before any star is chosen Submit stays disabled, so no survey is sent.
        String printed = chat("agent close", "screen tap Submit");
        assertShows(printed, "Submit is not enabled");
        assertTrue(!printed.contains("survey {"));
        printed = play("screen stars 5", "screen tap Submit");
        // Five stars enable Submit; the survey goes out with rating 5 and answer -1, and the
        // server records it as CSAT 5 of 5.
        assertShows(printed, "survey: 5 stars, submit enabled", "\"rating\":5,\"answer\":-1}", "CSAT 5 of 5");
    }

    @Test
    public void backSkipsTheSurvey() throws Exception {
        // Back sends the survey with rating -1 and leaves the conversation screen shown.
        String printed = chat("agent close", "screen back");
        assertShows(printed, "\"rating\":-1,\"answer\":-1}");
        assertTrue(!printed.contains("(no conversation screen)"));
    }
}
