/*
 * Checks AppointmentListFactory.Companion.createAppointmentList, which turns a scheduleSlotList
 * JSON message into an AppointmentInfo. The result holds the title, the slots grouped by day in
 * time order with their times in milliseconds, and weeks of seven days starting on Sunday, in
 * which the days with slots are enabled. Input of another type, or without a slots array, is
 * refused with an IllegalArgumentException and reported to the logger added with addLogger.
 */
package appointment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import logging.AppointmentSchedulerLog;
import model.AppointmentInfo;
import model.AppointmentItem;
import model.DayItem;

/**
 * Slot lists to the scheduler's days and weeks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppointmentListFactoryTest {

    /** Wed 2026-12-16 09:00 and 10:00, Mon 2026-12-21 14:00 (UTC). */
    static final String SLOTS = "{\"type\":\"scheduleSlotList\",\"title\":\"Book\",\"slots\":["
            + "{\"start\":1797415200,\"end\":1797417000,\"description\":\"Dr. Lee\"},"
            + "{\"start\":1797411600},{\"start\":1797861600,\"end\":1797863400}]}";

    @Test
    public void slotsAreKeptByDayInWeeks() throws Exception {
        // The grouping by day and the week boundaries follow the default zone, so setting UTC
        // fixes the day numbers asserted below.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        AppointmentInfo info = AppointmentListFactory.Companion.createAppointmentList(
                RuntimeEnvironment.getApplication(), new JSONObject(SLOTS));
        assertEquals("Book", info.getTitle());
        // The three slots fall on two days, so the map has two entries. The first one in iteration
        // order is the day with two slots.
        assertEquals(2, info.getAppointments().size());
        List<AppointmentItem> wednesday = info.getAppointments().values().iterator().next();
        // This slot is listed second in the JSON but starts 3,600 seconds earlier, so it comes
        // first. Seconds are multiplied by 1000 to give milliseconds.
        assertEquals("in time order", 1797411600_000L, wednesday.get(0).getStartTime());
        // A slot without an end keeps 0 as its end time.
        assertEquals(0L, wednesday.get(0).getEndTime());
        assertEquals(16, wednesday.get(1).getDayNumber());
        assertEquals("Dr. Lee", wednesday.get(1).getDescription());

        // The slots' days lie in two consecutive weeks starting on Sunday, so two weeks are built.
        assertEquals("the weeks of Dec 13 and Dec 20", 2, info.getWeeks().size());
        List<DayItem> first = info.getWeeks().get(0).getDays();
        assertEquals(7, first.size());
        Calendar sunday = Calendar.getInstance();
        sunday.setTimeInMillis(first.get(0).getDate());
        assertEquals(Calendar.SUNDAY, sunday.get(Calendar.DAY_OF_WEEK));
        assertEquals(13, sunday.get(Calendar.DAY_OF_MONTH));
        // Index 3 from Sunday is Wednesday, the day with two slots, so it is enabled; Thursday has
        // none and is disabled.
        assertTrue(first.get(3).isEnabled());
        assertFalse(first.get(4).isEnabled());
        // In the second week, index 1 is the Monday that holds the third slot.
        assertTrue(info.getWeeks().get(1).getDays().get(1).isEnabled());
    }

    @Test
    public void anotherTypeOrNoSlotsIsRefusedAndLogged() throws Exception {
        List<String> logged = new ArrayList<>();
        AppointmentSchedulerLog listener = (level, message) -> logged.add(level + " " + message);
        AppointmentListFactory.Companion.addLogger(listener);
        // Each input is wrong in one way: a different type, a missing slots array, or both fields
        // missing.
        for (String bad : new String[]{"{\"type\":\"quickReplies\",\"slots\":[]}", "{\"type\":\"scheduleSlotList\"}", "{}"}) {
            try {
                AppointmentListFactory.Companion.createAppointmentList(RuntimeEnvironment.getApplication(), new JSONObject(bad));
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
        AppointmentListFactory.Companion.removeLogger(listener);
        // One log line for each refused input.
        assertEquals(3, logged.size());
        assertTrue(logged.get(0), logged.get(0).startsWith("ERROR Failed to initialize appointment scheduler"));
        // An empty slots array is accepted and gives an empty map; only a missing array is
        // refused.
        assertTrue(AppointmentListFactory.Companion.createAppointmentList(RuntimeEnvironment.getApplication(),
                new JSONObject("{\"type\":\"scheduleSlotList\",\"slots\":[]}")).getAppointments().isEmpty());
    }
}
