package com.reactlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.evdedex.messaging.wm.WelcomeMessageManager;
import config.AppConfig;
import messaging.core.AppContainer;
import messaging.core.MessagingController;
import model.WelcomeMessage;
import sdk.ChatSettings;
import server.MonitoringService;

/**
 * The welcome message: shown in the store when the consumer has no conversation; the manager's
 * pick order: the engagement's window configuration fetched at init, the stored value, the chat
 * settings' text, the string resource.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeMessageTest {

    final LpMessagingAndroidModuleTest js = new LpMessagingAndroidModuleTest();

    @Before
    public void start() throws Exception {
        js.start();
    }

    @After
    public void stop() throws Exception {
        js.stop();
    }

    static String shownWelcome(MessagingController controller) throws InterruptedException {
        String shown = null;
        for (int i = 0; i < 200 && shown == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            shown = controller.conversationManager.getCurrentWelcomeMessage().get();
        }
        return shown;
    }

    @Test
    public void windowWelcomeIsShownThenPickedInOrder() throws Exception {
        js.server.monitoring.setEngagements(new MonitoringService.Engagement(11L, 22L, 1, "en-US", "w1", "From the window", "sec://a"));
        assertEquals(true, js.init(LpMessagingAndroidModuleTest.TOKEN, "[\"sec://a\"]")[0]);
        MessagingController controller = AppContainer.getInstance().getMessagingController();
        // The consumer has no conversation: a welcome is shown at connection (the string resource
        // or, once the engagement's window configuration arrived, that one).
        assertNotNull(shownWelcome(controller));
        WelcomeMessageManager manager = controller.getWelcomeMessageManager();
        assertEquals("From the window", manager.getWelcomeMessage(js.BRAND).getContent());
        assertEquals(WelcomeMessage.MessageFrequency.EVERY_CONVERSATION, manager.getMessageFrequency(js.BRAND));

        // Without a fetched one: the stored value (written through the content provider), then
        // the chat settings' text, then the string resource.
        AppConfig.welcomeMessagesData.getWelcomeMessages().clear();
        assertEquals("Hi, how can we help you today?", manager.getWelcomeMessage(js.BRAND).getContent());
        ChatSettings settings = new ChatSettings();
        settings.setWelcomeMessage(new WelcomeMessage("From the app"));
        controller.setConversationViewParams(settings);
        assertEquals("From the app", manager.getWelcomeMessage(js.BRAND).getContent());
        assertEquals(WelcomeMessage.MessageFrequency.FIRST_TIME_CONVERSATION, manager.getMessageFrequency(js.BRAND));
        ContentValues values = new ContentValues();
        values.put("welcome.message" + js.BRAND, "{\"content\": \"Stored\", \"frequency\": 1}");
        values.put("welcome.message.frequency" + js.BRAND, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://com.altarex.welcome.message/" + js.BRAND), values);
        assertEquals("Stored", manager.getWelcomeMessage(js.BRAND).getContent());
        assertEquals(WelcomeMessage.MessageFrequency.EVERY_CONVERSATION, manager.getMessageFrequency(js.BRAND));
    }
}
