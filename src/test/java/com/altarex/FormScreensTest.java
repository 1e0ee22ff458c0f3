package com.altarex;

import static com.altarex.ConversationScreenTest.INIT;
import static com.altarex.ConversationScreenTest.START_CHAT;
import static com.altarex.ConversationScreenTest.assertShows;
import static org.junit.Assert.assertTrue;

import com.facebook.react.u_2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ams.dialogs.ConversationRepositoryTest;
import crypto.SoftwareKeyStore;
import sdk.SdkConfig;
import server.MessagingServer;
import server.MonitoringService;

/**
 * Secure forms and the satisfaction survey as the start command plays them over the conversation screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FormScreensTest {

    MessagingServer server;

    @Before
    public void start() throws Exception {
        ConversationRepositoryTest.emptyStore();
        Start.launch();
        server = new MessagingServer("token");
        server.start();
        SdkConfig.getInstance().setDomain(server.getHost());
        SdkConfig.getInstance().setTrustedCertificate(server.getCertificatePem());
        server.monitoring.setEngagements(new MonitoringService.Engagement(11L, 22L, 1, "en-US", null, null, "sec://start"));
        StartScreen.begin(server);
        FormLines.begin(server);
        SoftwareKeyStore.install();
    }

    @After
    public void stop() throws Exception {
        play("LpMessagingAndroidModule logOut");
        server.shutdown();
        SoftwareKeyStore.remove();
    }

    /** What the start command prints for the lines. */
    String play(String... lines) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            Start.play(((u_2) RuntimeEnvironment.getApplication()).b(), new BufferedReader(new StringReader(String.join("\n", lines))), 10);
        } finally {
            System.setOut(out);
            out.print(printed);
        }
        return printed.toString();
    }

    String chat(String... lines) throws Exception {
        play(INIT, START_CHAT, "screen type Hello", "screen tap Send");
        return play(lines);
    }

    @Test
    public void formInvitationIsFilledThroughItsPageAndTheRowShowsItSubmitted() throws Exception {
        String printed = chat("agent form Card details", "screen tap Fill in", "form viewed", "form submit");
        assertShows(printed, "InvitationViewHolder: Card details | Please fill in this secure form | Fill in",
                "form page: https://" + server.getHost() + "/forms/", "InvitationViewHolder: Card details | Form submitted",
                "CONSUMER: \"{\"submissionId\":\"submission-1\"");
        assertShows(printed, "FormSubmissionViewHolder: Form submitted: Card details");
    }

    @Test
    public void abortedFormShowsTheDialogAndTheRowShowsItFailed() throws Exception {
        assertShows(chat("agent form Card details", "screen tap Fill in", "form aborted"),
                "dialog: Secure form | The form could not be completed. Close it? | OK | Cancel",
                "InvitationViewHolder: Card details | The form could not be filled in");
    }

    @Test
    public void agentCloseAsksForTheSurveyWhoseFiveStarsTheServerKeeps() throws Exception {
        String printed = chat("agent close", "screen stars 5", "screen tap Submit");
        assertShows(printed, "survey: 5 stars, submit enabled", "\"rating\":5,\"answer\":-1}", "CSAT 5 of 5");
    }

    @Test
    public void backSkipsTheSurvey() throws Exception {
        String printed = chat("agent close", "screen back");
        assertShows(printed, "\"rating\":-1,\"answer\":-1}");
        assertTrue(!printed.contains("(no conversation screen)"));
    }
}
