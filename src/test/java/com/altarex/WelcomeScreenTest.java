package com.altarex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The conversation screen opened with no conversation starts on the welcome message, an agent row
 * (the string resource: the stand-in's engagement has no window configuration); the consumer's
 * first message follows it. startChat's welcome text comes next in that order, its options its quick replies.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest extends ScreenTestBase {

    @Test
    public void screenStartsOnTheWelcomeRow() throws Exception {
        String printed = open();
        assertShows(printed, "UrlMessageViewHolder: Hi, how can we help you today? | just now\n    ConsumerViewHolder: Hello");
    }

    @Test
    public void startChatWelcomeShowsItsOptionsAsQuickRepliesAndTheOneTappedIsSent() throws Exception {
        String printed = play(INIT, "LpMessagingAndroidModule startChat [\"Welcome! How can we help?\", "
                + "[{\"value\": \"Billing\", \"displayName\": \"Billing\"}, {\"value\": \"Orders\", \"displayName\": \"Orders\"}]]", "screen tap Orders");
        assertShows(printed, "UrlMessageViewHolder: Welcome! How can we help? | just now\n    quick replies: Billing | Orders",
                "UrlMessageViewHolder: Welcome! How can we help? | just now\n    ConsumerViewHolder: Orders",
                "stand-in: OPEN, TTR NORMAL, messages: CONSUMER: \"Orders\"");
    }
}
