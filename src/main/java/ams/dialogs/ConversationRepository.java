/*
 * Keeps the consumer's conversations in two in-memory maps and mirrors them into the conversations
 * table, broadcasting changes. One map holds a current conversation per brand target and the other
 * is a lookup cache by conversation id. Most mutators change memory first on the calling thread,
 * then hand the DB write to TaskRunner or to a returned AsyncTask, so memory runs ahead of the DB
 * until that work runs. A pending or queued request lives under the shared id TEMP_CONVERSATION
 * until replacePendingConversation gives it the server id. Server closes go through
 * deferUpdateConversation, which settles the CSAT status and may start a refresh through
 * FetchConversationManager.
 */
package ams.dialogs;

import app.task.FetchConversationManager;

import events.EventBus;
import config.ConfigReader;
import core.ConfigKeys;
import crypto.EncryptionUtil;
import database.BaseRepository;
import tasks.AsyncTask;
import tasks.TaskRunner;
import events.ConversationEvent;
import utils.BroadcastSender;
import app.util.Clock;
import encoding.EncodingVersion;
import infra.LongStore;
import logging.Logger;
import messaging.core.MessagingController;
import model.ConversationCloseReason;
import model.ConversationState;
import model.Csat;
import model.TtrType;
import observable.ConversationObservable;
import observer.ConversationObserver;
import preferences.PreferenceManager;
import store.ObjectStore;
import text.CollectionJoiner;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Repository of the consumer's {@link Conversation} objects. Keeps the current conversations
 * in memory maps (by target id and by conversation id), stores them in the conversations table
 * and broadcasts their changes.
 */
public class ConversationRepository extends BaseRepository implements ObjectStore
{
    /**
     * Shared with FetchConversationManager and used below for the brand, dialog, account, event
     * dispatcher and connection lookups.
     */
    protected final MessagingController messagingController;
    /**
     * Per-brand store for the first-fetch failure flag; the other preference reads in this class
     * call PreferenceManager.getInstance() directly.
     */
    private final PreferenceManager preferenceStore;
    /**
     * Created once in the constructor with this repository passed in, and returned as is by
     * getConversationObservable.
     */
    private final ConversationObservable conversationObservable;
    /**
     * One current conversation per target. The id map may also hold conversations added through
     * saveConversation.
     */
    // Synchronized: loadCurrentConversationAsync fills them on a worker thread while callers read them.
    private Map<String, Conversation> conversationsByTargetId = Collections.synchronizedMap(new HashMap<>());
    /**
     * Keyed by conversation id. An entry keeps its old key if the conversation's id later changes,
     * which is why replacePendingConversation removes the placeholder entries before changing the
     * id and re-adding.
     */
    private Map<String, Conversation> conversationsById = Collections.synchronizedMap(new HashMap<>());
    /**
     * Ids are added by refreshClosedConversation when an INCA refresh starts and removed by
     * removeUpdateRequest; isClosedRefreshPending reads the set.
     */
    private HashSet<String> refreshingConversationIds = new HashSet<>();
    /**
     * Performs the server refresh of closed conversations started in refreshClosedConversation.
     */
    private FetchConversationManager fetchManager;
    /**
     * Holds the value behind getSavedLongId and setSavedLongId; this class only stores and returns
     * it.
     */
    private LongStore savedLongStore = new LongStore();

    /**
     * Passes the conversations table name to BaseRepository; the raw SQL below names the same
     * table.
     */
    public ConversationRepository(MessagingController messagingController)
    {
        super("conversations");
        this.messagingController = messagingController;
        this.fetchManager = new FetchConversationManager(messagingController);
        this.preferenceStore = PreferenceManager.getInstance();
        this.conversationObservable = new ConversationObserver(this);
    }

    /**
     * Looks the brand up through the brand manager and posts a ConversationEvent on the shared
     * EventBus; nothing is stored.
     */
    public void postConversationEvent(String brandId)
    {
        EventBus.getInstance().post(new ConversationEvent(messagingController.brandManager.getBrand(brandId)));
    }

    //region Public api NOT DEFERRED

    /**
     * add time entry to conversation.
     * @param  targetId - the targetId of the conversation (Consumer's brandId)
     * @return the id of the new entry, -1 if there is no conversation for the target
     */
    public long addTimeEntry(String targetId, long chatStartTime, long msgStartTime, long endTimeStamp, long killEntryTimeStamp)
    {
        // Stays -1 when the target has no current conversation in memory; otherwise the id comes
        // from that conversation's time tracker.
        long id = -1;

        Conversation conversation = getConversationByTarget(targetId);
        if(conversation != null)
        {
            id = conversation.getTimeTracker().addTime(targetId, chatStartTime, msgStartTime, endTimeStamp, killEntryTimeStamp);
        }
        return id;
    }

    /**
     * remove the requests of the target from the conversation's time tracker.
     * @param  targetId - the targetId of the conversation (Consumer's brandId)
     *
     */
    public void clearConversationRequests(String targetId)
    {
        // Same lookup and id-cache backfill as getConversationByTarget.
        Conversation c = lookupByTargetId(targetId);

        if(c != null)
        {
            c.getTimeTracker().removeRequest(targetId);
        }
    }

    /**
     * put the conversation in the conversations by id cache.
     * @param  conversation current conversation
     *
     */
    @Override
    public void saveConversation(Conversation conversation)
    {
        // Only the id map is written, so getConversationByTarget will not return this
        // conversation, while get and findConversationById will.
        conversationsById.put(conversation.getConversationId(), conversation);
    }


    /**
     * remove concurrent request when a request is finished.
     * @param conversationId - of current conversation
     *
     */
    public void removeUpdateRequest(String conversationId)
    {
        // Ends the refresh mark set by refreshClosedConversation, whether or not the conversation
        // is cached.
        refreshingConversationIds.remove(conversationId);
        Conversation conversation = findConversationById(conversationId);
        if(conversation != null)
        {
            // Example: a counter of 2 in memory becomes 1; the DB gets the same -1 applied to its
            // own stored value, not this number.
            int numUpdateInProgress = conversation.getConcurrentRequestsCounter() - 1;
            Logger.appLog.debug("AmsConversations", "removing update request for conversation: " + conversationId + ", requests in progress: " + numUpdateInProgress);
            conversation.setConcurrentRequestsCounter(numUpdateInProgress);
        }
        // Runs even when the conversation isn't cached, so the stored counter drops by one either
        // way.
        updateRequestCounterAsync(conversationId, -1);
    }

    /**
     * Set the concurrent request counter in memory and in DB.
     * @param conversationId - of current conversation
     * @param newRequestValue - the new number of requests in progress
     *
     */
    public void addUpdateRequest(String conversationId, int newRequestValue)
    {
        // Unlike increment and remove, this sets an absolute value, both in memory and in DB.
        Conversation conversation = findConversationById(conversationId);
        if(conversation != null)
        {
            Logger.appLog.debug("AmsConversations", "adding update request in progress for conversation: " + conversationId + ", requests in progress: " + newRequestValue);
            conversation.setConcurrentRequestsCounter(newRequestValue);
        }

        // The DB write stores newRequestValue as is, overwriting whatever the row held.
        TaskRunner.execute(() -> updateConcurrentRequests(conversationId, newRequestValue));
    }

    /**
     * Increase by 1 the concurrent request counter.
     * @param conversationId - of current conversation
     *
     */
    public void incrementRequestCount(String conversationId)
    {
        Conversation conversation = findConversationById(conversationId);
        if(conversation != null)
        {
            // Example: a counter of 0 becomes 1 in memory, and addToConcurrentRequests adds 1 to
            // the stored value on a worker thread.
            int newNumUpdateInProgress = conversation.getConcurrentRequestsCounter() + 1;
            Logger.appLog.debug("AmsConversations", "adding update request in progress for conversation: " + conversationId + ", requests in progress: " + newNumUpdateInProgress);
            conversation.setConcurrentRequestsCounter(newNumUpdateInProgress);
        }

        updateRequestCounterAsync(conversationId, 1);
    }

