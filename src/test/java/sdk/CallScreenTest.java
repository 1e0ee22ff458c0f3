package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sdk.EvdeDexSdkTest.BRAND;
import static sdk.EvdeDexSdkTest.TOKEN;
import static sdk.EvdeDexSdkTest.awaitStored;
import static sdk.EvdeDexSdkTest.init;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ams.dialogs.ChatMessage;
import ams.dialogs.ConversationRepositoryTest;
import com.evdedex.infra.messaging_ui.activity.CobrowseActivity;
import messaging.core.AppContainer;
import res.Ids;
import server.MessagingServer;

/**
 * A video call from the agent: the call screen opens over the app with the call page, back puts
 * it in picture-in-picture, and the agent's end of the call closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallScreenTest {

    MessagingServer server;

    @Before
    public void connect() throws Exception {
        server = new MessagingServer(TOKEN);
        server.start();
        SdkConfig.getInstance().setDomain(server.getHost());
        SdkConfig.getInstance().setTrustedCertificate(server.getCertificatePem());
        ConversationRepositoryTest.emptyStore();
        assertEquals(true, init(TOKEN));
        AppContainer.getInstance().getMessagingController().sendMessage(BRAND, BRAND, "hello", null);
        awaitStored(ChatMessage.ConsumerType.CONSUMER);
    }

    @After
    public void disconnect() throws Exception {
        assertEquals(true, EvdeDexSdkTest.logout());
        server.shutdown();
    }

    /** The activity the app asks the system to start, within 20 s. */
    static Intent nextStarted(AppCompatActivity over) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(over).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no activity started");
    }

    @Test
    public void videoCallOpensTheCallScreenBackGoesToPictureInPictureAndTheAgentsEndClosesIt() throws Exception {
        AppCompatActivity app = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String dialogId = server.startCall(true);
        Intent intent = nextStarted(app);
        assertEquals(CobrowseActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<CobrowseActivity> controller = Robolectric.buildActivity(CobrowseActivity.class, intent).setup();
        CobrowseActivity call = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Video call", call.getTitle().toString());
        WebView page = call.findViewById(Ids.webView);
        assertEquals("https://" + server.getHost() + "/calls/" + dialogId, shadowOf(page).getLastLoadedUrl());

        call.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(call.isInPictureInPictureMode());
        assertTrue(!call.isFinishing());

        server.endCall();
        for (int i = 0; i < 400 && !call.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(call.isFinishing());
    }
}
