package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static sdk.EvdeDexSdkTest.BRAND;
import static sdk.EvdeDexSdkTest.TOKEN;
import static sdk.EvdeDexSdkTest.answers;
import static sdk.EvdeDexSdkTest.await;
import static sdk.EvdeDexSdkTest.awaitStored;
import static sdk.EvdeDexSdkTest.init;
import static sdk.EvdeDexSdkTest.into;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.BlockingQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ams.dialogs.ChatMessage;
import ams.dialogs.ConversationRepositoryTest;
import ams.dialogs.Invitation;
import messaging.core.AppContainer;
import messaging.core.MessagingController;
import server.MessagingServer;

/**
 * Secure forms and the satisfaction survey through the core, against the
 * messaging server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormsSurveyCallsTest {

    MessagingServer server;
    MessagingController controller;

    @Before
    public void connect() throws Exception {
        server = new MessagingServer(TOKEN);
        server.start();
        SdkConfig.getInstance().setDomain(server.getHost());
        SdkConfig.getInstance().setTrustedCertificate(server.getCertificatePem());
        ConversationRepositoryTest.emptyStore();
        assertEquals(true, init(TOKEN));
        controller = AppContainer.getInstance().getMessagingController();
        controller.sendMessage(BRAND, BRAND, "hello", null);
        awaitStored(ChatMessage.ConsumerType.CONSUMER);
    }

    @After
    public void disconnect() throws Exception {
        assertEquals(true, EvdeDexSdkTest.logout());
        server.shutdown();
    }

    /** The extras of each broadcast of the action, as they arrive. */
    static BlockingQueue<Object> broadcasts(String action) {
        BlockingQueue<Object> received = answers();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getExtras());
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        return received;
    }

    @Test
    public void formInvitationGetsItsTokenAndUrlAndTheSubmissionReachesTheServer() throws Exception {
        BlockingQueue<Object> formUrls = broadcasts("BROADCAST_UPDATE_FORM_URL");
        String invitationId = server.postAgentForm("Card details");
        awaitStored(ChatMessage.ConsumerType.AGENT_FORM);
        Invitation invitation = controller.conversationManager.invitationStore.getInvitation(invitationId);
        assertEquals("Card details", invitation.getFormTitle());

        controller.requestUploadToken(BRAND, BRAND, invitationId);
        android.os.Bundle form = (android.os.Bundle) await(formUrls);
        assertEquals(invitationId, form.getString("invitation_id"));
        assertEquals("Card details", form.getString("form_title"));
        assertTrue(form.getString("url"), form.getString("url").startsWith("https://" + server.getHost() + "/forms/" + invitationId + "?token="));

        controller.conversationManager.invitationStore.updateSubmission(invitationId, "submission-1");
        controller.resendForm(invitationId);
        for (int i = 0; i < 400 && server.forms.getSubmissions().isEmpty(); i++) {
            Thread.sleep(50);
        }
        JSONObject submission = server.forms.getSubmissions().get(0);
        assertEquals("submission-1", new JSONObject(submission.getString("message")).getString("submissionId"));
    }

    @Test
    public void surveyAnswersAreKeptByTheServer() throws Exception {
        BlockingQueue<Object> answers = answers();
        controller.sendSurvey(BRAND, "{\"rating\":5}", BRAND, true, into(answers));
        assertEquals(200, await(answers));
        assertEquals("{\"rating\":5}", server.forms.getSurveys().get(0).getString("answers"));
    }

    @Test
    public void agentClosingTheConversationAsksForTheSurvey() throws Exception {
        BlockingQueue<Object> surveys = broadcasts("BROADCAST_UPDATE_CSAT_CONVERSATION");
        server.closeConversation();
        assertNotNull(((android.os.Bundle) await(surveys)).getString("CONVERSATION_ID"));
    }
}
