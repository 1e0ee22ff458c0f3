/*
 * Robolectric tests that drive the SDK's conversation repository against the real messaging
 * database. Each test empties the process-wide tables, initializes the SDK to get fresh
 * repositories, then calls repository methods and reads rows back by conversation id. Writes that
 * are queued on the TaskRunner worker rather than waited on with get() are followed by
 * awaitTasks() before the store is read. The helpers emptyStore, initSdk, awaitTasks, data and
 * BRAND are shared with DialogManagerTest. The tests cover the pending-to-server-id swap, closing,
 * CSAT eligibility, clearing history, request counting and routing by the data-masking threshold.
 */
package ams.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import app.task.FetchConversationManager;
import database.MessagingDatabase;
import init.InitCallback;
import init.InitDelegate;
import messaging.core.AppContainer;
import messaging.core.InitConfig;
import messaging.core.MessagingController;
import model.ConversationCloseReason;
import model.ConversationState;
import model.Csat;
import model.TtrType;
import preferences.PreferenceManager;
import tasks.TaskRunner;

// A plain Application: these tests start the SDK, not the app.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConversationRepositoryTest {

    /**
     * Used as brand, target id and display name alike, so every lookup by brand or target in these
     * tests passes this one value.
     */
    public static final String BRAND = "brand-1";

    /**
     * Reassigned in setUp from the freshly initialized controller, so each test works on
     * repositories built after the store was emptied.
     */
    private ConversationRepository conversations;

    /** Empties the store, which is process-wide, once earlier tests' writes are done. */
    public static void emptyStore() throws InterruptedException {
        // The tables are cleared only after the worker drains, so a write queued by a previous
        // test cannot land after the delete and leak rows into this one.
        awaitTasks();
        SQLiteDatabase db = MessagingDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Only these four tables are cleared here; nothing else, such as preferences, is reset by
        // this method.
        for (String table : new String[]{"conversations", "dialogs", "messages", "files"}) {
            db.delete(table, null, null);
        }
    }

    /** Initializes the SDK as the app does, which builds the controller's repositories anew. */
    public static MessagingController initSdk() {
        MessagingController controller = AppContainer.getInstance().getMessagingController();
        // Only BRAND is asserted on below; the account id and version are fixed values the init
        // needs.
        controller.initializeSdk(RuntimeEnvironment.getApplication(), new InitConfig(BRAND, "account-1", "5.20.0"), new InitDelegate() {
            @Override
            public InitCallback getInitCallback() {
                return new InitCallback() {
                    @Override
                    public void onInitSucceeded() {
                    }

                    @Override
                    public void onInitFailed(Exception exception) {
                        // Turns an init failure into an AssertionError rather than letting it pass
                        // unnoticed.
                        throw new AssertionError(exception);
                    }
                };
            }

            @Override
            public void initialize() {
            }
        });
        return controller;
    }

    /** Waits until the TaskRunner worker has run everything queued so far. */
    public static void awaitTasks() throws InterruptedException {
        // The latch task is queued after everything already submitted, so its countdown means
        // those earlier tasks have run on the worker; the 10-second bound turns a stuck worker
        // into a failed assertion instead of a hung test.
        CountDownLatch done = new CountDownLatch(1);
        TaskRunner.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * Only the state varies between calls; callers overwrite origin, lastActivity or kind where a
     * test needs them. rowId 7 matches the 7 the tests pass to createPendingConversation.
     */
    static ConversationData data(String conversationId, ConversationState state) {
        ConversationData data = new ConversationData();
        data.conversationId = conversationId;
        data.name = BRAND;
        data.displayName = BRAND;
        data.state = state;
        data.kind = TtrType.NORMAL;
        data.rowId = 7;
        data.startTime = 1000;
        return data;
    }

    /**
     * Blocks on the deferred lookup; the result is null when no row has that id, which the
     * assertNull checks rely on.
     */
    private Conversation stored(String conversationId) {
        return (Conversation) conversations.findByConversationIdDeferred(conversationId).get();
    }

    @Before
    public void setUp() throws Exception {
        // Emptying comes before init, so whatever initSdk reads from the store starts from empty
        // tables.
        emptyStore();
        conversations = initSdk().consumerConversations;
    }

    @Test
    public void pendingConversationTakesServerIdNewTtrAndIsClosedInStore() throws Exception {
        // The insert is only queued, so awaitTasks is needed before the row under the fixed id
        // TEMP_CONVERSATION can be read back.
        conversations.createPendingConversation(BRAND, BRAND, 7);
        awaitTasks();
        assertEquals(ConversationState.PENDING, stored("TEMP_CONVERSATION").getState());

        // The swap returns the conversation under server id conv-1; deleting the temp row is a
        // separate deferred step, after which TEMP_CONVERSATION is gone from the store.
        Conversation open = (Conversation) conversations.replacePendingConversation(data("conv-1", ConversationState.OPEN)).get();
        conversations.removeTempConversationDeferred().get();
        assertEquals("conv-1", open.getConversationId());
        assertNull(stored("TEMP_CONVERSATION"));
        assertEquals(ConversationState.OPEN, stored("conv-1").getState());
        assertTrue(conversations.isConversationOpen(BRAND));

        // The trailing 0 is the timestamp argument; only the TTR type is checked afterwards.
        conversations.updateTtrAndTimestamp(BRAND, TtrType.URGENT, 0);
        awaitTasks();
        assertEquals(TtrType.URGENT, stored("conv-1").getTtrType());

        // Closing with origin AGENT and lastActivity 5000 gives end timestamp 5000 and close
        // reason AGENT; with false as the second argument the CSAT status comes out
        // NO_NEED_TO_SHOW, and the brand then has no open or pending conversation.
        ConversationData close = data("conv-1", ConversationState.CLOSE);
        close.origin = ConversationCloseReason.AGENT;
        close.lastActivity = 5000;
        assertEquals("conv-1", ((Conversation) conversations.deferUpdateConversation(close, false).get()).getConversationId());
        Conversation closed = conversations.findLastClosedConversation(BRAND);
        assertEquals("conv-1", closed.getConversationId());
        assertEquals(ConversationState.CLOSE, closed.getState());
        assertEquals(5000, closed.getEndTimestamp());
        assertEquals(ConversationCloseReason.AGENT, closed.getCloseReason());
        assertEquals(Csat.Status.NO_NEED_TO_SHOW, closed.getCsatStatus());
        assertFalse(conversations.isConversationOpen(BRAND));
        assertNull(conversations.findOpenOrPendingDeferred(BRAND).get());
    }

    @Test
    public void serverDataWithoutTtrTypeUpdatesThePendingRowUnderItsServerId() throws Exception {
        conversations.createPendingConversation(BRAND, BRAND, 7);
        awaitTasks();

        ConversationData open = data("conv-1", ConversationState.OPEN);
        // Server data with no TTR type still moves the pending row to conv-1 and marks it OPEN.
        open.kind = null;
        conversations.updateConversation(open);
        awaitTasks();
        assertNull(stored("TEMP_CONVERSATION"));
        assertEquals(ConversationState.OPEN, stored("conv-1").getState());
    }

    @Test
    public void serverIdNeedsATempConversationAndClosingTwiceKeepsTheFirstClose() throws Exception {
        // With no temp conversation, replacePendingConversation returns null itself rather than a
        // deferred result, so this check is on the call and not on get().
        assertNull(conversations.replacePendingConversation(data("conv-1", ConversationState.OPEN)));

        conversations.createNewCurrentConversation(data("conv-1", ConversationState.OPEN));
        awaitTasks();
        ConversationData close = data("conv-1", ConversationState.CLOSE);
        close.origin = ConversationCloseReason.CONSUMER;
        close.lastActivity = 5000;
        conversations.deferUpdateConversation(close, false).get();
        // The second close, with a different reason and time, yields null and leaves end time 5000
        // and reason CONSUMER from the first close in the store.
        close.origin = ConversationCloseReason.AGENT;
        close.lastActivity = 9000;
        assertNull(conversations.deferUpdateConversation(close, false).get());
        Conversation closed = stored("conv-1");
        assertEquals(5000, closed.getEndTimestamp());
        assertEquals(ConversationCloseReason.CONSUMER, closed.getCloseReason());
    }

    @Test
    public void csatIsOfferedOnlyForARecentCloseNotBySystem() {
        // Each case closes a conversation the store has never held, with true as the flag: only an
        // AGENT close ending now gets NOT_SHOWN, while a SYSTEM close or an AGENT close two days
        // old gets NO_NEED_TO_SHOW.
        long now = System.currentTimeMillis();
        assertEquals(Csat.Status.NOT_SHOWN, closeUnknown("recent", ConversationCloseReason.AGENT, now).getCsatStatus());
        assertEquals(Csat.Status.NO_NEED_TO_SHOW, closeUnknown("system", ConversationCloseReason.SYSTEM, now).getCsatStatus());
        assertEquals(Csat.Status.NO_NEED_TO_SHOW, closeUnknown("expired", ConversationCloseReason.AGENT, now - TimeUnit.DAYS.toMillis(2)).getCsatStatus());
        // The unknown conversation is also written to the store, as CLOSE with its lastActivity as
        // the end time.
        Conversation recent = stored("recent");
        assertEquals(ConversationState.CLOSE, recent.getState());
        assertEquals(now, recent.getEndTimestamp());
    }

    /**
     * Closes an id the store does not hold, passing true, and returns what the deferred update
     * yields.
     */
    private Conversation closeUnknown(String conversationId, ConversationCloseReason reason, long endTime) {
        ConversationData close = data(conversationId, ConversationState.CLOSE);
        close.origin = reason;
        close.lastActivity = endTime;
        return (Conversation) conversations.deferUpdateConversation(close, true).get();
    }

    @Test
    public void pendingAndPlaceholderRowsAreNoHistoryAndClosePendingClosesThem() throws Exception {
        // Both the welcome placeholder and the pending temp row exist here, yet neither counts as
        // history for the brand.
        conversations.insertDummyConversationAsync(BRAND, "WELCOME_CONVERSATION_ID", 1000);
        conversations.createPendingConversation(BRAND, BRAND, 7);
        awaitTasks();
        assertFalse(conversations.isHistoryExistForConsumer(BRAND));

        // The in-memory current conversation is closed at once, so its state and end time are
        // checked before awaitTasks; the store shows the close only after the worker runs, and
        // then the closed temp row counts as history.
        conversations.closePendingConversation(BRAND);
        Conversation current = conversations.getConversationByTarget(BRAND);
        assertEquals(ConversationState.CLOSE, current.getState());
        assertTrue(current.getEndTimestamp() > 0);
        awaitTasks();
        assertEquals(ConversationState.CLOSE, stored("TEMP_CONVERSATION").getState());
        assertTrue(conversations.isHistoryExistForConsumer(BRAND));
    }

    @Test
    public void clearingHistoryDeletesClosedRowsAndKeepsTheOpenConversation() throws Exception {
        // old is closed at 5000 and conv-1 is open; clearing history for the brand reports one
        // deleted row, removes old and leaves conv-1 current and OPEN.
        closeUnknown("old", ConversationCloseReason.AGENT, 5000);
        conversations.createNewCurrentConversation(data("conv-1", ConversationState.OPEN));
        awaitTasks();

        assertEquals(1, conversations.removeClosedConversationsDeferred(BRAND).get());
        assertNull(stored("old"));
        assertEquals("conv-1", conversations.getConversationByTarget(BRAND).getConversationId());
        assertEquals(ConversationState.OPEN, stored("conv-1").getState());
    }

    @Test
    public void requestCounterFollowsQueriesInStore() throws Exception {
        // Two increments then one removal, queued in order, leave a counter of 1 both in the
        // stored row the query returns and in the in-memory current conversation.
        conversations.createNewCurrentConversation(data("conv-1", ConversationState.OPEN));
        conversations.incrementRequestCount("conv-1");
        conversations.incrementRequestCount("conv-1");
        conversations.removeUpdateRequest("conv-1");
        awaitTasks();
        List<?> busy = (List<?>) conversations.findConcurrentRequestsDeferred(BRAND).get();
        assertEquals(1, ((Conversation) busy.get(0)).getConcurrentRequestsCounter());
        assertEquals(1, conversations.getConversationByTarget(BRAND).getConcurrentRequestsCounter());

        // A second removal brings the counter to 0, and the query then returns no conversations.
        conversations.removeUpdateRequest("conv-1");
        awaitTasks();
        assertTrue(((List<?>) conversations.findConcurrentRequestsDeferred(BRAND).get()).isEmpty());
    }

    @Test
    public void routingByTheDataMaskingThreshold() {
        long now = System.currentTimeMillis();
        // Timestamp 0 routes to UMS before this test stores a threshold.
        assertEquals(FetchConversationManager.ConversationSource.UMS, conversations.getRoutingType(0));
        PreferenceManager.getInstance().putInt("SITE_SETTING_DATA_MASKING_PREFERENCE_KEY", "appLevelPreferences", 30);
        // With a 30-minute threshold, a conversation 45 minutes old goes to INCA and one 10
        // minutes old to UMS, so age past the threshold picks INCA.
        assertEquals(FetchConversationManager.ConversationSource.INCA, conversations.getRoutingType(now - TimeUnit.MINUTES.toMillis(45)));
        assertEquals(FetchConversationManager.ConversationSource.UMS, conversations.getRoutingType(now - TimeUnit.MINUTES.toMillis(10)));
        PreferenceManager.getInstance().putInt("SITE_SETTING_DATA_MASKING_PREFERENCE_KEY", "appLevelPreferences", 0);
        // With the threshold set to 0, even the current time routes to INCA.
        assertEquals(FetchConversationManager.ConversationSource.INCA, conversations.getRoutingType(now));
    }
}
