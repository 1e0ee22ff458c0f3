package com.altarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.evdedex.infra.messaging_ui.activity.CobrowseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ams.dialogs.ConversationRepositoryTest;

import cobrowse.CobrowseManager;

/**
 * Calls from the agent as the start command plays them over the conversation screen (a class of its own: the call
 * screen opens over the activity that the app saw resumed, which one JVM shared with other screen tests confuses).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CallScreenTest extends ScreenTestBase {

    @Override
    @Before
    public void start() throws Exception {
        // Each test has an application of its own, while the process's one React host, so the SDK's init, keeps the
        // first one's: the call screen is to open over this application's resumed activity.
        CobrowseManager.INSTANCE.watch(RuntimeEnvironment.getApplication());
        super.start();
    }

    @Test
    public void videoCallOpensTheCallScreenBackGoesToPictureInPictureAndTheAgentEndsIt() throws Exception {
        String printed = chat("agent cobrowse video", "screen back", "agent endcall");
        assertShows(printed, "call screen \"Video call\": https://" + server.getHost() + "/calls/",
                "(picture-in-picture)", "call screen closed");
    }

    @Test
    public void voiceCallsMicrophoneRefusedAgainShowsTheSettingsDialog() throws Exception {
        String printed = chat("agent cobrowse voice", "call asks microphone", "screen deny", "call asks microphone",
                "screen deny");
        assertShows(printed, "call screen \"Voice call\"", "permission prompt: android.permission.RECORD_AUDIO",
                "page's request denied", "dialog: Microphone permission | The microphone records your voice in calls.");
    }

    @Test
    public void cameraAllowedAtThePromptIsGrantedToTheCallPage() throws Exception {
        String printed = chat("agent cobrowse video", "call asks camera", "screen allow");
        assertShows(printed, "permission prompt: android.permission.CAMERA",
                "page's request granted: android.webkit.resource.VIDEO_CAPTURE");
    }

    @Test
    public void closeSilentlyClosesTheCallScreen() throws Exception {
        assertShows(chat("agent cobrowse video", "host action.close_silently"), "call screen closed");
    }

    /** The call screen is one task (singleTask): a voice call for another dialog comes as a new intent and takes it once. */
    @Test
    public void aCallForAnotherDialogTakesTheOpenCallScreenOnce() throws Exception {
        play(INIT);
        Activity app = Robolectric.setupActivity(Activity.class);
        ActivityController<CobrowseActivity> call = Robolectric.buildActivity(CobrowseActivity.class,
                CobrowseActivity.createIntent(app, "https://" + server.getHost() + "/calls/a", "a", ConversationRepositoryTest.BRAND, true)).setup();
        Intent another = CobrowseActivity.createIntent(app, "https://" + server.getHost() + "/calls/b", "b", ConversationRepositoryTest.BRAND, false);
        call.newIntent(another);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = call.get().getSupportFragmentManager().findFragmentByTag("CobrowseFragment");
        call.newIntent(another);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(page, call.get().getSupportFragmentManager().findFragmentByTag("CobrowseFragment"));
        assertEquals("Voice call", call.get().getTitle().toString());
    }
}
