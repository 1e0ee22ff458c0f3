/*
 * Plays scripted commands through the ScreenTestBase helpers and checks the printed record of the
 * conversation screen, its view holders, dialogs, clipboard and JS callbacks. Each command string
 * names who acts (the agent, the user on the screen, or a JS call) and what they do. assertShows
 * checks that the printed text contains the expected lines. The tests differ only in the commands
 * they play and the lines they expect.
 */
package com.altarex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The conversation screen's jobs as the start command plays them: JS calls open it (startChat), the agent acts at
 * the stand-in, the user on the screen; each test reads what the screen, the stand-in and JS show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ConversationScreenTest extends ScreenTestBase {

    @Test
    public void startChatOpensTheScreenWhereTheConsumerSends() throws Exception {
        String printed = open();
        // Opening sends the consumer's Hello, which shows on the screen and reaches the agent
        // side's record as a CONSUMER message at normal urgency.
        assertShows(printed, "startChat callback: [true,", "screen \"Conversation\"", "ConsumerViewHolder: Hello",
                "stand-in: OPEN, TTR NORMAL, messages: CONSUMER: \"Hello\"");
    }

    @Test
    public void agentMessageShowsItsLink() throws Exception {
        assertShows(chat("agent post See https://example.com/terms for the terms", "screen read"),
                "UrlMessageViewHolder: See https://example.com/terms for the terms",
                "UrlMessageViewHolder read as: Agent Maria : See https://example.com/terms for the terms, 1 link");
    }

    @Test
    public void linkAloneShowsThePreviewCardOfItsPage() throws Exception {
        // A message that is only the page's link becomes a preview card built from that page, and
        // tapping its title starts a VIEW intent for the same URL.
        assertShows(chat("agent post {page}", "screen tap Help centre"),
                "UrlViewHolder: Help centre | Answers to the questions asked most about your account | Altarex",
                "activity started: android.intent.action.VIEW " + server.getPageUrl());
    }

    @Test
    public void linkThatNoInstalledAppOpensLeavesTheScreenShown() throws Exception {
        open();
        // With this set, Robolectric makes starting an activity that no app resolves throw, as a
        // device does, so the tap on the link goes down that path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String printed = play("agent post {page}", "screen tap Help centre", "agent post Still there?");

        // The screen survives the failed start: nothing is printed as failed, and the next agent
        // message still shows.
        assertTrue(printed, !printed.contains("failed:"));
        assertShows(printed, "screen \"Conversation\"", "UrlMessageViewHolder: Still there?");
    }

    @Test
    public void agentTypingShowsTheIndicatorUntilItsMessage() throws Exception {
        assertShows(chat("agent typing"), "(typing indicator)");
        // The indicator is gone once the agent's message arrives.
        assertTrue(!play("agent post Done").contains("(typing indicator)"));
    }

    @Test
    public void longPressSelectsRowsAndCopiesTheirText() throws Exception {
        assertShows(chat("agent post Your code is 1234", "screen longpress Your code is 1234", "screen tap Copy"),
                "UrlMessageViewHolder (selected): Your code is 1234", "toast: Copied to clipboard",
                "clipboard: \"Your code is 1234\"");
    }

    @Test
    public void longPressWhileSelectingOpensTheRowMenuWhichCopiesItsText() throws Exception {
        // A row is already selected by the first long press, so the second long press opens a Copy
        // dialog for its row instead of selecting it.
        assertShows(chat("agent post Your code is 1234", "screen longpress Hello", "screen longpress Your code is 1234",
                "screen tap Copy"), "dialog: Copy", "clipboard: \"Your code is 1234\"");
    }

    @Test
    public void menuMarksUrgentThenClosesTheConversationAtTheStandIn() throws Exception {
        String printed = chat("agent post Hi", "screen menu Mark as urgent", "screen tap Yes",
                "screen menu End conversation", "screen tap End");
        // The urgent mark is recorded while the conversation is still open, and it stays when the
        // conversation is closed.
        assertShows(printed, "stand-in: OPEN, TTR URGENT", "stand-in: CLOSE, TTR URGENT");
    }

    @Test
    public void backClosesTheScreenAndCallsTheActiveChatCallback() throws Exception {
        // The first back skips the survey that the agent's close asks for.
        String printed = chat("agent close", "screen back", "LpMessagingAndroidModule setActiveChatCallback", "screen back");
        // After the second back, the active-chat callback was called with an empty array and no
        // conversation screen remains.
        assertShows(printed, "setActiveChatCallback callback: []", "(no conversation screen)");
    }
}
