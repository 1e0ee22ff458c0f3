package com.altarex;

import static com.altarex.ConversationScreenTest.assertShows;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A call from the agent as the start command plays it over the conversation screen (a class of its own: the call
 * screen opens over the activity that the app saw resumed, which one JVM shared with other screen tests confuses).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CallScreenTest {

    final FormScreensTest screens = new FormScreensTest();

    @Before
    public void start() throws Exception {
        screens.start();
    }

    @After
    public void stop() throws Exception {
        screens.stop();
    }

    @Test
    public void videoCallOpensTheCallScreenBackGoesToPictureInPictureAndTheAgentEndsIt() throws Exception {
        String printed = screens.chat("agent cobrowse video", "screen back", "agent endcall");
        assertShows(printed, "call screen \"Video call\": https://" + screens.server.getHost() + "/calls/",
                "(picture-in-picture)", "call screen closed");
    }
}
