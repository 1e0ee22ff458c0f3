/*
 * Plays structured-content lines through ScreenTestBase's play and checks the printed screen and
 * server output with assertShows. Each test posts one or more JSON cards as the agent, then taps
 * elements by their visible text. The expected rows name the view holder that drew each card and
 * the consumer text that the taps sent. Locale and time zone are fixed before the base setup, so
 * the date and time texts match on any machine.
 */
package com.altarex;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Structured content's jobs on the conversation screen, as the start command plays them: the agent posts structured
 * content at the stand-in ("agent post-json"), the user acts on the screen; each test reads what the screen and the
 * stand-in show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StructuredContentScreenTest extends ScreenTestBase {

    /**
     * The expected VIEW intent carries server.getPageUrl(), so {page} is replaced before the card
     * reaches the screen; the carousel's two elements give the "1 / 2" page indicator.
     */
    static final String CARD = "agent post-json {\"type\":\"vertical\",\"elements\":[{\"type\":\"text\",\"text\":\"Our offers\"},"
            + "{\"type\":\"image\",\"url\":\"{page}.png\"},"
            + "{\"type\":\"button\",\"title\":\"Tell me more\",\"click\":{\"actions\":[{\"type\":\"publishText\",\"text\":\"More please\"}]}},"
            + "{\"type\":\"button\",\"title\":\"Terms\",\"click\":{\"actions\":[{\"type\":\"link\",\"uri\":\"{page}\"}]}},"
            + "{\"type\":\"carousel\",\"padding\":10,\"elements\":[{\"type\":\"text\",\"text\":\"Plan A\"},{\"type\":\"text\",\"text\":\"Plan B\"}]}]}";

    @Override
    @Before
    public void start() throws Exception {
        // Fixing the locale and UTC before super.start keeps month names, formatted dates and slot
        // times the same wherever the tests run.
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        super.start();
        // Every test starts on the opened conversation screen, so its lines act on a drawn
        // conversation.
        open();
    }

    @Test
    public void cardIsDrawnAndItsButtonSendsItsTextAndItsLinkOpens() throws Exception {
        String printed = play(CARD, "screen tap Tell me more", "screen tap Terms");
        // The card's texts appear in element order joined by " | ", the carousel's page indicator
        // last.
        assertShows(printed, "StructuredContentViewHolder: Our offers | Tell me more | Terms | Plan A | Plan B | 1 / 2",
                "CONSUMER: \"More please\"", "activity started: android.intent.action.VIEW " + server.getPageUrl());
    }

    @Test
    public void botCardIsDrawnInTheBotRowAndItsButtonSendsItsText() throws Exception {
        String printed = play("agent post-bot-json {\"type\":\"button\",\"title\":\"Talk to a person\","
                + "\"click\":{\"actions\":[{\"type\":\"publishText\",\"text\":\"A person please\"}]}}", "screen tap Talk to a person");
        assertShows(printed, "BotStructuredContentViewHolder: Talk to a person", "CONSUMER: \"A person please\"");
    }

    @Test
    public void quickRepliesOfTheLastMessageSendTheTextTappedAndGo() throws Exception {
        String printed = play("agent post-json {\"type\":\"quickReplies\",\"replies\":[{\"type\":\"button\",\"title\":\"Yes\","
                + "\"click\":{\"actions\":[{\"type\":\"publishText\",\"text\":\"Yes!\"}]}}]}", "screen tap Yes");
        assertShows(printed, "CONSUMER: \"Yes!\"");
        // A second tap finds no "Yes", because the quick replies are gone once one has been sent.
        assertShows(play("screen tap Yes"), "nothing shown named \"Yes\"");
    }

    @Test
    public void datePickerOpensOverTheConversationAndSendsTheRangePicked() throws Exception {
        // Opens the picker, taps the range's first and last day, then confirms; the range goes out
        // as one formatted consumer text.
        String printed = play("agent post-json {\"type\":\"button\",\"title\":\"Pick dates\",\"click\":{\"actions\":[{\"type\":\"datePicker\","
                        + "\"title\":\"Travel dates\",\"minDate\":1798761600,\"maxDate\":1806451200,\"datePickerType\":\"range\"}]}}",
                "screen tap Pick dates", "screen tap 10", "screen tap 12", "screen tap Confirm");
        assertShows(printed, "Travel dates | January | 2027", "CONSUMER: \"Jan 10, 2027 - Jan 12, 2027\"");
    }

    @Test
    public void slotListOpensTheSchedulerAndSendsTheSlotConfirmed() throws Exception {
        String printed = play("agent post-json {\"type\":\"scheduleSlotList\",\"title\":\"Book a call\",\"slots\":["
                + "{\"start\":1799830800,\"end\":1799832600},{\"start\":1799834400,\"end\":1799836200}]}", "screen tap 10:00 - 10:30", "screen tap Confirm");
        // The expected consumer text ends before its closing quote, so only the start of the sent
        // text is checked.
        assertShows(printed, "AppointmentViewHolder (selected): 13 | 10:00 - 10:30", "CONSUMER: \"Jan 13, 2027, 10:00");
    }

    @Test
    public void malformedCardShowsTheErrorAndAnEmptySlotListTheToast() throws Exception {
        // A text element without its text makes the card show its error row, and a slot list with
        // no slots shows a toast instead of a scheduler.
        String printed = play("agent post-json {\"type\":\"vertical\",\"elements\":[{\"type\":\"text\"}]}",
                "agent post-json {\"type\":\"scheduleSlotList\",\"slots\":[]}");
        assertShows(printed, "StructuredContentViewHolder: This message could not be shown", "toast: No appointments available");
    }
}