    /**
     * finding a conversation by conversation Id, first in the id cache and then in the target map.
     *
     * @param conversationId
     * @return current conversation.
     */
    private Conversation findConversationById(String conversationId)
    {
        // Fast path from the id cache. On a miss the target map's values are scanned, and the
        // first match is cached under the id so the next lookup is direct.
        Conversation conversation = conversationsById.get(conversationId);
        if(conversation == null)
        {
            // Returns null when no current conversation carries the id; conversationId must be
            // non-null because equals is called on it.
            for (Map.Entry<String, Conversation> entry : conversationsByTargetId.entrySet()) {
                Conversation value = entry.getValue();
                if (conversationId.equals(value.getConversationId())) {
                    conversationsById.put(conversationId, value);
                    return value;
                }
            }
        }
        return conversation;
    }
    //endregion

    //region private get

    /**
     * return if the brand has an open conversation.
     *
     * @param targetId the brandId.
     * @return boolean.
     */
    public boolean isConversationOpen(String targetId)
    {
        // Memory only: a target whose conversation exists just in DB reports false until
        // loadCurrentConversation has filled the maps.
        Conversation conversation = getConversationByTarget(targetId);

        return (conversation != null && conversation.getState() == ConversationState.OPEN);
    }

    /**
     * @param targetId the brandId.
     * @return the current conversation of targetId.
     */
    public Conversation getConversationByTarget(String targetId)
    {
        // Reads the target map only and never queries the DB.
        Conversation conversation = conversationsByTargetId.get(targetId);

        if(conversation != null)
        {
            String conversationId = conversation.getConversationId();
            // Backfills the id cache so later findConversationById calls hit directly; a null id
            // or an existing entry leaves the cache as is.
            if((conversationId != null) && (conversationsById.get(conversationId) == null))
            {
                conversationsById.put(conversationId, conversation);
            }

        }

        return conversation;
    }

    /**
     * Matches getConversationByTarget line for line, including the id-cache backfill.
     */
    private Conversation lookupByTargetId(String targetId)
    {
        Conversation conversation = conversationsByTargetId.get(targetId);

        if(conversation != null)
        {
            String conversationId = conversation.getConversationId();
            if((conversationId != null) && (conversationsById.get(conversationId) == null))
            {
                conversationsById.put(conversationId, conversation);
            }
        }

        return conversation;
    }
    //endregion

    //region Deferred methods
    public AsyncTask findConversationDeferred(String targetId, String conversationId)
    {
        // The task checks the id cache and otherwise reads the row matching both target and id
        // from DB.
        return new AsyncTask(() -> findConversationByIds(conversationId, targetId));
    }

    /**
     * Returns the id that saveLatestOpenConversationId stored for the brand, decrypted with the
     * same EncodingVersion.VERSION_1 it was encrypted with.
     */
    public String getLatestOpenConversationId(String brandId) {
        String encryptedId = PreferenceManager.getInstance().getString("latest_open_conversation_id", brandId, ""); //Default conversationId is empty
        String key = EncryptionUtil.decrypt(EncodingVersion.VERSION_1, encryptedId);
        return key;
    }


    /**
     * get the maskingPreference value configured at site setting
     *
     * @return maskingPreference
     */
    public int getDataMaskingPreference() {
        // Minute threshold read by getRoutingType; -1 when the site setting was never stored.
        return PreferenceManager.getInstance().getInt("SITE_SETTING_DATA_MASKING_PREFERENCE_KEY", "appLevelPreferences", -1);
    }

    /**
     * Both flag accessors are synchronized on this repository, so a write and a read of the flag
     * don't interleave.
     */
    public synchronized void setFailedToFetchFirstTime(String brandId, boolean isFailed) {
        preferenceStore.putBoolean("FAILED_TO_FETCH_CONVERSATION_FIRST_TIME", brandId, isFailed);
    }

    public synchronized boolean hasFailedFirstFetch(String brandId) {
        return preferenceStore.getBoolean("FAILED_TO_FETCH_CONVERSATION_FIRST_TIME", brandId, false);
    }


    /**
     * get the correct source for a specific conversation.
     *
     * @param endTimestamp conversation end time.
     * @return ConversationSource UMS or INCA.
     */
    public FetchConversationManager.ConversationSource getRoutingType(long endTimestamp)
    {
        // 0 always routes to INCA and -1 always to UMS; any other value is a threshold in minutes
        // on the time since the conversation ended.
        int threshold = getDataMaskingPreference();

        if (threshold == 0) {
            return FetchConversationManager.ConversationSource.INCA;
        } else if(threshold == -1) {
            return FetchConversationManager.ConversationSource.UMS;
        }

        long duration = Clock.nowWithOffset() - endTimestamp; // Duration is in milliseconds
        // Example: with a threshold of 30 and an end 45 minutes ago by Clock.nowWithOffset,
        // 2,700,000 ms is at least 1,800,000 ms, so INCA; an end 10 minutes ago gives UMS. The
        // 1000L makes the final multiplication long.
        if (duration >= (threshold * 60 * 1000L)) {
            return FetchConversationManager.ConversationSource.INCA;
        }

        return FetchConversationManager.ConversationSource.UMS;
    }

    /**
     * Fetch the one closed conversation for this consumer which is the last one according to endTimestamp
     *
     * @param targetId the brandId.
     * @return Conversation. last closed conversation or null if dose not exist in DB.
     */
    public Conversation findLastClosedConversation(String targetId)
    {
        // Takes the newest CLOSE row of this target by end_timestamp; state is compared by
        // ordinal, as the table stores enum ordinals.
        Cursor cursor = getDatabase().rawQuery("select * from conversations where target_id = ? and state = ? order by end_timestamp DESC limit 1", targetId, ConversationState.CLOSE.ordinal());

        if(cursor != null)
        {
            try
            {
                // Null when no row matches; the cursor is closed on every path, including after
                // the Conversation is built.
                if ((cursor.moveToFirst()) && (cursor.getCount() == 1))
                {
                    return new Conversation(cursor);
                }

            }
            finally
            {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * find the open or pending conversation of the target
     *
     * @param targetId the brandId.
     * @return Deferred that resolves to the conversation.
     */
    public AsyncTask findOpenOrPendingDeferred(String targetId)
    {
        // Resolves to the in-memory current conversation when one exists, else to the newest OPEN
        // or PENDING row in DB.
        return new AsyncTask(() -> findOpenOrPendingConversation(targetId));
    }

    /**
     * find all the conversations with concurrent requests.
     *
     * @param brandId the brandId.
     * @return Deferred that resolves to the list of conversations.
     */
    public AsyncTask findConcurrentRequestsDeferred(String brandId)
    {
        // Resolves to the brand's rows with concurrent_requests_counter above zero, or to null if
        // the query gave no cursor.
        return new AsyncTask(() -> findConcurrentRequestConversations(brandId));
    }

    public AsyncTask<Conversation> deferUpdateConversation(final ConversationData data, boolean shouldShowCSAT)
    {
        // data.displayName serves as the target id throughout this update path.
        Conversation conversation = getConversationByTarget(data.displayName);

        // Computed before any change and passed into the task, so the memory update and the DB
        // write use the same CSAT decision.
        boolean shouldNotifyConversationClosed = shouldNotifyClosed(data.origin, data.name, data.lastActivity, shouldShowCSAT);
        // Example: shouldNotifyConversationClosed false yields NO_NEED_TO_SHOW whatever data.csat
        // holds.
        Csat.Status csatStatus = ConversationRepository.getCsatStatus(data, shouldNotifyConversationClosed);

        // Memory changes only when the current conversation is the one being closed; any other id
        // leaves the maps untouched and only the task writes the DB.
        if ((conversation != null) && (data.conversationId.equals(conversation.getConversationId())))
        {
            // An already closed conversation keeps its close reason and end time; only its CSAT
            // status is refreshed below.
            if(conversation.getState() != ConversationState.CLOSE)
            {
                Logger.appLog.info("AmsConversations", "Closing conversation " + data.conversationId +
                        ", close reason:" + data.origin + ", close ts:" + data.lastActivity);

                conversation.setState(ConversationState.CLOSE);
                conversation.getTimeTracker().close();
                conversation.setCloseReason(data.origin);
                conversation.setEndTimestamp(data.lastActivity);
            }

            conversation.setCsatStatus(csatStatus);
        }

        // Updates conversation in a thread and delivers the result to the UI thread
        return new AsyncTask<>(() -> upsertConversationFromUpdate(data, csatStatus, shouldNotifyConversationClosed));
    }


    /**
     * Deferred method to insert a dummy conversation into DB
     *
     * @param brandId        the consumer's brand id
     * @param conversationId the id of the conversation
     * @param startTime      the start timestamp of the conversation
     */
    public void insertDummyConversationAsync(final String brandId, final String conversationId, final long startTime)
    {
        // The row is stored LOCKED, a state that isHistoryExistForConsumer and
        // getLatestConversation leave out.
        TaskRunner.execute(() -> insertDummyConversation(brandId, conversationId, startTime));
    }

    /**
     * Creates a pending conversation in the app.
     */
    public void createPendingConversation(String brandId, String conversationId, long requestId)
    {
        // The conversation enters the maps at once under TEMP_CONVERSATION; its DB row follows on
        // a worker thread.
        createTempConversation(brandId, conversationId, ConversationState.PENDING, requestId);
    }

    /**
     * cancel the requests of the conversation's time tracker.
     *
     * @param targetId the brandId.
     */
    public void cancelRequests(String targetId)
    {
        Conversation conversation = getConversationByTarget(targetId);

        if(conversation != null)
        {
            conversation.getTimeTracker().cancel();
        }
    }

    /**
     * Creates a queued conversation in the app.
     */
    public void createQueuedConversation(String brandId, String conversationId, long requestId)
    {
        // Same as createPendingConversation apart from the QUEUED state.
        createTempConversation(brandId, conversationId, ConversationState.QUEUED, requestId);
    }

    /**
     * Give the temporary conversation the server's conversation id, state, ttr type and request id.
     *
     * @param data current conversation.
     * @return Deferred that resolves to the updated Conversation, or null if there is no temporary conversation.
     */
    public AsyncTask replacePendingConversation(final ConversationData data)
    {
        //reuse the pending conversation with a temp id
        Conversation conversation;

        // When connected, a conversation cached under OFFLINE_CONVERSATION takes precedence over
        // the temp one; when offline, only TEMP_CONVERSATION is looked up.
        if (messagingController.getServiceHelper().isConnected()) {
            conversation = findConversationById("OFFLINE_CONVERSATION");
            if (conversation == null)
                conversation = findConversationById("TEMP_CONVERSATION");
        } else {
            conversation = findConversationById("TEMP_CONVERSATION");
        }

        // Null, not a task, when neither placeholder is cached, so callers must check the result
        // before using it.
        if( conversation == null)
            return null;

        // Clears the placeholder keys before setConversationId changes the id; otherwise the id
        // map would keep a TEMP_CONVERSATION entry pointing at the renamed conversation.
        removeTempConversationFromMaps(data.displayName);

        conversation.setState(data.state);
        conversation.setTtrType(data.kind);
        conversation.setRequestId(data.rowId);
        conversation.setConversationId(data.conversationId);

        // Re-adds the conversation under the server id, then saves it as the brand's latest open
        // id, which happens only once it has a server id.
        putConversationInMaps(data.displayName, conversation);
        saveLatestOpenConversationId(conversation);

        Conversation finalConversation = conversation;
        // The task inserts a new row built from the renamed conversation and broadcasts; the row
        // written under TEMP_CONVERSATION stays until removeTempConversation deletes it.
        return new AsyncTask(() -> finishConversationServerId(finalConversation));
    }

    /**
     * update ttr type and set new timestamp to the conversation with targetId as brandId
     */
    public void updateTtrAndTimestamp(final String brandId, TtrType newTtrType, long startTimestamp)
    {
        Conversation conversation = getConversationByTarget(brandId);

        if( conversation != null)
        {
            // The tracker timestamp changes on every call; the DB write below happens only when
            // the TTR type actually changes, e.g. NORMAL to URGENT.
            conversation.getTimeTracker().updateTimestamp(brandId, startTimestamp);

            if(newTtrType != conversation.getTtrType())
            {
                conversation.setTtrType(newTtrType);
                TaskRunner.execute(() -> updateTtrType(newTtrType, conversation));
            }
        }
    }

    /**
     * Fetch and refresh all the ums conversations for this consumer
     *
     * @param brandId the consumer's brand id
     */
    public void fetchUmsConversations(String brandId)
    {
        // Works on a copy of the stored set.
        Set conversationIdSet = new HashSet(loadUmsConversationIds(brandId));

        // With no stored ids nothing is queried or refreshed.
        if (conversationIdSet.size() == 0)
        {
            return;
        }

        // The ids are joined with ", " and split on that same separator in
        // findClosedConversations; each closed row found goes to refreshClosedConversation.
        deferredClosedConversations(brandId, CollectionJoiner.join(conversationIdSet, ", "))
            .onResult((umsClosedConversations) -> refreshClosedConversations((List) umsClosedConversations))
            .execute();
    }

    /**
     * Add ums conversation id to the internal list of ids
     *
     * @param brandId
     * @param conversationId
     */
    public void addUmsConversationId(String brandId, String conversationId)
    {
        // Copies the stored set before adding, so the preference store's own set is not changed in
        // place.
        Set conversationIdSet = new HashSet(loadUmsConversationIds(brandId));
        boolean result = conversationIdSet.add(conversationId);
        Logger.appLog.debug("AmsConversations", "addUMSConversationId - result = "+result+" - conversationId: " + conversationId);

        // Writes back only when the id was new; a duplicate changes nothing.
        if (result)
        {
            saveUmsConversationIds(brandId, conversationIdSet);
        }
    }

    /**
     * Remove ums conversation id from the internal list of ids
     *
     * @param brandId
     * @param conversationId
     */
    public void removeUmsConversationId(String brandId, String conversationId) {

        // An empty or absent set, or an id that isn't in it, leads to no write.
        Set conversationIdSet = new HashSet(loadUmsConversationIds(brandId));
        if (conversationIdSet.size() == 0)
        {
            return;
        }

        boolean result = conversationIdSet.remove(conversationId);
        Logger.appLog.debug("AmsConversations", "removeUMSConversationId - result = "+result+" - conversationId: " + conversationId);
        if (result)
        {
            saveUmsConversationIds(brandId, conversationIdSet);
        }
    }

    /**
     * Create and return a Deferred to find a conversation using the conversationId
     *
     * @param conversationId the id of the conversation to find
     *
     * @return Deferred that resolves to a Conversation
     */
    public AsyncTask findByConversationIdDeferred(String conversationId)
    {
        // Resolves to the first row with this conversation id, or to null.
        return new AsyncTask(()-> queryByConversationId(conversationId));
    }

    public Long getSavedLongId(){
       return (Long) savedLongStore.get();
    }

    public void setSavedLongId(Long longValue){
        savedLongStore.set(longValue);
    }

    /**
     * The task deletes every row whose id is TEMP_CONVERSATION and resolves to null; the maps are
     * not touched.
     */
    public AsyncTask removeTempConversationDeferred()
    {
        return new AsyncTask(() -> removeTempConversation());
    }

    public AsyncTask removeAllConversationsDeferred(String targetId)
    {
        // The maps are cleared at once on the calling thread unless the target's current
        // conversation is OPEN; the task's delete filters on target_id alone and resolves to the
        // deleted row count.
        removeConversationsFromMaps(targetId);
        return new AsyncTask(new AsyncTask.Supplier() {
            String where = "target_id=?";
            String[] whereArgs = {targetId};

            @Override
            public Integer get() {
                return getDatabase().delete(where, whereArgs);
            }
        });
    }

    public AsyncTask removeClosedConversationsDeferred(String targetId)
    {
        // Same map handling as removeAllConversationsDeferred; the delete is limited to rows
        // stored in CLOSE state, passed as its ordinal string.
        removeConversationsFromMaps(targetId);
        return new AsyncTask(new AsyncTask.Supplier() {
            String where = "target_id=? and state=?";
            String[] whereArgs = {targetId, String.valueOf(ConversationState.CLOSE.ordinal())};

            @Override
            public Integer get() {
                return getDatabase().delete(where, whereArgs);
            }
        });
    }

    public AsyncTask createDeferredFromPredicate(String brandId)
    {
        return null;
    }
    //endregion

    //region Public state changes
    public void loadCurrentConversationAsync(String targetId)
    {
        // The current conversation reaches the maps only after this worker task finds an OPEN or
        // PENDING row, so reads right after this call may still see nothing.
        TaskRunner.execute(() -> loadCurrentConversation(targetId));
    }

    public void notifyClosedConversationAsync(String brandId)
    {
        // The lookup, the dialog resolution and the broadcasts all run on a worker thread.
        TaskRunner.execute(() -> notifyClosedConversationFromDb(brandId));
    }

    /**
     * Close the pending or queued conversation of the brand in memory and all the pending ones in DB.
     */
    public void closePendingConversation(String brandId)
    {
        Conversation conversation = getConversationByTarget(brandId);
        if (conversation != null && (conversation.getState() == ConversationState.PENDING || conversation.getState() == ConversationState.QUEUED))
        {
            conversation.setState(ConversationState.CLOSE);
            // The in-memory close uses the device clock, with no server clock difference applied.
            conversation.setEndTimestamp(System.currentTimeMillis());
        }
        // Runs whether or not a matching conversation was in memory.
        TaskRunner.execute(() -> closePendingConversations(brandId));
    }

    /**
     * Broadcasts the fragment-closed action with no extras, then tells the event dispatcher.
     */
    public void onConversationFragmentClosed()
    {
        BroadcastSender.send("BROADCAST_CONVERSATION_FRAGMENT_CLOSED", null);
        messagingController.eventDispatcher.notifyConversationScreenClosed();
    }

    public Conversation createNewCurrentConversation(ConversationData data)
    {
        // Memory and the latest-open-id preference are updated before returning; the DB insert and
        // the update and new-message broadcasts follow on a worker thread.
        Conversation conversation = new Conversation(data);
        putConversationInMaps(data.displayName, conversation);
        saveLatestOpenConversationId(conversation);
        TaskRunner.execute(() -> insertNewConversation(conversation, data));
        return conversation;
    }

    public void setConversationState(String targetId, String conversationId, ConversationState state)
    {
        // Memory is found by targetId and the DB row by conversationId; a missing in-memory
        // conversation does not stop the DB update.
        Conversation conversation = getConversation(targetId);
        if (conversation != null)
        {
            Logger.appLog.debug("AmsConversations", "update conversation state, new state = " + state);
            conversation.setState(state);
        }
        TaskRunner.execute(() -> updateConversationState(conversationId, state));
    }

    /**
     * Copy the changed fields of the server data to the current conversation and save them in DB.
     */
    public void updateConversation(ConversationData data)
    {
        Conversation conversation = getConversationByTarget(data.displayName);
        ContentValues values = new ContentValues();
        String storedConversationId = conversation.getConversationId();

        // A current conversation for data.displayName is required in memory.
        if (conversation.getState() != data.state)
        {
            conversation.setState(data.state);
            values.put("state", data.state != null ? data.state.ordinal() : -1);
        }

        if (conversation.getTtrType() != data.kind)
        {
            conversation.setTtrType(data.kind);
            // URGENT and NORMAL each trigger a dispatcher notification; a null or other kind only
            // updates the stored ordinal, with -1 stored for null.
            if (data.kind != null) switch (data.kind)
            {
                case URGENT:
                    messagingController.eventDispatcher.notifyUrgent();
                    break;
                case NORMAL:
                    messagingController.eventDispatcher.notifyNormal();
                    break;
                default:
                    break;
            }
            values.put("ttr_type", data.kind != null ? data.kind.ordinal() : -1);
        }

        // Example: request id 5 in memory and data.rowId 7, with everything else equal, leaves
        // ContentValues holding only request_id=7.
        if (conversation.getRequestId() != data.rowId)
        {
            conversation.setRequestId(data.rowId);
            values.put("request_id", data.rowId);
        }

        if (!TextUtils.equals(conversation.getConversationId(), data.conversationId))
        {
            conversation.setConversationId(data.conversationId);
            values.put("conversation_id", data.conversationId);
        }

        // data.retries is the unread message count here; a change broadcasts the unread action at
        // once, before the DB write.
        if (conversation.getUnreadCount() != data.retries)
        {
            conversation.setUnreadCount(data.retries);
            values.put("unread_msg_count", data.retries);
            broadcastUnreadMessages(conversation);
        }

        if (conversation.getStartTimestamp() != data.startTime)
        {
            conversation.setStartTimestamp(data.startTime);
            values.put("start_timestamp", data.startTime);
        }

        // The DB write and update broadcast happen only if some field changed. The row is matched
        // by the conversation id stored before this update.
        if (values.size() > 0)
        {
            TaskRunner.execute(() -> updateConversationValues(values, storedConversationId, conversation));
        }
    }

    public boolean isConversationOpenInDb(String conversationId)
    {
        boolean isOpen = false;
        try (Cursor cursor = getDatabase().rawQuery("SELECT state FROM conversations WHERE conversation_id = ?  LIMIT 1", conversationId))
        {
            // True only when the first row's state ordinal maps to OPEN; no row gives false.
            isOpen = cursor.moveToFirst() && cursor.getCount() == 1
                    && ConversationState.fromOrdinal(cursor.getInt(0)) == ConversationState.OPEN;
        }
        catch (Exception ignored)
        {
            // a missing cursor or a failed query counts as not open
        }
        return isOpen;
    }

    public boolean isHistoryExistForConsumer(String brandId)
    {
        // Counts as history any row not in LOCKED, PENDING, OFFLINE or QUEUED state, so dummy,
        // pending, offline and queued rows don't count.
        String query = "SELECT EXISTS(SELECT * FROM conversations WHERE brand_id = ?  AND state != ? AND state != ? AND state != ? AND state != ?)";
        Logger.appLog.debug("AmsConversations", "isHistoryExistForConsumer query: " + query + " param " + brandId);
        try (Cursor cursor = getDatabase().rawQuery(query, brandId, ConversationState.LOCKED.ordinal(), ConversationState.PENDING.ordinal(),
                ConversationState.OFFLINE.ordinal(), ConversationState.QUEUED.ordinal()))
        {
            if (cursor == null)
            {
                Logger.appLog.debug("AmsConversations", "isHistoryExistForConsumer cursor is null");
                return false;
            }
            // EXISTS yields 1 or 0 in its single result row.
            boolean exists = cursor.moveToFirst() && cursor.getInt(0) != 0;
            Logger.appLog.debug("AmsConversations", "isHistoryExistForConsumer result " + exists);
            return exists;
        }
        catch (Throwable e)
        {
            // Any failure, including an error from the query, is logged and reported as no
            // history.
            Logger.appLog.error("AmsConversations", "isHistoryExistForConsumer produces exception", e);
            return false;
        }
    }

    public void clearAllConversations()
    {
        // Clears every time tracker before dropping both maps; the DB is not touched.
        for (Conversation c : conversationsByTargetId.values())
        {
            c.getTimeTracker().clear();
        }
        for (Conversation c : conversationsById.values())
        {
            c.getTimeTracker().clear();
        }
        conversationsByTargetId.clear();
        conversationsById.clear();
    }
    //endregion

    //region Private methods

    //region Database Access
    /**
     * set the number of requests in progress of the conversation in DB
     *
     * @param conversationId            the conversation id
     * @param updateRequestsInProgress  the number of requests in progress.
     */
    private void updateConcurrentRequests(String conversationId, int updateRequestsInProgress)
    {
        Logger.appLog.debug("AmsConversations", "update request for conversation in DB: " + conversationId + ", numUpdateInProgress: " + updateRequestsInProgress);
        //update DB
        final ContentValues requestValues = new ContentValues();
        requestValues.put("concurrent_requests_counter", updateRequestsInProgress);
        getDatabase().update(requestValues, "conversation_id=?",
                new String[]{String.valueOf(conversationId)});

    }

    /**
     * add the given value to the number of requests in progress stored in DB
     */
    private void addToConcurrentRequests(String conversationId, int addedValue)
    {
        // Reads the stored counter and writes it back plus addedValue, e.g. 3 with addedValue -1
        // becomes 2.
        try (Cursor cursor = getDatabase().query(new String[]{"concurrent_requests_counter"}, "conversation_id = ? ", new String[]{conversationId}, null, null, null))
        {
            int requestsInProgress;
            if (cursor != null && cursor.moveToFirst())
            {
                requestsInProgress = cursor.getInt(cursor.getColumnIndex("concurrent_requests_counter"));
            }
            else
            {
                // A missing row counts as 0; the update that follows then matches no row.
                requestsInProgress = 0;
            }
            Logger.appLog.debug("AmsConversations", "update request for conversation in DB: " + conversationId + ", requests in progress: " + requestsInProgress + " added value = " + addedValue);
            ContentValues values = new ContentValues();
            values.put("concurrent_requests_counter", requestsInProgress + addedValue);
            getDatabase().update(values, "conversation_id=?", new String[]{String.valueOf(conversationId)});
        }
    }

    private void updateRequestCounterAsync(String conversationId, int addedValue)
    {
        // The read and the write run in one worker task.
        TaskRunner.execute(() -> addToConcurrentRequests(conversationId, addedValue));
    }

    private void markCsatShown(String conversationId) {
        ContentValues v = new ContentValues();
        // Marks the row SHOWN, matched by conversation id only.
        v.put("csat_status", Csat.Status.SHOWN.getValue());
        getDatabase().update(v, "conversation_id=?",
                new String[]{String.valueOf(conversationId)});
    }

    public void notifyConversationRead(String targetId)
    {
        Conversation conversation = getConversationByTarget(targetId);
        if(conversation != null)
        {
            // Memory only; nothing is written to the DB here.
            conversation.getTimeTracker().markRead(targetId);
        }
    }

    public void flushAllConversations()
    {
        // Only conversations in the target map are flushed; ones held only in the id map through
        // saveConversation are not.
        for(Conversation c: conversationsByTargetId.values())
        {
            c.getTimeTracker().flush();
        }
    }

    public void markCsatShownFor(String brandId, String conversationId) {
        Conversation conversation = getConversationByTarget(brandId);
        // Memory changes only if the brand's current conversation has this id; the DB row is
        // updated either way.
        if(conversation != null && conversationId.equals(conversation.getConversationId()))
        {
            conversation.setCsatStatus(Csat.Status.SHOWN);
        }

        TaskRunner.execute(() -> markCsatShown(conversationId));
    }


    public static Csat.Status getCsatStatus(ConversationData data, boolean shouldShowCSAT) {
        // Three outcomes: shouldShowCSAT false gives NO_NEED_TO_SHOW, true with data.csat gives
        // that status, and true without it stays NOT_SHOWN.
        Csat.Status csatStatus = Csat.Status.NOT_SHOWN;

        if (shouldShowCSAT)
        {
            Csat csat = data.csat;
            if (csat != null)
            {
                csatStatus = csat.getStatus();
            }
        }
        else
        {
            csatStatus = Csat.Status.NO_NEED_TO_SHOW;
        }


        return csatStatus;
    }

    /**
     * Convenience to update the ttr type of a conversation in DB
     *
     * @param conversation current conversation.
     * @param newTtrType new ttr type
     */
    private void updateTtrType(TtrType newTtrType, Conversation conversation)
    {
        final ContentValues requestValues = new ContentValues();
        // Stored as the enum ordinal, with the row matched by the conversation's id at the time
        // the task runs.
        requestValues.put("ttr_type", newTtrType.ordinal());
        getDatabase().update(requestValues, "conversation_id=?",
                new String[]{String.valueOf(conversation.getConversationId())});
    }

    private void refreshClosedConversations(List<Conversation> umsClosedConversations) {
        // Null or empty input does nothing; null entries in the list are skipped.
        if (umsClosedConversations == null || umsClosedConversations.size() == 0)
            return;

        for(Conversation conversation: umsClosedConversations)
        {
            if (conversation != null) refreshClosedConversation(conversation);
        }
    }

    private void saveLatestOpenConversationId(Conversation conversation) {
        // Placeholders without a server id are never saved.
        if (conversation == null || !conversation.hasServerId()) return;
        Logger.appLog.debug("AmsConversations", "updateConversationIdInPreferences: conversationId: " + conversation.getConversationId());
        // Encrypted with EncodingVersion.VERSION_1 so getLatestOpenConversationId can decrypt it
        // with the same version; stored per brand.
        String encryptedId = EncryptionUtil.encrypt(EncodingVersion.VERSION_1, conversation.getConversationId());
        PreferenceManager.getInstance().putString("latest_open_conversation_id", conversation.getBrandId(), encryptedId);
    }

    /**
     * create a temporary conversation in the app.
     *
     * @param brandId current conversation brandId.
     * @param state the state to set
     */
    private void createTempConversation(String brandId, String tempId, ConversationState state, long requestId)
    {
        // tempId goes only to the constructor; the conversation id is then always
        // TEMP_CONVERSATION, so a second temp conversation replaces the first in the id map.
        Conversation conversation = new Conversation(brandId, tempId);
        conversation.setConversationId("TEMP_CONVERSATION");
        conversation.setState(state);
        conversation.setTtrType(TtrType.NORMAL);
        conversation.setRequestId(requestId);

        // In memory before the insert is queued, so replacePendingConversation can find it
        // immediately.
        putConversationInMaps(brandId, conversation);

        TaskRunner.execute(()-> insertPendingConversation(conversation));
    }

    private void insertPendingConversation(Conversation conversation)
    {
        ContentValues pendingValues = new ContentValues();
        pendingValues.put("brand_id", conversation.getBrandId());
        pendingValues.put("target_id", conversation.getTargetId());
        pendingValues.put("conversation_id", conversation.getConversationId());
        pendingValues.put("state", conversation.getState().ordinal());
        pendingValues.put("ttr_type", conversation.getTtrType().ordinal());
        pendingValues.put("request_id", conversation.getRequestId());
        // The unread count starts at -1, and the start time is the moment the insert runs, not the
        // moment of the request.
        pendingValues.put("unread_msg_count", -1);
        pendingValues.put("start_timestamp", System.currentTimeMillis());

        getDatabase().insert(pendingValues);

        Logger.appLog.debug("AmsConversations", "create New Pending Conversation - tempID = " + conversation.getConversationId());

        broadcastConversationUpdate(conversation);
    }

    private void insertNewConversation(Conversation conversation, ConversationData data)
    {
        // Writes every field from toContentValues, then announces both the update and the new
        // conversation.
        getDatabase().insert(toContentValues(conversation));
        Logger.appLog.info("AmsConversations", "Create new current conversation - conversation Id = " + data.conversationId);
        broadcastConversationUpdate(conversation);
        broadcastNewConversationMessage(conversation);
    }


    /**
     * Creates and insert a new dummy conversation into db
     *
     * @param brandId        the consumer's brand id
     * @param conversationId the id of the conversation to store
     * @param startTime      the start time of the conversation
     */
    private void insertDummyConversation(String brandId, String conversationId, long startTime)
    {
        ContentValues values = new ContentValues();

        values.put("brand_id", brandId);
        values.put("target_id", brandId);
        values.put("conversation_id", conversationId);
        // LOCKED with request_id -1 sets this row apart from the consumer's conversations in the
        // history and latest queries.
        values.put("state", ConversationState.LOCKED.ordinal());
        values.put("ttr_type", TtrType.NORMAL.ordinal());
        values.put("request_id", -1);
        values.put("unread_msg_count", -1);
        values.put("start_timestamp", startTime);
        getDatabase().insert(values);

        Logger.appLog.debug("AmsConversations", "created dummy conversation for first message- startTime = " + startTime);
    }

    /**
     * Returns null only when the query gives no cursor; no match gives an empty list.
     */
    private List<Conversation> findConcurrentRequestConversations(String brandId) {
        String query = "select * from conversations where brand_id = ? and concurrent_requests_counter > 0 ";

        Cursor cursor = getDatabase().rawQuery(query, brandId);

        if (cursor != null) {
            try
            {
                List<Conversation> conversations = new ArrayList<Conversation>(cursor.getCount());

                while (cursor.moveToNext()) {
                    conversations.add(new Conversation(cursor));
                }
                return conversations;
            }
            finally
            {
                cursor.close();
            }
        }

        return null;
    }

    private List<Conversation> findClosedConversations(String conversationIds, String brandId) {
        // Splits on the exact ", " separator that fetchUmsConversations joins with; example: "a,
        // b" gives ids [a, b], placeholders "?, ?" and args [brandId, a, b].
        String[] ids = conversationIds.split(", ");
        Object[] args = new Object[ids.length + 1];
        args[0] = brandId;
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.length; i++)
        {
            if (i > 0)
            {
                placeholders.append(", ");
            }
            placeholders.append("?");
            args[i + 1] = ids[i];
        }

        // The CLOSE ordinal is written into the SQL, while the brand and the ids are bound as
        // parameters.
        String query = "SELECT * FROM conversations WHERE brand_id = ?  AND state = " + ConversationState.CLOSE.ordinal()
                + " AND conversation_id IN (" + placeholders + ")";

        Cursor cursor = getDatabase().rawQuery(query, args);

        if (cursor != null) {
            try
            {
                List<Conversation> conversations = new ArrayList<Conversation>(cursor.getCount());

                while (cursor.moveToNext()) {
                    conversations.add(new Conversation(cursor));
                }
                return conversations;
            }
            finally
            {
                cursor.close();
            }
        }

        return null;
    }

    private AsyncTask deferredClosedConversations(String brandId, String conversationIds)
    {
        return new AsyncTask(() -> findClosedConversations(conversationIds, brandId));
    }

    /**
     * Falls back to an empty set when the brand has none stored.
     */
    private Set loadUmsConversationIds(String brandId)
    {
        //get set from preferenceManager
        return PreferenceManager.getInstance().getStringSet("KEY_UMS_CONVERSATION_SET", brandId, new HashSet());
    }

    private void saveUmsConversationIds(String brandId, Set conversationIdSet)
    {
        Logger.appLog.debug("AmsConversations", "setUMSConversationIdSet size: "+ conversationIdSet.size());
        //set set in preferenceManager
        PreferenceManager.getInstance().putStringSet("KEY_UMS_CONVERSATION_SET", brandId, conversationIdSet);
    }

    private void closePendingConversations(String brandId)
    {
        ContentValues values = new ContentValues();
        values.put("state", ConversationState.CLOSE.ordinal());
        // Only rows stored as PENDING for the brand are set to CLOSE; the count of updated rows is
        // logged.
        int updated = getDatabase().update(values, "state =? AND brand_id = ?", new String[]{String.valueOf(ConversationState.PENDING.ordinal()), brandId});
        Logger.appLog.debug("AmsConversations", String.format(Locale.ENGLISH, "Updated %d pending conversation as Closed on DB", updated));
    }

    private void notifyClosedConversationFromDb(String brandId)
    {
        Logger.appLog.debug("AmsConversations", "notifyClosedConversationFromDB");
        // The subquery picks the brand's latest CLOSE end_timestamp; the outer select matches rows
        // by that timestamp value.
        String query = "select * from conversations where end_timestamp = ( SELECT MAX ( end_timestamp ) from  conversations where brand_id = ? and state = ? )";

        Cursor cursor = getDatabase().rawQuery(query, brandId, ConversationState.CLOSE.ordinal());

        if (cursor != null) {
            try {

                // Only the first row is read, and readConversation also closes the cursor.
                Conversation conversation = readConversation(cursor);
                if (conversation != null)
                {
                    Logger.appLog.debug("AmsConversations", "notifyClosedConversationFromDB : " + conversation.getConversationId());

                    Logger.appLog.debug("AmsConversations", "notifyClosedConversationFromDB conversation.isShowedCSAT(): " + conversation.getCsatStatus());

                    // The agent comes from the default dialog, else from the first dialog of this
                    // conversation; with neither, agentId is the empty string.
                    Dialog dialog = messagingController.dialogManager.getDefault();
                    if(dialog == null)
                    {
                        ArrayList dialogs = messagingController.dialogManager.dialogsForConversation(conversation.getConversationId());
                        if(dialogs.size() != 0) {
                            dialog = (Dialog) dialogs.get(0);
                        }
                    }
                    String agentId = dialog != null ? dialog.getAssignedAgentId() : "";

                    // Blocks this worker thread until the open-or-pending lookup finishes.
                    Conversation openConversation = (Conversation) findOpenOrPendingDeferred(brandId).get();
                    String openConversationId = null;
                    if(openConversation != null && openConversation.hasServerId())
                    {
                        openConversationId = openConversation.getConversationId();
                    }

                    // notify only when there is no other open conversation with a server id
                    if( openConversationId == null || openConversationId.equals(conversation.getConversationId()))
                    {
                        // CSAT is offered only if it was never shown and shouldNotifyClosed still
                        // allows it; the closed broadcast goes out either way.
                        if (conversation.getCsatStatus() == Csat.Status.NOT_SHOWN)
                        {
                            Logger.appLog.debug("AmsConversations", "notifyClosedConversationFromDB : " + conversation.getConversationId());
                            boolean shouldShow = shouldNotifyClosed(conversation.getCloseReason(), brandId, conversation.getEndTimestamp(), true);
                            if(shouldShow)
                                broadcastCsatUpdate(conversation, agentId);
                        }
                        broadcastConversationClosed(conversation, agentId);
                    }
                }
            }
            finally
            {
                cursor.close();
            }
        }

    }

    private Conversation queryByConversationId(String conversationId)
    {
        String query = "select * from conversations where conversation_id = ?";

        Cursor cursor = getDatabase().rawQuery(query, conversationId);

        if (cursor != null) {
            // Returns the first matching row or null.
            return readConversation(cursor);
        }
        return null;
    }

    private void updateConversationState(String conversationId, ConversationState state)
    {
        Logger.appLog.debug("AmsConversations", "update new state for conversation in DB: " + conversationId + ", state: " + state );
        //update DB
        final ContentValues requestValues = new ContentValues();
        requestValues.put("state", state.ordinal());
        getDatabase().update(requestValues, "conversation_id=?",
                new String[]{String.valueOf(conversationId)});
    }

    private void updateConversationValues(ContentValues values, ConversationData data, Conversation conversation)
    {
        updateConversationValues(values, data.conversationId, conversation);
    }

    /**
     * Matches the row by the given id and, after writing, broadcasts the conversation's current
     * state.
     */
    private void updateConversationValues(ContentValues values, String conversationId, Conversation conversation)
    {
        getDatabase().update(values, "conversation_id=?", new String[]{String.valueOf(conversationId)});
        broadcastConversationUpdate(conversation);
    }

    /**
     * Inserts rather than updates, giving the server id its own row; the conversation is returned
     * as the task result.
     */
    private Conversation finishConversationServerId(Conversation conversation)
    {
        getDatabase().insert(toContentValues(conversation));
        broadcastConversationUpdate(conversation);
        Logger.appLog.debug("AmsConversations", "Finished updating conversation with server id");
        return conversation;
    }

    private Void removeTempConversation()
    {
        // Deletes by the placeholder id alone, so every row with it goes regardless of brand.
        getDatabase().delete("conversation_id=?", new String[]{"TEMP_CONVERSATION"});
        Logger.appLog.debug("AmsConversations", "Finished removing temp conversation");
        return null;
    }

    /**
     * Memory first by id alone; on a miss, the DB row must match both target and id.
     */
    private Conversation findConversationByIds(String conversationId, String targetId)
    {
        Conversation conversation = conversationsById.get(conversationId);
        if (conversation != null)
        {
            return conversation;
        }
        return readConversation(getDatabase().query(null, "target_id=? and conversation_id=? ", new String[]{targetId, conversationId}, null, null, null));
    }

    private Conversation findOpenOrPendingConversation(final String targetId)
    {

        // Any in-memory conversation for the target decides the answer: OPEN or PENDING returns
        // it, any other state returns null without reading the DB.
        Conversation conversation = conversationsByTargetId.get(targetId);
        if(conversation != null)
        {
            if((conversation.getState() == ConversationState.OPEN) ||
                    (conversation.getState() == ConversationState.PENDING))
            {
                return conversation;
            }

            return null;
        }

        // Reached only with nothing cached: the newest OPEN or PENDING row by _id.
        String query = "target_id=? and state in (?, ?) order by _id desc limit 1";

        String[] selectionArgs = {targetId, String.valueOf(ConversationState.OPEN.ordinal()), String.valueOf(ConversationState.PENDING.ordinal())};

        Cursor cursor = getDatabase().query(null, query, selectionArgs, null, null, null);

        return readConversation(cursor);
    }

    private void loadCurrentConversation(final String targetId)
    {
        // Same query as the DB branch of findOpenOrPendingConversation; no row leaves the maps as
        // they are.
        Cursor cursor = getDatabase().query(null, "target_id=? and state in (?, ?) order by _id desc limit 1", new String[] {targetId, String.valueOf(ConversationState.OPEN.ordinal()), String.valueOf(ConversationState.PENDING.ordinal())}, null, null, null);

        Conversation result = readConversation(cursor);
        if( result != null)
        {
            Logger.appLog.debug("AmsConversations", "Setting current conversation for " + targetId + ". conversation id = " + result.getConversationId());
            // Fills both maps and broadcasts the conversation update.
            setCurrentConversation(targetId, result);
        }
    }

    /**
     * Upsert the closed conversation in DB and notify about its closing.
     *
     * @return the conversation, or null if it was already closed in DB
     */
    private Conversation upsertConversationFromUpdate(ConversationData data, Csat.Status csatStatus, boolean shouldNotifyConversationClosed)
    {
        // The row is looked up by conversation id only, not by target.
        Conversation conversation = readConversation(getDatabase().query(null, "conversation_id=?", new String[]{data.conversationId}, null, null, null));
        if (conversation == null)
        {
            Logger.appLog.info("AmsConversations", "Old conversation " + data.conversationId
                    + " does not exist in DB. creating new one closed conversation, close reason:" + data.origin
                    + ", close ts:" + data.lastActivity);
            // Not in DB: stored directly as CLOSE with the server's close reason and time; a
            // refresh is requested only for UMS-sourced data, and refreshClosedConversation still
            // requires INCA routing.
            conversation = new Conversation(data);
            conversation.setConversationId(data.conversationId);
            conversation.setTtrType(data.kind);
            conversation.setCloseReason(data.origin);
            conversation.setEndTimestamp(data.lastActivity);
            conversation.setState(ConversationState.CLOSE);
            conversation.setCsatStatus(csatStatus);
            getDatabase().insert(toContentValues(conversation));
            if (data.sourceType == FetchConversationManager.ConversationSource.UMS)
            {
                refreshClosedConversation(conversation);
            }
        }
        else
        {
            String agentId = data.getPrimaryConsumerId();
            // Already closed in DB: only the CSAT status may change; the broadcasts are sent
            // again, and null tells the caller nothing new was closed.
            if (conversation.getState() == ConversationState.CLOSE)
            {
                if (conversation.getCsatStatus() != csatStatus)
                {
                    conversation.setCsatStatus(csatStatus);
                    getDatabase().update(toContentValues(conversation), "conversation_id=?", new String[]{String.valueOf(conversation.getConversationId())});
                }
                if (shouldNotifyConversationClosed)
                {
                    broadcastCsatUpdate(conversation, agentId);
                }
                broadcastConversationClosed(conversation, agentId);
                return null;
            }
            Logger.appLog.debug("AmsConversations", "Closing current conversation.. ");
            // Open in DB: closed here, written whole, broadcast, then a refresh is tried.
            conversation.setState(ConversationState.CLOSE);
            conversation.setCloseReason(data.origin);
            conversation.setEndTimestamp(data.lastActivity);
            conversation.setCsatStatus(csatStatus);
            getDatabase().update(toContentValues(conversation), "conversation_id=?", new String[]{String.valueOf(conversation.getConversationId())});
            if (shouldNotifyConversationClosed)
            {
                broadcastCsatUpdate(conversation, agentId);
            }
            broadcastConversationClosed(conversation, agentId);
            refreshClosedConversation(conversation);
        }
        return conversation;
    }
    //endregion

    //region Conversation maps
    private void putConversationInMaps(String targetId, Conversation conversation)
    {
        // The id map key is the id at this moment; a later id change leaves this key behind unless
        // it is removed first.
        conversationsByTargetId.put(targetId, conversation);
        conversationsById.put(conversation.getConversationId(), conversation);
        Logger.appLog.debug("AmsConversations", "Putting conversation in ConversationMap. Conversation Id: " + conversation.getConversationId() + " targetId: " + conversation.getTargetId());
    }

    private void setCurrentConversation(String targetId, Conversation conversation)
    {
        // Returns early only when both the cached conversation and the argument are null.
        if (getConversationByTarget(targetId) == null && conversation == null)
        {
            return;
        }
        putConversationInMaps(targetId, conversation);
        broadcastConversationUpdate(conversation);
    }

    private void removeConversationsFromMaps(String targetId)
    {
        // An OPEN current conversation stays in both maps.
        if (isConversationOpen(targetId))
        {
            Logger.appLog.warn("AmsConversations", "removeAllConversationsFromMaps: current conversation from brand " + targetId + " is active. Did not remove");
            return;
        }
        Conversation conversation = conversationsByTargetId.get(targetId);
        if (conversation != null)
        {
            String conversationId = conversation.getConversationId();
            // Only the current conversation's id entry is removed; entries added through
            // saveConversation for the same target stay.
            conversationsById.remove(conversationId);
            Logger.appLog.debug("AmsConversations", "removeAllConversationsFromMaps: Removing conversation ID" + conversationId);
            conversationsByTargetId.remove(targetId);
            Logger.appLog.debug("AmsConversations", "Removed conversations of targetId: " + targetId);
        }
    }

    private void removeTempConversationFromMaps(String targetId)
    {
        Conversation conversation = conversationsByTargetId.get(targetId);
        // The target entry goes only if it is still the placeholder, so a real conversation
        // already current for the target stays.
        if (conversation != null && conversation.getConversationId().equals("TEMP_CONVERSATION"))
        {
            conversationsByTargetId.remove(targetId);
        }
        // The id-map placeholder entry is removed unconditionally.
        conversationsById.remove("TEMP_CONVERSATION");
        Logger.appLog.debug("AmsConversations", "Removing temp conversation Id: TEMP_CONVERSATION targetId: " + targetId);
    }
    //endregion

    //region CSAT
    private boolean shouldNotifyClosed(ConversationCloseReason closeReason, String brandId, long endTimestamp, boolean shouldShowCSAT)
    {
        // A true input stays true only if the close reason is not timeout or system and the CSAT
        // window hasn't expired; a false input stays false.
        if (shouldShowCSAT)
        {
            if (Dialog.isTimeoutOrSystem(closeReason))
            {
                Logger.appLog.debug("AmsConversations", "Updating closed conversation. Close Reason = System. do not update UI.");
                shouldShowCSAT = false;
            }
            else
            {
                shouldShowCSAT = checkCsatExpiry(brandId, endTimestamp, true);
            }
        }
        return shouldShowCSAT;
    }

    /**
     * @return false if the CSAT expiration time has passed since the conversation ended, else shouldShow
     */
    private boolean checkCsatExpiry(String brandId, long endTimestamp, boolean shouldShow)
    {
        // An expiration of 0 turns the expiry check off.
        int expirationInMinutes = ConfigReader.getInt(ConfigKeys.csatExpirationKey);
        if (expirationInMinutes != 0)
        {
            // Shifts the server end time by the account's clock difference before comparing it
            // with the device clock.
            long clockDiff = messagingController.accountsController.getClockDiff(brandId);
            long currentTimeMillis = System.currentTimeMillis();
            long endTime = clockDiff + endTimestamp;
            // Example: with a 60-minute limit and a clockDiff of 2,000 ms, endTime is endTimestamp
            // plus 2,000; more than 3,600,000 ms past that hides CSAT, while exactly 60 minutes
            // still shows it.
            if (currentTimeMillis - endTime > TimeUnit.MINUTES.toMillis(expirationInMinutes))
            {
                Logger.appLog.debug("AmsConversations", "Closing conversation- time expired for CSAT. endTime = " + endTime + " expirationInMinutes = " + expirationInMinutes);
                shouldShow = false;
            }
        }
        return shouldShow;
    }
    //endregion

    //region Conversation Conversions methods
    private static Conversation readConversation(Cursor cursor)
    {
        Conversation result = null;
        if (cursor != null)
        {
            try
            {
                // Only the first row is read; the cursor is closed in every case, and a null or
                // empty cursor gives null.
                if (cursor.moveToFirst())
                {
                    result = new Conversation(cursor);
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return result;
    }

    private static ContentValues toContentValues(Conversation conversation) {
        // Null enum fields are stored as -1, the same marker the update path uses.
        ContentValues values = new ContentValues();
        values.put("conversation_id", conversation.getConversationId());
        values.put("brand_id", conversation.getBrandId());
        values.put("target_id", conversation.getTargetId());
        values.put("state", (conversation.getState() != null ? conversation.getState().ordinal() : -1));
        values.put("ttr_type", (conversation.getTtrType() != null ? conversation.getTtrType().ordinal() : -1));
        values.put("request_id", conversation.getRequestId());
        values.put("close_reason", (conversation.getCloseReason() != null ? conversation.getCloseReason().ordinal() : -1));
        values.put("start_timestamp", conversation.getStartTimestamp());
        values.put("end_timestamp", conversation.getEndTimestamp());
        // The CSAT status is stored as its value, not as an ordinal.
        values.put("csat_status", conversation.getCsatStatus().getValue());
        values.put("unread_msg_count", conversation.getUnreadCount());
        return values;
    }

    //endregion

   //region Event Notifications

    private static void broadcastCsatUpdate(Conversation conversation, String agentId)
    {
        // Carries the state and the CSAT value so receivers get them with the broadcast.
        Bundle bundle = new Bundle();
        bundle.putString("CONVERSATION_TARGET_ID", conversation.getTargetId());
        bundle.putString("CONVERSATION_ID", conversation.getConversationId());
        bundle.putInt("CONVERSATION_STATE", conversation.getState().ordinal());
        bundle.putString("CONVERSATION_ASSIGNED_AGENT", agentId);
        bundle.putInt("CONVERSATION_SHOWED_CSAT", conversation.getCsatStatus().getValue());

        Logger.appLog.debug("AmsConversations", "Sending Conversation CSAT update with : " + bundle);
        BroadcastSender.send("BROADCAST_UPDATE_CSAT_CONVERSATION", bundle);
    }

    private static void broadcastConversationClosed(Conversation conversation, String agentId)
    {
        Bundle bundle = new Bundle();
        bundle.putString("CONVERSATION_TARGET_ID", conversation.getTargetId());
        bundle.putString("CONVERSATION_ID", conversation.getConversationId());
        bundle.putString("CONVERSATION_ASSIGNED_AGENT", agentId);

        Logger.appLog.debug("AmsConversations", "Sending Conversation autoClosed update with : " + bundle);
        BroadcastSender.send("BROADCAST_UPDATE_CONVERSATION_CLOSED", bundle);
    }

    private static void broadcastConversationUpdate(Conversation conversation)
    {
        Bundle bundle = new Bundle();
        bundle.putString("CONVERSATION_TARGET_ID", conversation.getTargetId());
        bundle.putString("CONVERSATION_ID", conversation.getConversationId());
        bundle.putInt("CONVERSATION_STATE", conversation.getState().ordinal());

        Logger.appLog.debug("AmsConversations", "Sending Conversation update with : " + bundle);
        BroadcastSender.send("BROADCAST_UPDATE_CONVERSATION", bundle);
    }

    private static void broadcastNewConversationMessage(Conversation conversation)
    {
        Bundle bundle = new Bundle();
        bundle.putString("CONVERSATION_TARGET_ID", conversation.getTargetId());
        bundle.putString("CONVERSATION_ID", conversation.getConversationId());

        Logger.appLog.debug("AmsConversations", "Sending Conversation update with : " + bundle);
        BroadcastSender.send("BROADCAST_UPDATE_NEW_CONVERSATION_MSG", bundle);
    }

    private static void broadcastUnreadMessages(Conversation conversation)
    {
        // Only the target id is sent, not the count.
        Bundle bundle = new Bundle();
        bundle.putString("CONVERSATION_TARGET_ID", conversation.getTargetId());

        Logger.appLog.debug("AmsConversations", "Sending Conversation update with : " + bundle);
        BroadcastSender.send("BROADCAST_UPDATE_UNREAD_MSG", bundle);
    }

    //endregion

    //region Dialogs UMS Conversations Listener
    public ConversationObservable getConversationObservable() {
        return conversationObservable;
    }
    //endregion

    //endregion

    //region Implementation of ObjectStore

    @Override
    public Conversation get(String conversationId) {
        // Reads the id map only, with no target-map scan or DB read, unlike findConversationById.
        return conversationsById.get(conversationId);
    }

    public Conversation getConversation(String targetId) {
        return getConversationByTarget(targetId);
    }

    /**
     * Removes, rather than adds, the id-cache entry when it belongs to targetId; otherwise it only
     * logs, and the target map is untouched.
     */
    @Override
    public void put(String targetId, String conversationId)
    {
        Conversation conversation = conversationsById.get(conversationId);

        if(conversation != null && conversation.getTargetId().equals(targetId))
        {
            conversationsById.remove(conversationId);
            Logger.appLog.debug("AmsConversations", "Removed conversation from cache: " + conversationId);
        }
        else
        {
            Logger.appLog.debug("AmsConversations", "Conversation not found in cache: " + conversationId);
        }
    }
    //endregion

    //region Conversation's Refresh methods
    /**
     * Force the refresh of the given conversation
     *
     * @param conversation a possibly closed conversation object
     */
    public void refreshClosedConversation(Conversation conversation)
    {
        // Routing is read through messagingController.consumerConversations; only INCA routing
        // starts a refresh, and UMS leaves the conversation as is.
        if (messagingController.consumerConversations.getRoutingType(conversation.getEndTimestamp()) == FetchConversationManager.ConversationSource.INCA) {
            Logger.appLog.debug("AmsConversations", "refreshClosedConversation id: " + conversation.getConversationId());
            // Marked before the fetch starts so isClosedRefreshPending reports it;
            // removeUpdateRequest clears the mark.
            refreshingConversationIds.add(conversation.getConversationId());
            fetchManager.refreshConversation(conversation);
        }
    }

    public boolean isClosedRefreshPending(String conversationId)
    {
        return refreshingConversationIds.contains(conversationId);
    }

    //endregion

    //region Lookups by dialog and brand
    /**
     * Task yielding the stored conversation that owns the dialog, or null.
     */
    public AsyncTask queryByDialogId(String dialogId)
    {
        // Joins dialogs to conversations on conversation_id and returns the first match.
        return new AsyncTask(() -> readConversation(getDatabase().rawQuery(
                "SELECT conversations.* FROM conversations, dialogs WHERE dialogs.dialog_id = ? AND dialogs.conversation_id = conversations.conversation_id LIMIT 1",
                dialogId)));
    }

    /**
     * The brand's stored conversation that started last, or null.
     */
    public Conversation getLatestConversation(String brandId)
    {
        // The welcome message's placeholder conversation (LOCKED) is not one of the consumer's.
        return readConversation(getDatabase().rawQuery(
                "SELECT * FROM conversations WHERE brand_id = ? AND state != ? ORDER BY start_timestamp DESC LIMIT 1",
                brandId, String.valueOf(ConversationState.LOCKED.ordinal())));
    }

    /**
     * The time left to respond: the conversation's own TTR (the brand's setup TTR when it has
     * none) less the time already passed between startTime and endTime; never below 0.
     */
    public long calculateEffectiveTtr(String brandId, long currentTtr, long startTime, long endTime, long setupTtr)
    {
        // Example: currentTtr 0 and setupTtr 3,600,000 give a ttr of 3,600,000; start 1,000 and
        // end 601,000 give elapsed 600,000, so the effective TTR is 3,000,000. brandId is only
        // logged.
        long ttr = currentTtr > 0 ? currentTtr : setupTtr;
        // An end before or equal to the start counts as no time passed.
        long elapsed = endTime > startTime ? endTime - startTime : 0;
        // Elapsed time beyond the TTR yields 0, never a negative value.
        long effectiveTtr = Math.max(0, ttr - elapsed);
        Logger.appLog.debug("AmsConversations", "calculateEffectiveTtr for brand " + brandId + ": ttr = " + ttr + ", elapsed = " + elapsed + ", effective = " + effectiveTtr);
        return effectiveTtr;
    }
    //endregion

}
