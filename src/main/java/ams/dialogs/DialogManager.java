/*
 * Keeps dialogs in two places: an in-memory cache keyed by dialog id with one active dialog, and
 * the "dialogs" database table reached through the base repository. Most public methods change the
 * cache at once, then either run the database write on TaskRunner or return an AsyncTask that the
 * caller must execute. Each database change of note ends in an intent broadcast so listeners can
 * refresh. A placeholder dialog made before the server answers is promoted to the server's ids by
 * openDialogFromInfo. Server sequence numbers are accepted only in order; numbers that arrive
 * early wait in a set shared by every dialog until the gap before them is filled.
 */
package ams.dialogs;

import app.task.FetchConversationManager;

import utils.BroadcastSender;
import app.util.Clock;
import app.util.ListUtils;

import session.ConversationSession;

import logging.Logger;
import logging.LogCategory;

import store.RecordStore;

import errors.ErrorCode;

import config.ConfigReader;

import core.ConfigKeys;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import messages.MessageRecord;
import requests.SendMessageRequest;

import model.ChannelType;
import model.DialogPayload;

import model.ConversationCloseReason;
import model.Csat;
import model.DialogState;
import model.DialogType;
import model.TtrType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import core.AppContext;
import core.ChatCallback;
import sdk.ChatSettings;
import sdk.ConnectionState;

import database.BaseRepository;
import tasks.AsyncTask;
import tasks.TaskRunner;

import messaging.core.MessagingController;

/**
 * Acts as the RecordStore for Dialog. The cache only holds dialogs that were put, loaded or
 * promoted, so a null from find does not mean the row is missing from the table.
 */
public class DialogManager extends BaseRepository implements RecordStore<Dialog> {

    /**
     * Log tag passed to every logger call in this class.
     */
    private static final String DIALOGS = "AmsDialogs";
    /**
     * Fixed dialog id of the placeholder made by createTempDialog. It is replaced by the server id
     * in openDialogFromInfo and is never returned by shouldShowCsat's lookup.
     */
    private static final String TEMP_DIALOG_ID = "TEMP_DIALOG";
    /**
     * Dialog id that openDialogFromInfo prefers over the placeholder when the service helper is
     * enabled. queryLatestDialog excludes it.
     */
    private static final String OFFLINE_DIALOG_ID = "OFFLINE_DIALOG";
    /**
     * Conversation id given to the placeholder dialog until the server data arrives.
     */
    private static final String TEMP_CONVERSATION_ID = "TEMP_CONVERSATION";
    /**
     * Used as a dialog_id value by hasWelcomeDialog, so a row stored under this id marks that a
     * welcome dialog exists.
     */
    private static final String KEY_WELCOME_DIALOG_ID = "KEY_WELCOME_DIALOG_ID";
    /**
     * Intent actions sent through BroadcastSender. Each one has its own broadcast helper below
     * with a fixed set of extras.
     */
    private static final String BROADCAST_UPDATE_DIALOG = "BROADCAST_UPDATE_DIALOG";
    private static final String BROADCAST_UPDATE_DIALOG_UNREAD_MSG = "BROADCAST_UPDATE_DIALOG_UNREAD_MSG";
    private static final String BROADCAST_UPDATE_DIALOG_CLOSED = "BROADCAST_UPDATE_DIALOG_CLOSED";
    private static final String BROADCAST_UPDATE_NEW_DIALOG_MSG = "BROADCAST_UPDATE_NEW_DIALOG_MSG";
    private static final String BROADCAST_UPDATE_CSAT_DIALOG = "BROADCAST_UPDATE_CSAT_DIALOG";
    /**
     * Shared preferences file and key where the multi-dialog support flag is kept across process
     * restarts.
     */
    private static final String DIALOGS_SHARED_PREF = "LP_COMPATIBILITY";
    private static final String IS_SUPPORTING_DIALOGS = "IS_SUPPORTING_DIALOGS";

    /**
     * Gives access to the connection, conversation and event collaborators used for closing,
     * message processing and TTR notifications.
     */
    protected final MessagingController services;
    /**
     * Cache of dialogs keyed by dialog id. A later put with the same id replaces the earlier
     * object.
     */
    private Map<String, Dialog> dialogsById = new HashMap();

    /**
     * The current dialog. It is set by setActiveDialog and queryActiveDialog, and cleared when it
     * closes, when the placeholder is removed, and by the clear methods.
     */
    private Dialog activeDialog;

    /**
     * Only stored and returned here. Nothing in this class reads it for its own logic.
     */
    private String currentTarget;

    /**
     * Sequence numbers that arrived ahead of order. updateSequence adds to it,
     * drainWaitingSequences and removeOldSequences take from it. The set holds numbers only, not
     * dialog ids.
     */
    private HashSet<Integer> pendingSequences = new HashSet<>();

    /**
     * Accepts currentSequence only if the cached dialog's last sequence plus gap equals it. For
     * example, last 5 and gap 3 accept 8: memory moves to 8 and parked numbers up to 8 are
     * dropped. Any mismatch returns null and nothing is scheduled. A dialog that is not cached
     * skips this check entirely. The returned task is not run here.
     */
    private AsyncTask checkSequence(String dialogId, int currentSequence, int gap, boolean isOpeningPendingDialog) {
        final Dialog dialog = find(dialogId);
        if (dialog != null) {
            long lastSequence = dialog.getLastServerSequence();

            if (lastSequence + gap == currentSequence) {
                dialog.updateLastServerSequence(currentSequence);
                Logger.appLog.debug(DIALOGS, "Got an expected sequence!! last sequence = " + lastSequence + " gap = " + gap + ", new current sequence : " + currentSequence);
                removeOldSequences(currentSequence);
            } else {
                Logger.appLog.debug(DIALOGS, "Failed! Got an unexpected sequence!! last sequence = " + lastSequence + " gap = " + gap + ", new unexpected sequence : " + currentSequence);
                return null;
            }
        }

        // The task repeats the same sum as a condition in SQL, so the row only moves when the
        // stored value also matches.
        return createSequenceTask(dialogId, currentSequence, gap, isOpeningPendingDialog, dialog);
    }

    /**
     * Parked numbers at or below the accepted sequence are already covered, so they are dropped.
     * Matches are gathered first and removed afterwards, because removing from a HashSet while
     * iterating it would throw ConcurrentModificationException.
     */
    private void removeOldSequences(int currentSequence) {
        HashSet toRemove = new HashSet();
        for (Integer sequence : pendingSequences) {
            if (sequence <= currentSequence) {
                Logger.appLog.debug(DIALOGS, "Waited sequence " + sequence + " deleted after query messages!");
                toRemove.add(sequence);
            }
        }

        if (toRemove.isEmpty() == false) {
            pendingSequences.removeAll(toRemove);
        }
    }

    /**
     * Wraps the conditional write so the caller decides when it runs.
     */
    private AsyncTask createSequenceTask(String dialogId, int currentSequence, int gap, boolean isOpeningPendingDialog, Dialog dialog) {
        return new AsyncTask(
                () -> updateSequenceInDb(currentSequence, gap, dialogId, dialog, isOpeningPendingDialog));
    }

    /**
     * Conditional UPDATE: the row changes only when stored last_server_sequence plus gap equals
     * currentSequence. For example, stored 5 with gap 3 builds "last_server_sequence+3 = 8" and
     * matches for 8. Only dialogId is a bound argument; gap and currentSequence are ints joined
     * into the SQL text. Returns whether any row changed.
     */
    private Boolean updateSequenceInDb(int currentSequence, int gap, String dialogId, Dialog dialog, boolean isPendingDialog) {
        ContentValues cv = new ContentValues();
        cv.put("last_server_sequence", currentSequence);
        String where = "dialog_id=? and last_server_sequence" + "+" + gap + " = " + currentSequence ;
        int updatedRows = getDatabase().update(cv, where, new String[]{dialogId});
        Logger.appLog.debug(DIALOGS, "update sequence " + currentSequence + " for " + dialogId + ". gap = " + gap + ". updated rows = " + updatedRows);
        // The broadcast depends only on the dialog being cached and the flag being set, not on
        // whether the row changed. Callers pass shouldDisplayUI as this flag.
        if (dialog != null) {
            if (isPendingDialog) {
                broadcastDialogUpdate(dialog);
            }
        }

        if (updatedRows > 0) {
            return true;
        } else {
            // When nothing matched, the stored value is read back for the log only. The cursor is
            // closed and false is returned.
            Cursor query = getDatabase().rawQuery("select last_server_sequence from dialogs where dialog_id =?", new String[]{dialogId});
            if (query.moveToFirst()) {
                Logger.appLog.debug(DIALOGS, "No rows updated! last sequence stored in db : " + query.getInt(query.getColumnIndex("last_server_sequence")));
            }
            query.close();
            return false;
        }
    }

    public DialogManager(MessagingController services) {
        // The table name given to the base repository is the same one the raw SQL below names.
        super("dialogs");
        this.services = services;
    }

    @Override
    public Dialog find(String dialogId) {
        return dialogsById.get(dialogId);
    }


    @Override
    public Dialog getDefault() {

        if (activeDialog != null ) {
            if (activeDialog.isClosed()) {
               return null;
            }
        }

        return activeDialog;
    }

    public void setCurrentTarget(String targetId) {
        currentTarget = targetId;
    }

    public String getCurrentTarget() {
        return currentTarget;
    }

    /**
     * Scans the whole cache, so dialogs that exist only in the table are not returned. A null
     * conversation id gives an empty list, never null.
     */
    public ArrayList dialogsForConversation(String conversationId) {

        ArrayList result = new ArrayList();

        if (conversationId == null) {
            return result;
        }

        for (Entry<String, Dialog> entry : dialogsById.entrySet()) {
            Dialog dialog = entry.getValue();
            if (conversationId.equals(dialog.getConversationId())) {
                result.add(dialog);
            }
        }

        return result;
    }

    /**
     * A dialog that is not closed becomes active. setActiveDialog skips cobrowse dialogs, so the
     * saveRecord call afterwards is what still caches those and closed dialogs.
     */
    public void putDialog(Dialog dialog) {

        if (!dialog.isClosed()) {
            setActiveDialog(dialog);
        }

        saveRecord(dialog);

        Logger.appLog.debug(DIALOGS, "Putting dialog in dialogs ,ap. Dialog ID: " + dialog.getDialogId() + " targetId: " + dialog.getTargetId());
    }

    @Override
    public void saveRecord(Dialog record) {
        dialogsById.put(record.getDialogId(), record);
    }

    @Override
    public void removeRecord(String targetId, String dialogId) {
        Dialog dialog = dialogsById.get(dialogId);
        if (dialog != null && dialog.getTargetId().equals(targetId)) {
            dialogsById.remove(dialogId);
            Logger.appLog.debug(DIALOGS, "Removed dialog from cache: " + dialogId);
        } else {
            Logger.appLog.debug(DIALOGS, "Dialog not found in cache: " + dialogId);
        }
    }

    /**
     * Null and cobrowse dialogs are ignored, so a cobrowse dialog never becomes active. When a new
     * placeholder replaces an active placeholder (same TEMP_DIALOG id), the old one's messages are
     * inserted at the front of the new history, so messages queued before the replacement are
     * kept.
     */
    public void setActiveDialog(Dialog dialog) {

        if (dialog == null) {
            return;
        }

        if (dialog.getChannelType().equals(ChannelType.ChannelKind.COBROWSE)) {
            return;
        }

        if (activeDialog != null) {

            if (!activeDialog.getDialogId().equals(dialog.getDialogId())) {
                Logger.appLog.log(DIALOGS, LogCategory.DIALOGS, "Setting a new active dialog: " + dialog.getDialogId());
            } else if (activeDialog.getDialogId().equals(TEMP_DIALOG_ID)) {
                dialog.getHistory().insertAll(0, activeDialog.getHistory().getMessages());
            }
        }

        dialogsById.put(dialog.getDialogId(), dialog);
        activeDialog = dialog;
    }

    /**
     * Newest dialog of the target by start time whose last_server_sequence is still -1, excluding
     * the offline placeholder. The caller must close the cursor.
     */
    private Cursor queryLatestDialog(String targetId) {
        return getDatabase().rawQuery("SELECT * FROM dialogs WHERE target_id = ? AND last_server_sequence = -1 AND dialog_id != ? ORDER BY start_timestamp DESC limit 1", targetId, OFFLINE_DIALOG_ID);
    }

    /**
     * Disposes each cached dialog's target; the cache itself is left as is.
     */
    public void disposeDialogs() {
        for (Dialog dialog : dialogsById.values()) {
            dialog.getTarget().dispose();
        }
    }

    /**
     * Collects the ids of the cached dialogs that are closed, or open with a
     * last server sequence above zero.
     *
     * @return A set of dialog ids
     */
    public Set getTrackedDialogIds() {
        // Iterates over a copy of the values. Dialogs that are neither closed nor open are never
        // included, and open ones with a sequence of 0 or -1 are skipped too.
        List dialogs = new ArrayList (dialogsById.values());

        Set trackedDialogs = new HashSet();
        for (Iterator it = dialogs.iterator(); it.hasNext(); ) {
            Dialog dialog = (Dialog)it.next();
            if (dialog.isClosed()) {
                trackedDialogs.add(dialog.getDialogId());
            } else if (dialog.isOpen()) {
                if (dialog.getLastServerSequence() > 0) {
                    trackedDialogs.add(dialog.getDialogId());
                }
            }
        }

        return trackedDialogs;
    }

    /**
     * Does the in-memory part of closing right away and defers the database part to the returned
     * task. The given dialog is marked closed. The UI flag and CSAT status are computed once and
     * reused by the task, and an active dialog with the same id stops being active.
     */
    public AsyncTask closeUpdatedDialog(ConversationData data, Dialog dialog, boolean canShowCsat) {
        Logger.appLog.log(DIALOGS, LogCategory.DIALOGS, "updateClosedDialog: Closing dialog: " + dialog.getDialogId());

        dialog.setState(DialogState.CLOSE);
        String brandId = dialog.getTargetId();
        boolean shouldNotifyUi = shouldNotifyUi(dialog.getCloseReason(), brandId, dialog.getEndTimestamp(), canShowCsat);
        // The CSAT status comes from the conversation data together with the UI decision, so a
        // suppressed notification can change the stored status.
        Csat.Status csatStatus = ConversationRepository.getCsatStatus(data, shouldNotifyUi);

        // The cached object can be a different instance from the argument, for example one built
        // by toDialogs, so the close fields are copied onto it. Its target is stopped only on its
        // first close, but its CSAT status is always refreshed.
        Dialog memoryDialog = dialogsById.get(dialog.getDialogId());
        if (memoryDialog != null) {
            if (memoryDialog.getState() != DialogState.CLOSE) {
                Logger.appLog.log(DIALOGS, LogCategory.DIALOGS, "Closing dialog " + memoryDialog.getDialogId() + ", close reason:" + dialog.getCloseReason() + ", close ts:" + dialog.getEndTimestamp());
                memoryDialog.getTarget().stop();
                memoryDialog.setCloseReason(dialog.getCloseReason());
                memoryDialog.setEndTimestamp(dialog.getEndTimestamp());
                memoryDialog.setAssignedAgentId(dialog.getAssignedAgentId());
                memoryDialog.setState(DialogState.CLOSE);
            }

            memoryDialog.setCsatStatus(csatStatus);
        }

        //Any closed dialog will be removed from active role
        if (activeDialog != null && activeDialog.getDialogId().equals(dialog.getDialogId())) {
            Logger.appLog.log(DIALOGS, LogCategory.DIALOGS, "updateClosedDialog: Cleaning active dialog: " + activeDialog.getDialogId());
            activeDialog = null;
        }

        return new AsyncTask(() -> closeDialogInternal(dialog, csatStatus, shouldNotifyUi));
    }

    /**
     * Starts from canShowCsat. Timeout or system close reasons turn it off, and otherwise an
     * expired CSAT window can turn it off. A false input stays false.
     */
    private boolean shouldNotifyUi(ConversationCloseReason closeReason, String brandId, long endTimestamp, boolean canShowCsat) {

        if (canShowCsat) {
            if (Dialog.isTimeoutOrSystem(closeReason)) {
                Logger.appLog.debug(DIALOGS, "Updating closed dialog. Close Reason = System. do not update UI.");
                canShowCsat = false;
            } else {
                canShowCsat = checkCsatExpired(brandId, endTimestamp, canShowCsat);
            }
        }
        return canShowCsat;
    }

    /**
     * Full row for insert or update. Enums are stored by ordinal, with -1 for null, so reordering
     * those enums changes how stored rows read. The CSAT status must not be null.
     * concurrent_requests_counter is not part of the row.
     */
    private static ContentValues toContentValues(Dialog dialog) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("conversation_id", dialog.getConversationId());
        contentValues.put("dialog_id", dialog.getDialogId());
        contentValues.put("dialog_type", dialog.getDialogType().toString());
        contentValues.put("channel_type", dialog.getChannelType().toString());
        contentValues.put("brand_id", dialog.getBrandId());
        contentValues.put("target_id", dialog.getTargetId());
        contentValues.put("state", dialog.getState() != null ? dialog.getState().ordinal() : -1);
        contentValues.put("ttr_type", dialog.getTtrType() != null ? dialog.getTtrType().ordinal() : -1);
        contentValues.put("assigned_agent_id", dialog.getAssignedAgentId());
        contentValues.put("request_id", dialog.getRequestId());
        contentValues.put("close_reason", dialog.getCloseReason() != null ? dialog.getCloseReason().ordinal() : -1);
        contentValues.put("start_timestamp", dialog.getStartTimestamp());
        contentValues.put("end_timestamp", dialog.getEndTimestamp());
        contentValues.put("last_server_sequence", dialog.getLastServerSequence());
        contentValues.put("csat_status", dialog.getCsatStatus().getValue());
        contentValues.put("unread_msg_count", dialog.getUnreadCount());
        return contentValues;
    }

    /**
     * Uses element 0 of toDialogs, which is the newest by start time. When the data has no dialog
     * payloads, it is the single dialog built from the data itself.
     */
    public AsyncTask closeDialog(ConversationData data, boolean canShowCsat) {

        Dialog newDialog = toDialogs(data).get(0);

        return closeUpdatedDialog(data, newDialog, canShowCsat);
    }

    /**
     * Has three outcomes. With no row, it inserts the closed dialog, sends no broadcast and
     * returns it. With a row already closed, it only refreshes the CSAT column when it differs,
     * broadcasts, and returns null. With an open row, it closes that row, may close the service
     * helper for a post-survey dialog, broadcasts, and returns the new dialog.
     */
    private Dialog closeDialogInternal(Dialog newDialog, Csat.Status csatStatus, boolean shouldNotifyUi) {
        // firstDialog gives null for no rows and also for more than one, so duplicate rows take
        // the insert path.
        Dialog dbDialog = firstDialog(getDatabase().query(null, "dialog_id=?", new String[]{newDialog.getDialogId()}, null, null, null));
        if (dbDialog == null) {
            Logger.appLog.info(DIALOGS, "Old dialog " + newDialog.getDialogId() + " does not exist in DB. creating new one closed conversation, close reason:" + newDialog.getCloseReason() + ", close ts:" + newDialog.getEndTimestamp());
            getDatabase().insert(toContentValues(newDialog));
        } else if (dbDialog.getState() == DialogState.CLOSE) {
            if (newDialog.getCsatStatus() != csatStatus) {
                newDialog.setCsatStatus(csatStatus);
                getDatabase().update(toContentValues(newDialog), "dialog_id=?", new String[]{String.valueOf(newDialog.getDialogId())});
            }

            if (shouldNotifyUi) {
                broadcastCsatUpdate(newDialog);
            }

            broadcastAutoClosed(newDialog, newDialog.getAssignedAgentId());

            return null;
        } else {
            Logger.appLog.debug(DIALOGS, "Closing current dialog.. ");
            dbDialog.setState(DialogState.CLOSE);
            dbDialog.setCloseReason(newDialog.getCloseReason());
            dbDialog.setEndTimestamp(newDialog.getEndTimestamp());
            dbDialog.setAssignedAgentId(newDialog.getAssignedAgentId());
            dbDialog.setCsatStatus(csatStatus);

            getDatabase().update(toContentValues(dbDialog), "dialog_id=?", new String[]{String.valueOf(newDialog.getDialogId())});

            if (shouldNotifyUi) {
                broadcastCsatUpdate(dbDialog);
            }

            ConversationRecord connectionSettings = services.connectionManager.findRecord(newDialog.getBrandId());
            ConversationSession serviceHelper = services.getServiceHelper();
            if (connectionSettings != null) {
                // The helper is closed only when the brand's record has post-survey enabled and
                // the dialog being closed is itself a post-survey dialog.
                if (connectionSettings.hasPostSurveyEnabled() && dbDialog.getDialogType() == DialogType.POST_SURVEY) {
                    if (serviceHelper != null && serviceHelper.isOpen()) {
                        serviceHelper.close();
                    }
                }
            }

            broadcastAutoClosed(newDialog, newDialog.getAssignedAgentId());
        }

        return newDialog;
    }


    public AsyncTask queryWelcomeDialogTask() {
        return new AsyncTask(() -> hasWelcomeDialog());
    }

    /**
     * The cursor is closed in finally, including on the early true return.
     */
    private Boolean hasWelcomeDialog() {
        Cursor query = getDatabase().rawQuery("select * from dialogs where dialog_id = ?", KEY_WELCOME_DIALOG_ID);
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    return true;
                }
            } finally {
                query.close();
            }
        }

        return false;
    }

    /**
     * A cache hit calls back on the caller's thread. Otherwise the lookup runs as a task and
     * answers with onSuccess or an onError carrying "Dialog not found". A dialog loaded from the
     * table is not cached here.
     */
    public void fetchDialog(String dialogId, ChatCallback<Dialog, Exception> success) {
        Dialog dialog = dialogsById.get(dialogId);
        if (dialog != null) {
            success.onSuccess(dialog);
            return;
        }

        queryDialogByIdTask(dialogId).onResult(dialogResult -> notifyResult(success, (Dialog) dialogResult)).execute();
    }

    private static void notifyResult(ChatCallback<Dialog, Exception> success, Dialog dialogResult) {
        if (dialogResult != null) {
            success.onSuccess(dialogResult);
        } else {
            success.onError(new Exception("Dialog not found"));
        }
    }

    /**
     * Loads the target's newest dialog that has no server sequence and caches it, then blocks on
     * the conversation lookup and that conversation's dialogs before asking
     * FetchConversationManager to fetch them. Any Exception on the way, including from those
     * blocking get calls, makes it return null, even if the dialog was already cached.
     */
    private Dialog loadDialogFromDb(String dialogId) {
        Dialog latestDialog = null;
        try {
            // queryLatestDialog matches this argument against the target_id column.
            Cursor query = queryLatestDialog(dialogId);
            if (query != null) {
                try {
                    if (query.moveToFirst()) {
                        latestDialog = firstDialog(query);
                        saveRecord(latestDialog);
                        FetchConversationManager fetchConversationManager = new FetchConversationManager(services);
                        Conversation conversationSync = (Conversation) services.consumerConversations.findByConversationIdDeferred(latestDialog.getConversationId()).get();
                        ArrayList dialogsSync = (ArrayList) services.dialogManager.queryDialogsByConversationTask(conversationSync.getConversationId()).get();
                        fetchConversationManager.fetchDialogIfConnected(conversationSync, dialogsSync);
                    }
                } catch (Throwable th) {
                    // Closes the cursor on failure, keeps any close error as a suppressed
                    // exception, and rethrows. On success the cursor is closed below instead.
                    try {
                        query.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            }

            if (query != null) {
                query.close();
            }
        } catch (Exception e) {

            return null;
        }

        return latestDialog;
    }

    /**
     * Returns the cached active dialog when it has the same brand, is OPEN or PENDING, and is on
     * the messaging channel. Otherwise it reads the newest such row, compared against target_id,
     * and makes it active without putting it in the cache. No matching row gives null, and
     * activeDialog is left unchanged.
     */
    private Dialog queryActiveDialog(String brandId) {
        // Same brand asking for the old open dialog
        if (activeDialog != null && activeDialog.getBrandId().equals(brandId)) {
            if ((activeDialog.getState() == DialogState.OPEN || activeDialog.getState() == DialogState.PENDING)
                    && activeDialog.getChannelType() == ChannelType.ChannelKind.MESSAGING) {
                return activeDialog;
            }
            Logger.appLog.error(DIALOGS, ErrorCode.ERR_00000089, "queryActiveDialog: Impossible case! The active dialog is not open");
        }

        // State is stored by ordinal, so the bound arguments are ordinal strings. The ORDER BY is
        // carried inside the selection text.
        String[] selectionArgs = {brandId, String.valueOf(DialogState.OPEN.ordinal()), String.valueOf(DialogState.PENDING.ordinal()), ChannelType.ChannelKind.MESSAGING.toString()};
        String selection = "target_id=? and state in (?, ?) and channel_type =? order by _id desc";
        Cursor c = getDatabase().query(null, selection, selectionArgs, null, null, null);
        ArrayList openDialogs = readDialogs(c);
        if (openDialogs.size() == 0) {
            Logger.appLog.debug(DIALOGS, "queryActiveDialog: Active dialog not found in DB");
            return null;
        } else if (openDialogs.size() > 1) {
            Logger.appLog.warn(DIALOGS, "queryActiveDialog: More than 1 open dialogs found in DB");
        }

        activeDialog = (Dialog) openDialogs.get(0);
        return activeDialog;
    }

    public AsyncTask queryActiveDialogTask(String targetId) {
        return new AsyncTask(() -> queryActiveDialog(targetId));
    }

    /**
     * Runs setCurrentDialogFor on TaskRunner and returns at once, without any result.
     */
    public void queryActiveDialogTaskFor(String targetId) {
        TaskRunner.execute(() -> setCurrentDialogFor(targetId));
    }

    /**
     * Null when no row matches, or when more than one row does. firstDialog closes the cursor.
     */
    private Dialog queryDialogById(String dialogId) {
        Cursor query = getDatabase().rawQuery("select * from dialogs where dialog_id = ?", dialogId);
        return query != null ? firstDialog(query) : null;
    }

    public AsyncTask queryDialogByIdTask(String dialogId) {
        return new AsyncTask(() -> queryDialogById(dialogId));
    }

    /**
     * Always returns a list, empty when nothing matches.
     */
    private ArrayList queryDialogsByConversation(String conversationId) {
        Cursor query = getDatabase().rawQuery("select * from dialogs where conversation_id = ?", conversationId);
        ArrayList dialogs = query != null ? readDialogs(query) : null;
        return dialogs == null ? new ArrayList() : dialogs;
    }

    public AsyncTask<ArrayList<Dialog>> queryDialogsByConversationTask(String conversationId) {
        return new AsyncTask<>(() -> queryDialogsByConversation(conversationId));
    }

    /**
     * OPEN or PENDING dialogs of the conversation on any channel, newest row first.
     */
    private ArrayList queryOpenDialogs(String conversationId) {
        String selection = "conversation_id=? and state in (?, ?) order by _id desc";
        String[] selectionArgs = {conversationId, String.valueOf(DialogState.OPEN.ordinal()), String.valueOf(DialogState.PENDING.ordinal())};
        Cursor c = getDatabase().query(null, selection, selectionArgs, null, null, null);
        return readDialogs(c);
    }

    public AsyncTask queryOpenDialogsTask(String conversationId) {
        return new AsyncTask(() -> queryOpenDialogs(conversationId));
    }

    public AsyncTask removeDialogTask(String brandId, String dialogId) {
        return new AsyncTask(() -> removeDialog(brandId, dialogId));
    }

    /**
     * The row is deleted only if both brand and dialog id match, but the cache entry is removed by
     * dialog id alone. activeDialog is left as is. Void is returned to satisfy the task supplier.
     */
    private Void removeDialog(String brandId, String dialogId) {
        String selection = "brand_id = ? AND dialog_id = ?";
        String[] selectionArgs = {brandId, dialogId};
        getDatabase().delete(selection, selectionArgs);
        Dialog removed = dialogsById.remove(dialogId);
        Logger.appLog.debug(DIALOGS, "Finished removing dialog. Dialog: " + removed);
        return null;
    }

    /**
     * Negated compare gives descending order. For starts 100 and 200, Long.compare gives -1,
     * negated to 1, so the dialog starting at 200 sorts first.
     */
    private static int compareByStartTime(Dialog dialog1, Dialog dialog2) {
        return -Long.compare(dialog1.getStartTimestamp(), dialog2.getStartTimestamp());
    }

    /**
     * Never returns an empty list: with no payloads, one dialog is built from the conversation
     * data. Otherwise there is one dialog per payload, ordered newest start first.
     */
    public static ArrayList<Dialog> toDialogs(final ConversationData data) {
        ArrayList<Dialog> dialogs = new ArrayList();

        if (data.dialogs == null || data.dialogs.length == 0) {
            dialogs.add(new Dialog(data));
        } else {
            for (DialogPayload dialogInfo : data.dialogs) {
                dialogs.add(new Dialog(dialogInfo, data));
            }
        }

        // Sort dialogs by start date in desc
        if (dialogs.size() > 1) {
            Logger.appLog.verbose(DIALOGS, "Before sort: " + dialogs);
            Collections.sort(dialogs, (left, right) -> compareByStartTime(left, right));

            Logger.appLog.verbose(DIALOGS, "After sort: " + dialogs);
        }

        return dialogs;
    }

    /**
     * If two payloads share an id, the later one in sorted order wins, which is the one with the
     * older start.
     */
    public static HashMap<String, Dialog> toDialogMap(final ConversationData data) {
        final List<Dialog> dialogs = toDialogs(data);
        HashMap<String, Dialog> map = new HashMap(dialogs.size());

        for (Dialog dialog : dialogs) {
            map.put(dialog.getDialogId(), dialog);
        }

        return map;
    }

    /**
     * Returns the first open messaging dialog in list order. On toDialogs output that is the
     * newest one. Empty input and no match both log an error and give null; more than one match
     * logs an error but still returns the first.
     */
    public static Dialog getOpenDialog(ArrayList<Dialog> list) {
        if (list.size() == 0) {
            Logger.appLog.error(DIALOGS, ErrorCode.ERR_0000008B, "getOpenDialog: Got an empty dialogs list");
            return null;
        }

        ArrayList<Dialog> dialogs = ListUtils.filter(list, dialog -> isMessagingOpen((Dialog) dialog));
        if (dialogs.size() == 0) {
            Logger.appLog.error(DIALOGS, ErrorCode.ERR_0000008C, "getOpenDialog: Missing open dialog in conversation");
            return null;
        } else if (dialogs.size() > 1) {
            Logger.appLog.error(DIALOGS, ErrorCode.ERR_0000008D, "getOpenDialog: Too many simultaneous open dialogs found in conversation: ");
        }

        return dialogs.get(0);
    }

    private static boolean isMessagingOpen(Dialog dialog) {
        return dialog.isOpen() && dialog.getChannelType() == ChannelType.ChannelKind.MESSAGING;
    }

    /**
     * The dialog's state must not be null, since its ordinal goes into the extras.
     */
    private static void broadcastDialogUpdate(Dialog dialog) {
        Bundle extras = new Bundle();
        extras.putString("KEY_DIALOG_TARGET_ID", dialog.getTargetId());
        extras.putString("DIALOG_ID", dialog.getDialogId());
        extras.putInt("KEY_DIALOG_STATE", dialog.getState().ordinal());
        extras.putString("KEY_DIALOG_ASSIGNED_AGENT", dialog.getAssignedAgentId());
        Logger.appLog.debug(DIALOGS, "Sending dialog update with : " + extras);
        BroadcastSender.send(BROADCAST_UPDATE_DIALOG, extras);
    }

    /**
     * Carries only the target id, so receivers cannot tell which dialog's count changed.
     */
    private static void broadcastUnreadUpdate(Dialog dialog) {
        Bundle extras = new Bundle();
        extras.putString("KEY_DIALOG_TARGET_ID", dialog.getTargetId());
        Logger.appLog.debug(DIALOGS, "Sending dialog update with : " + extras);
        BroadcastSender.send(BROADCAST_UPDATE_DIALOG_UNREAD_MSG, extras);
    }

    private static void broadcastAutoClosed(Dialog dialog, String assignedAgentId){

        Bundle extras = new Bundle();
        extras.putString("KEY_DIALOG_TARGET_ID", dialog.getTargetId());
        extras.putString("DIALOG_ID", dialog.getDialogId());
        extras.putString("KEY_DIALOG_ASSIGNED_AGENT", assignedAgentId);

        Logger.appLog.debug(DIALOGS, "Sending dialog autoClosed update with : " + extras);

        BroadcastSender.send(BROADCAST_UPDATE_DIALOG_CLOSED, extras);
    }

    private static void broadcastNewDialog(Dialog dialog) {
        Bundle extras = new Bundle();
        extras.putString("KEY_DIALOG_TARGET_ID", dialog.getTargetId());
        extras.putString("DIALOG_ID", dialog.getDialogId());
        Logger.appLog.debug(DIALOGS, "Sending dialog update with : " + extras);
        BroadcastSender.send(BROADCAST_UPDATE_NEW_DIALOG_MSG, extras);
    }

    /**
     * Like the dialog update, but it also carries the CSAT status value, so that status must not
     * be null.
     */
    private static void broadcastCsatUpdate(Dialog dialog) {
        Bundle extras = new Bundle();
        extras.putString("KEY_DIALOG_TARGET_ID", dialog.getTargetId());
        extras.putString("DIALOG_ID", dialog.getDialogId());
        extras.putInt("KEY_DIALOG_STATE", dialog.getState().ordinal());
        extras.putString("KEY_DIALOG_ASSIGNED_AGENT", dialog.getAssignedAgentId());
        extras.putInt("KEY_DIALOG_SHOWED_CSAT", dialog.getCsatStatus().getValue());
        Logger.appLog.debug(DIALOGS, "Sending dialog CSAT update with : " + extras);
        BroadcastSender.send(BROADCAST_UPDATE_CSAT_DIALOG, extras);
    }

    /**
     * Dialogs that are not in the cache are skipped, so this never creates dialogs.
     */
    public void applyUpdates(ConversationData conversationInfo) {

        for (Dialog dialog : toDialogs(conversationInfo)) {
            applyDialogUpdate(dialog, conversationInfo);
        }
    }

    /**
     * Compares the incoming dialog with the cached one field by field. Each difference is applied
     * to the cached object and recorded as a column. The unread broadcast and TTR notifications
     * fire immediately. The database write happens only if some column changed, and runs on
     * TaskRunner followed by a dialog broadcast.
     */
    private void applyDialogUpdate(Dialog dialog, ConversationData conversationInfo) {
        Dialog dbDialog = find(dialog.getDialogId());
        if (dbDialog == null) {
            return;
        }

        ContentValues contentValues = new ContentValues();
        DialogState dialogState = dialog.getState();
        if (dbDialog.getState() != dialogState) {
            dbDialog.setState(dialogState);

            contentValues.put("state", dialogState != null ? dialogState.ordinal() : -1);
        }

        if (dbDialog.getTtrType() != dialog.getTtrType()) {
            dbDialog.setTtrType(dialog.getTtrType());

            // Reached only when the TTR type changed; a null new type notifies nothing.
            if (dialog.getTtrType() != null) switch (dialog.getTtrType()) {
                case URGENT:
                    services.eventDispatcher.notifyUrgent();
                    break;

                case NORMAL:
                    services.eventDispatcher.notifyNormal();
                    break;

                default:
                    // Do nothing
                    break;
            }

            contentValues.put("ttr_type", dialog.getTtrType() != null ? dialog.getTtrType().ordinal() : -1);
        }

        // The request id comes from the conversation's rowId, not from the dialog.
        if (dbDialog.getRequestId() != conversationInfo.rowId) {
            dbDialog.setRequestId(conversationInfo.rowId);
            contentValues.put("request_id", conversationInfo.rowId);
        }

        if (TextUtils.equals(dbDialog.getConversationId(), dialog.getConversationId()) == false) {
            dbDialog.setConversationId(dialog.getConversationId());
            contentValues.put("conversation_id", dialog.getConversationId());
        }

        String assignedAgentId = dialog.getAssignedAgentId();
        if (TextUtils.equals(dbDialog.getAssignedAgentId(), assignedAgentId) == false) {
            dbDialog.setAssignedAgentId(assignedAgentId);
            contentValues.put("assigned_agent_id", assignedAgentId);
        }

        if (dbDialog.getUnreadCount() != dialog.getUnreadCount()) {
            dbDialog.setUnreadCount(dialog.getUnreadCount());
            contentValues.put("unread_msg_count", dialog.getUnreadCount());

            broadcastUnreadUpdate(dbDialog);
        }

        if (dbDialog.getStartTimestamp() != dialog.getStartTimestamp()) {
            dbDialog.setStartTimestamp(dialog.getStartTimestamp());
            contentValues.put("start_timestamp", dialog.getStartTimestamp());
        }

        // The size is checked before dialog_id and dialog_type are added, so those two never
        // trigger a write on their own.
        if (contentValues.size() > 0) {
            final String dialogId = dbDialog.getDialogId();
            contentValues.put("dialog_id", dialogId);
            contentValues.put("dialog_type", dbDialog.getDialogType().toString());
            final Dialog finalDbDialog = dbDialog;
            TaskRunner.execute(() -> saveDialogData(contentValues, dialogId, finalDbDialog));
        }
    }

    /**
     * Promotes a local placeholder to the server dialog. With the service helper enabled, the
     * offline dialog is preferred, and the temp dialog's messages are moved into its history.
     * Otherwise the temp dialog is used. With neither cached, it returns null instead of a task,
     * so the caller must check. The returned task inserts a new row rather than updating one.
     */
    public AsyncTask openDialogFromInfo(ConversationData conversationInfo) {
        Dialog dialog;
        if (services.getServiceHelper().isEnabled()) {
            dialog = find(OFFLINE_DIALOG_ID);
            Dialog tempDialog = find(TEMP_DIALOG_ID);
            if (dialog == null) {
                dialog = tempDialog;
            } else if (tempDialog != null) {
                ArrayList<SendMessageRequest> messages = tempDialog.getHistory().getMessages();
                dialog.getHistory().addAll(messages);
                tempDialog.getHistory().clear();
            }
        } else {
            dialog = find(TEMP_DIALOG_ID);
        }

        if (dialog == null) {
            return null;
        }

        // Runs before setDialogId, while the object still has its placeholder id, so
        // removeTempDialog's id check on activeDialog still matches. Removal only takes effect
        // when the cached dialog's target equals displayName.
        removeRecord(conversationInfo.displayName, OFFLINE_DIALOG_ID);
        removeTempDialog(conversationInfo.displayName);

        dialog.setState(DialogState.from(conversationInfo.state));
        dialog.setStartTimestamp(conversationInfo.lastActivity);
        dialog.setDialogId(DialogPayload.extractDialogId(conversationInfo));
        dialog.setConversationId(conversationInfo.conversationId);
        dialog.setTtrType(conversationInfo.kind);
        dialog.setRequestId(conversationInfo.rowId);
        dialog.setAssignedAgentId(conversationInfo.getPrimaryConsumerId());

        // The promoted object is cached under its new server id and becomes active unless the
        // server state is closed.
        putDialog(dialog);
        Dialog finalDialog = dialog;
        return new AsyncTask(() -> saveServerDialog(finalDialog));
    }

    /**
     * Clears activeDialog only when it is the placeholder, then drops the cache entry if its
     * target matches.
     */
    private void removeTempDialog(String targetId) {
        Logger.appLog.debug(DIALOGS, "Removing temp dialog Id: TEMP_DIALOG target Id: " + targetId);
        if (activeDialog != null && activeDialog.getDialogId().equals(TEMP_DIALOG_ID)) {
            Logger.appLog.log(DIALOGS, LogCategory.DIALOGS, "removeDialog: Cleaning active dialog: " + activeDialog.getDialogId());
            activeDialog = null;
        }

        removeRecord(targetId, TEMP_DIALOG_ID);
    }

    /**
     * The in-memory change goes to whatever getDefault returns and is not matched against
     * dialogId. The row updated on TaskRunner is the one with dialogId.
     */
    public void setDialogState(final String dialogId, DialogState newState) {

        Dialog dialog = getDefault();

        if (dialog != null) {
            Logger.appLog.debug(DIALOGS, "update dialog state, new state = " + newState);
            dialog.setState(newState);
        }

        TaskRunner.execute(() -> updateDialogState(dialogId, newState));
    }

    /**
     * newState must not be null, since its ordinal is written.
     */
    private void updateDialogState(String dialogId, DialogState newState) {
        Logger.appLog.debug(DIALOGS, "update new state for dialog in DB: " + dialogId + ", state: " + newState);
        ContentValues values = new ContentValues();
        values.put("state", newState.ordinal());
        getDatabase().update(values, "dialog_id=?", new String[]{String.valueOf(dialogId)});
    }

    /**
     * Advances the cached sequence only by exactly one, then drains parked numbers. For example,
     * with last 5: 8 arrives and is parked, then 6 is accepted, then 7 is accepted and the drain
     * consumes 8. The row is written once, with 8. A value equal to the last is ignored, and a
     * lower one is parked as well.
     */
    public void updateSequence(String dialog, int currentSequence) {

        Dialog dialogSync = find(dialog);
        if (dialogSync == null || dialogSync.getLastServerSequence() == currentSequence) {
            return;
        }

        long lastServerSequence = dialogSync.getLastServerSequence();
        boolean lastSequenceChanged = false;

        if (lastServerSequence + 1 == currentSequence) {
            dialogSync.updateLastServerSequence(currentSequence);
            Logger.appLog.debug(DIALOGS, "Got an expected sequence!! last sequence = " + lastServerSequence + " (1) , new current sequence : " + currentSequence);
            lastSequenceChanged = true;
        } else {
            Logger.appLog.debug(DIALOGS, "Failed! Got an unexpected sequence!! last sequence = " + lastServerSequence + " (1),  new unexpected sequence : " + currentSequence);
            pendingSequences.add(currentSequence);
        }

        // The database write is scheduled only when the last sequence actually moved.
        if (drainWaitingSequences(dialogSync, lastSequenceChanged)) {
            Logger.appLog.debug(DIALOGS, "Running update last server sequence in db command. new last sequence = " + dialogSync.getLastServerSequence());
            updateLastSequence(dialogSync);
        }
    }

    /**
     * Walks upward from last + 1 while the next number is parked, advancing the dialog each step.
     * It returns true if anything moved, counting the caller's own accepted number. For example,
     * last 6 with 7 and 8 parked gives last 8, and both are removed.
     */
    private boolean drainWaitingSequences(Dialog dialog, boolean lastSequenceChanged) {
        int nextSequence = dialog.getLastServerSequence() + 1;
        HashSet toRemove = new HashSet();
        while (pendingSequences.contains(nextSequence)) {
            Logger.appLog.debug(DIALOGS, "Waited sequence " + nextSequence + " this is the new last server sequence!");
            toRemove.add(nextSequence);
            dialog.updateLastServerSequence(nextSequence);
            nextSequence++;
            lastSequenceChanged = true;
        }

        if (toRemove.isEmpty() == false) {
            pendingSequences.removeAll(toRemove);
        }

        return lastSequenceChanged;
    }

    /**
     * Writes the cached value unconditionally on TaskRunner, because the ordering was already
     * enforced in memory.
     */
    private void updateLastSequence(Dialog dbDialog) {
        scheduleSequenceUpdate(dbDialog, dbDialog.getLastServerSequence());
    }

    /**
     * Only cobrowse dialogs are handled; others and null return quietly. The number is written
     * without any gap check.
     */
    public void scheduleCobrowseUpdate(Dialog dialog, int currentSequence) {
        if (dialog == null || dialog.getChannelType() != ChannelType.ChannelKind.COBROWSE) {
            return;
        }

        scheduleSequenceUpdate(dialog, currentSequence);
    }

    private void scheduleSequenceUpdate(Dialog dialog, int currentSequence) {
        TaskRunner.execute(() -> updateSequenceWithoutGap(currentSequence, dialog));
    }

    /**
     * Runs on TaskRunner. The row is overwritten with no condition, then the cached dialog is
     * advanced and a dialog update is broadcast.
     */
    private void updateSequenceWithoutGap(int currentSequence, Dialog dialog) {
        ContentValues cv = new ContentValues();
        cv.put("last_server_sequence", currentSequence);
        int updatedRows = getDatabase().update(cv,"dialog_id=?",new String[]{dialog.getDialogId()});
        Logger.appLog.debug(DIALOGS, "update sequence in db " + currentSequence + " for " + dialog.getDialogId() + " without gap. updated rows = " + updatedRows);

        dialog.updateLastServerSequence(currentSequence);
        broadcastDialogUpdate(dialog);
    }

    /**
     * Marks the cached copy closed in memory only; no row is written. The active slot is emptied
     * even when the cached copy is missing.
     */
    public void clearActiveDialog() {
        if (activeDialog != null) {
            final Dialog curr = dialogsById.get(activeDialog.getDialogId());
            if (curr != null) {
                curr.setState(DialogState.CLOSE);
            }
        }
        activeDialog = null;
    }

    /**
     * The flag is process-wide and kept in shared preferences, so it survives restarts.
     */
    public static void setMultiDialogSupported(boolean isMultiDialogSupport) {
        MultiDialogSupport.setSupported(isMultiDialogSupport);
    }

    public static boolean isMultiDialogSupported() {
        return MultiDialogSupport.isSupported();
    }

    /**
     * Caches the flag in a static Boolean where null means it has not been read yet. loadSupported
     * fills it at most once per process, defaulting to false.
     */
    private abstract static class MultiDialogSupport {
        static boolean isSupported() {

            return loadSupported();
        }

        static void setSupported(Boolean supported) {

            saveSupported(supported);
        }

        private static Boolean multiDialogSupport = null;

        private static boolean loadSupported() {
            if (multiDialogSupport == null) {

                SharedPreferences sharedPref = AppContext.instance
                        .getApplicationContext()
                        .getSharedPreferences(DIALOGS_SHARED_PREF, Context.MODE_PRIVATE);

                multiDialogSupport = sharedPref.getBoolean(IS_SUPPORTING_DIALOGS, false);
                if (multiDialogSupport == true) {
                    Logger.appLog.log(DIALOGS, LogCategory.DIALOGS, "Communicating with a new UMS, multi-dialog is supported!");
                } else {
                    Logger.appLog.log(DIALOGS, LogCategory.DIALOGS, "Communicating with a legacy UMS, multi-dialog is not supported!");
                }
            }

            return multiDialogSupport;
        }

        /**
         * Loads first so the comparison is against the stored value. An equal value writes
         * nothing. Otherwise the in-memory value is replaced and the preference is written with
         * apply, which commits asynchronously.
         */
        private static void saveSupported(Boolean newMultiDialogSupport) {
            if (loadSupported() == newMultiDialogSupport) {
                return;
            }

            if (newMultiDialogSupport) {
                Logger.appLog.log(DIALOGS, LogCategory.DIALOGS, "Communicating with UMS that has multi-dialog support!");
            } else {
                Logger.appLog.log(DIALOGS, LogCategory.DIALOGS, "Communicating with UMS that HAS NO multi-dialog support!");
            }

            multiDialogSupport = newMultiDialogSupport;

            AppContext.instance
                    .getApplicationContext()
                    .getSharedPreferences(DIALOGS_SHARED_PREF, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(IS_SUPPORTING_DIALOGS, newMultiDialogSupport)
                    .apply();
        }
    }

    /**
     * Always false while the connection is open. Otherwise it takes the target's newest dialog
     * with no server sequence and requires exactly one row that is not the placeholder. With a
     * time limit, an old start returns false; an old end alone only clears the result and falls
     * through to the start check.
     */
    public boolean shouldShowCsat(String targetId) {
        final ChatSettings settings = services.getConversationViewParams();

        boolean shouldShowCsat = false;

        if (settings.getConnectionState() == ConnectionState.OPEN) {
            return false;
        }

        Cursor cursor = queryLatestDialog(targetId);

        if (cursor == null) {
            return false;
        }

        if (cursor.getCount() == 1 && cursor.moveToFirst()) {
            Dialog latestDialog = firstDialog(cursor);
            if (latestDialog.getDialogId().equals("TEMP_DIALOG")) {
                return false;
            }

            shouldShowCsat = true;

            if (settings.isTimeLimited()) {
                // Casting before multiplying keeps the math in long. For example, 30 days is
                // 2,592,000,000 ms, which is more than the int maximum of 2,147,483,647.
                long daysInMilliSeconds = (long) settings.getDays() * 1000 * 60 * 60 * 24;

                switch (settings.getDateType()) {
                    // No break here: this case falls through, so the start date is tested for
                    // endConversationDate too.
                    case endConversationDate:
                        if (latestDialog.getEndTimestamp() < System.currentTimeMillis() - daysInMilliSeconds) {
                            shouldShowCsat = false;
                        }
                        // the start date is checked as well

                    case startConversationDate:
                        if (latestDialog.getStartTimestamp() < System.currentTimeMillis() - daysInMilliSeconds) {
                            return false;
                        }
                        break;
                }
            }

        } else {
            // When the count is 1, firstDialog has already closed the cursor through readDialogs;
            // this branch closes it otherwise.
            cursor.close();
        }

        return shouldShowCsat;
    }

    public AsyncTask fetchDialogTask(String dialogId) {
        return new AsyncTask(() -> loadDialogFromDb(dialogId));
    }

    /**
     * Both entry points build the same placeholder; they differ only in its state, PENDING or
     * QUEUED.
     */
    public void createTempDialogTask(String brandId, String targetId, long requestId) {
        createTempDialog(brandId, targetId, DialogState.PENDING, requestId);
    }

    public void createQueuedTempDialog(String brandId, String targetId, long requestId) {
        createTempDialog(brandId, targetId, DialogState.QUEUED, requestId);
    }

    /**
     * Builds the placeholder under the fixed temp ids and makes it active. If the previous active
     * dialog was also a placeholder, its history is carried over. The row insert runs on
     * TaskRunner and reads the dialog's fields at that time.
     */
    private void createTempDialog(String brandId, String targetId, DialogState state, long requestId) {

        Dialog dialog = new Dialog(targetId, brandId);
        dialog.setConversationId(TEMP_CONVERSATION_ID);
        dialog.setDialogId(TEMP_DIALOG_ID);
        dialog.setChannelType(ChannelType.ChannelKind.MESSAGING);
        dialog.setDialogType(DialogType.MAIN);
        dialog.setState(state);
        dialog.setTtrType(TtrType.NORMAL);
        dialog.setRequestId(requestId);

        putDialog(dialog);

        ContentValues contentValues = new ContentValues();
        contentValues.put("dialog_type", dialog.getDialogType().toString());

        TaskRunner.execute(() -> insertPendingDialog(contentValues, dialog));
    }

    /**
     * Closes the active dialog if it is still pending or queued, and marks the
     * brand's pending dialogs as closed in the database.
     */
    public void clearSessionState(String brandId) {
        if (activeDialog != null && (activeDialog.getState() == DialogState.PENDING || activeDialog.getState() == DialogState.QUEUED)) {
            activeDialog.setState(DialogState.CLOSE);
            activeDialog.setEndTimestamp(Clock.nowWithOffset());
        }

        TaskRunner.execute(() -> closePendingDialogs(brandId));
    }

    private void closePendingDialogs(String brandName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("state", DialogState.CLOSE.ordinal());
        int rowUpdated = getDatabase().update(contentValues, "state =? AND brand_id = ?", new String[]{String.valueOf(DialogState.PENDING.ordinal()), brandName});
        Logger.appLog.debug(DIALOGS, String.format(Locale.ENGLISH, "Updated %d pending dialog as Closed on DB", rowUpdated));
    }

    public void clearActiveSessionTimer() {
        FetchConversationManager.clearDialogFetchStatus();
    }

    /**
     * An expiration of 0 minutes disables the check. The end time is the connection start plus
     * endTimestamp. For example, start 1,000,000, end 50,000 and a 10-minute limit (600,000 ms) at
     * now 1,700,000: elapsed 650,000 is over the limit, so the result is false. It can only turn
     * true into false.
     */
    private boolean checkCsatExpired(String brandId, long endTimestamp, boolean csatStatus) {
        int expirationInMinutes = ConfigReader.getInt(ConfigKeys.csatExpirationKey);
        if (expirationInMinutes != 0) {
            long startTimestamp = services.connectionManager.getStartTime(brandId);

            long currentTimestamp = System.currentTimeMillis();
            long endTime = startTimestamp + endTimestamp;
            if (currentTimestamp - endTime > TimeUnit.MINUTES.toMillis(expirationInMinutes)) {
                Logger.appLog.debug(DIALOGS, "Closing dialog - time expired for CSAT. endTime = " + endTime + " expirationInMinutes = " + expirationInMinutes);
                csatStatus = false;
            }
        }
        return csatStatus;
    }

    /********** DIALOG INSERT AND SERVER SIDE MAPPING *****************/
    private void insertPendingDialog(ContentValues contentValues, Dialog dialog) {
        contentValues.put("dialog_id", dialog.getDialogId());

        contentValues.put("conversation_id", dialog.getConversationId());
        contentValues.put("brand_id", dialog.getBrandId());
        contentValues.put("target_id", dialog.getTargetId());
        contentValues.put("state", dialog.getState().ordinal());
        contentValues.put("ttr_type", dialog.getTtrType().ordinal());

        contentValues.put("assigned_agent_id", "");
        contentValues.put("request_id", dialog.getRequestId());
        contentValues.put("last_server_sequence", 0L);
        contentValues.put("unread_msg_count", -1);
        long startTimestamp = System.currentTimeMillis();
        contentValues.put("start_timestamp", startTimestamp);


        getDatabase().insert(contentValues);
        Logger.appLog.debug(DIALOGS, "create New Pending Dialog - temp ID = " + dialog.getDialogId());
        broadcastDialogUpdate(dialog);
    }

    /**
     * Inserts the full row on TaskRunner, then sends both the dialog update and the new-dialog
     * broadcast.
     */
    public void scheduleInsertDialog(Dialog dialog) {
        TaskRunner.execute(() -> insertDialog(dialog));
    }

    private void insertDialog(Dialog dialog) {
        getDatabase().insert(toContentValues(dialog));
        Logger.appLog.info(DIALOGS, "Created new current dialog with ID: " + dialog.getDialogId());
        broadcastDialogUpdate(dialog);
        broadcastNewDialog(dialog);
    }

    /**
     * Inserts a row rather than updating one, and returns the dialog as the task result.
     */
    private Dialog saveServerDialog(Dialog dialog) {

        getDatabase().insert(toContentValues(dialog));

        broadcastDialogUpdate(dialog);
        Logger.appLog.debug(DIALOGS, "Finished updating dialog with server id");
        return dialog;
    }

    /**
     * Updates only the collected columns, then broadcasts from the cached object.
     */
    private void saveDialogData(ContentValues contentValues, String dialogId, Dialog finalDbDialog) {
        getDatabase().update(contentValues, "dialog_id=?", new String[]{String.valueOf(dialogId)});
        broadcastDialogUpdate(finalDbDialog);

        Logger.appLog.log(DIALOGS, LogCategory.DIALOGS, "Updated new dialog's data in DB. Dialog: " + dialogId);
    }

    /**
     * Inserts a LOCKED row for the brand with the given sequence and start time, with the brand
     * also used as target and request id -1. It is not cached and not broadcast.
     */
    public void scheduleInsertDummy(String brandId, String conversationId, String dialogId, long lastServerSequence, long startTimestamp) {
        TaskRunner.execute(() -> insertDummyDialog(brandId, dialogId, conversationId, lastServerSequence, startTimestamp));
    }

    private void insertDummyDialog(String brandId, String dialogId, String conversationId, long lastServerSequence, long startTimestamp) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("conversation_id", conversationId);
        contentValues.put("brand_id", brandId);
        contentValues.put("target_id", brandId);
        contentValues.put("dialog_id", dialogId);
        contentValues.put("state", DialogState.LOCKED.ordinal());
        contentValues.put("ttr_type", TtrType.NORMAL.ordinal());
        contentValues.put("assigned_agent_id", "");
        contentValues.put("request_id", -1);
        contentValues.put("last_server_sequence", lastServerSequence);
        contentValues.put("unread_msg_count", -1);
        contentValues.put("start_timestamp", startTimestamp);
        getDatabase().insert(contentValues);
        Logger.appLog.debug(DIALOGS, "created dummy dialog for first message- startTime = " + startTimestamp);
    }

    /**
     * Null for zero rows and for more than one row.
     */
    private Dialog firstDialog(Cursor cursor) {
        ArrayList<Dialog> dialogs = readDialogs(cursor);
        return dialogs.size() == 1 ? dialogs.get(0) : null;
    }

    /**
     * A null cursor gives an empty list. A read failure is logged and whatever was read so far is
     * returned. The cursor is always closed.
     */
    private static ArrayList readDialogs(Cursor cursor) {

        ArrayList list = new ArrayList();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        list.add(new Dialog(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Logger.appLog.error(DIALOGS, ErrorCode.ERR_0000008A, "Exception while reading Dialogs.", e);
            } finally {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Cancels the cached dialogs' targets, removes all the information from the maps
     * and assigns the NULL value to the active dialog.
     */
    public void clearAll() {

        for (Dialog dialog : dialogsById.values()) {
            dialog.getTarget().cancel();
        }

        // Parked sequences are dropped too, so a later drain cannot apply numbers from before the
        // reset.
        pendingSequences.clear();
        dialogsById.clear();
        activeDialog = null;
    }

    /**
     * Does nothing while the active dialog is active. Otherwise it empties the whole cache for
     * every target; brandId is used only in the log.
     */
    private void clearDialogCache(String brandId) {

        if (activeDialog != null && activeDialog.isActive()) {
            Logger.appLog.warn(DIALOGS, "removeAllDialogsFromMaps: current dialog from brand " + brandId + " is active. Did not remove");
            return;
        }

        dialogsById.clear();
        activeDialog = null;
        Logger.appLog.debug(DIALOGS, "removeAllDialogsFromMaps: Removing all dialogs");
    }

    /**
     * The cache is cleared now, when allowed, while the row delete waits for the task. The delete
     * runs even if the cache was kept. The task returns the number of deleted rows.
     */
    public AsyncTask deleteByTarget(final String target) {
        clearDialogCache(target);

        return new AsyncTask(new AsyncTask.Supplier() {
            String selection = "target_id=?";

            String[] args = {target};

            @Override
            public Integer get() {
                return getDatabase().delete(selection, args);
            }
        });
    }

    /**
     * Same as deleteByTarget, but only rows in the closed state are deleted; the cache is still
     * cleared as a whole.
     */
    public AsyncTask deleteClosedByTarget(final String target) {
        clearDialogCache(target);

        return new AsyncTask(new AsyncTask.Supplier() {
            String selection = "target_id=? and state=?";

            String[] args = {target, String.valueOf(DialogState.CLOSE.ordinal())};

            @Override
            public Integer get() {
                return getDatabase().delete(selection, args);
            }
        });
    }

    /**
     * The cached counter and the stored counter are kept separately. The stored one is updated on
     * TaskRunner even when the dialog is not cached.
     */
    public void addDialogRequest(String dialogId) {
        Dialog dialog = find(dialogId);
        if (dialog != null) {
            int amount = dialog.getConcurrentRequestsCounter() + 1;
            Logger.appLog.debug(DIALOGS, "adding update request in progress for dialog: " + dialogId + ", requests in progress: " + amount);
            dialog.setConcurrentRequestsCounter(amount);
        }

        scheduleRequestUpdate(dialogId, 1);
    }

    /**
     * Neither counter is clamped, so 0 becomes -1.
     */
    public void removeDialogRequest(String dialogId) {
        Dialog dialog = find(dialogId);
        if (dialog != null) {
            int amount = dialog.getConcurrentRequestsCounter() - 1;
            Logger.appLog.debug(DIALOGS, "removing update request for dialog ID: " + dialogId + ", requests in progress: " + amount);
            dialog.setConcurrentRequestsCounter(amount);
        }

        scheduleRequestUpdate(dialogId, -1);
    }

    public void startDialogTarget(String dialogId) {
        Dialog dialog = find(dialogId);
        if (dialog != null) {
            dialog.getTarget().start();
        }
    }

    private void scheduleRequestUpdate(String dialogId, int recentChange) {
        TaskRunner.execute(() -> updateRequest(dialogId, recentChange));
    }

    /**
     * Read-modify-write on TaskRunner. For example, stored 2 with a change of +1 writes 3. A
     * missing row starts from 0, and the update then matches nothing. try-with-resources closes
     * the cursor.
     */
    private void updateRequest(String dialogId, int recentChange) {
        try (Cursor cursor = getDatabase().query(new String[]{"concurrent_requests_counter"}, "dialog_id = ? ", new String[]{dialogId}, null, null, null)) {
            int concurrentRequests = 0;
            if (cursor != null && cursor.moveToFirst()) {
                concurrentRequests = cursor.getInt(cursor.getColumnIndex("concurrent_requests_counter"));
            }

            Logger.appLog.debug(DIALOGS, "update request for dialog in DB: " + dialogId + ", requests in progress: " + concurrentRequests + " added value = " + recentChange);
            ContentValues values = new ContentValues();
            concurrentRequests = concurrentRequests + recentChange;
            values.put("concurrent_requests_counter", concurrentRequests);
            getDatabase().update(values, "dialog_id=?", new String[]{String.valueOf(dialogId)});
        }
    }

    /**
     * Brings the last open or pending dialog of "newTargetId" from the storage
     * and sets it in the cache as the current dialog.
     */
    private void setCurrentDialogFor(String newTargetId) {
        // Retrieve Dialogs on {newTargetId} with state=OPEN or PENDING
        String selection = "target_id=? and state in (?, ?) order by _id desc limit 1";

        String[] selectionArgs = new String[]{newTargetId, String.valueOf(DialogState.OPEN.ordinal()), String.valueOf(DialogState.PENDING.ordinal())};
        Cursor c = getDatabase().query(null, selection, selectionArgs, null, null, null);
        ArrayList<Dialog> dialogs = readDialogs(c);

        for (Dialog dialog : dialogs) {

            Logger.appLog.debug(DIALOGS, "Setting current dialog for " + newTargetId + ". dialog id = " + dialog.getDialogId());
            setCurrentDialog(newTargetId, dialog);
        }
    }

    /**
     * The cache lookup uses the target id as the key. The early return happens only when newDialog
     * is also null, so any non-null dialog is put, becoming active if not closed, and broadcast.
     */
    private void setCurrentDialog(String newTargetId, Dialog newDialog) {

        Dialog curr = find(newTargetId);
        if (curr == null && newDialog == null) {
            return;
        }

        putDialog(newDialog);
        broadcastDialogUpdate(newDialog);
    }

    /********** QueryResult result ******************/
    public void processQueryResults(String dialogId, ArrayList<MessageRecord> messages, boolean isOpeningNewDialog, boolean shouldDisplayUI, ChatCallback<Dialog, Exception> success) {

        final Dialog dbDialog = find(dialogId);

        if (dbDialog == null) {
            Dialog queryDialog = (Dialog) queryDialogByIdTask(dialogId).get();
            if (queryDialog != null) {
                processQueryResult(queryDialog, messages, isOpeningNewDialog, shouldDisplayUI, success);
            }
        } else {
            processQueryResult(dbDialog, messages, isOpeningNewDialog, shouldDisplayUI, success);
        }
    }

    /**
     * An empty list always ends in onError after a sequence check. Otherwise the last message with
     * a sequence above -1 is found by scanning from the end; for [4, 5, -1] that is 5.
     */
    private void processQueryResult(Dialog dbDialog, ArrayList<MessageRecord> messages, boolean isOpeningNewDialog, boolean shouldDisplayUI, ChatCallback<Dialog, Exception> success) {

        if (messages.size() == 0) {
            Logger.appLog.debug(DIALOGS, "No messages in query response.");
            checkSequenceGapAndNotify(dbDialog, isOpeningNewDialog, shouldDisplayUI, success);
            return;
        }

        int lastServerSequence = -1;

        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).sequence > -1) {
                lastServerSequence = messages.get(i).sequence;
                break;
            }
        }

        Logger.appLog.debug(DIALOGS, dbDialog.getDialogId() + " - Last sequence event received in query messages response: " + lastServerSequence);

        AsyncTask fetchTask;
        // No sequence, or one below the stored value: a closed dialog reloads its messages before
        // success, and an open one succeeds at once.
        if (lastServerSequence == -1 || lastServerSequence < dbDialog.getLastServerSequence()) {
            Logger.appLog.debug(DIALOGS, dbDialog.getDialogId() + " - didn't receive any new sequence " + lastServerSequence);

            if (dbDialog.isClosed()) {
                services.conversationManager.loadMessages(messages, dbDialog.getDialogId()).onResult(result -> onMessagesUpdated(messages, dbDialog, success, (Void) result)).execute();
            } else {

                success.onSuccess(dbDialog);
            }
        } else {
            // For example, stored 5 and last 8 give gap 3, which checkSequence accepts since 5 + 3
            // = 8. An equal value gives gap 0 and is accepted too, so its messages are still
            // processed.
            int gap = lastServerSequence - dbDialog.getLastServerSequence();

            fetchTask = checkSequence(dbDialog.getDialogId(), lastServerSequence, gap, shouldDisplayUI);
            if(fetchTask != null) {
                fetchTask.get();
            }

            // Agent id and connection start time are looked up by target and by brand
            // respectively, then handed to message processing.
            String agentId = services.getStoredValue(dbDialog.getTargetId());
            long startTime = services.connectionManager.getStartTime(dbDialog.getBrandId());

            AsyncTask task = services.conversationManager.processMessages(messages, dbDialog, agentId, dbDialog.getBrandId(), dbDialog.getTargetId(), dbDialog.getDialogId(), dbDialog.getConversationId(), startTime, isOpeningNewDialog, shouldDisplayUI);
            task.execute();
            success.onSuccess(dbDialog);
        }

    }

    /**
     * Task callback: logs the count and reports success with the dialog.
     */
    private static void onMessagesUpdated(ArrayList<MessageRecord> messages, Dialog dbDialog, ChatCallback<Dialog, Exception> success, Void v) {
        Logger.appLog.debug(DIALOGS, "Finished updating " + messages.size() + " messages for dialog id " + dbDialog.getDialogId());
        success.onSuccess(dbDialog);
    }

    private void checkSequenceGapAndNotify(Dialog dbDialog, boolean isOpeningNewDialog, boolean shouldDisplayUI, ChatCallback<Dialog, Exception> success) {
        // A stored -1 is checked as 0 with gap 1, and -1 + 1 = 0 matches, so the sequence moves to
        // 0. For a cached dialog with any other stored value s, s + 1 never equals s, and nothing
        // is scheduled. The callback always gets onError.
        int sequence = dbDialog.getLastServerSequence() == -1 ? 0 : dbDialog.getLastServerSequence();
        AsyncTask task = checkSequence(dbDialog.getDialogId(), sequence, 1, shouldDisplayUI);
        if (task != null) {
            task.execute();
        }
        success.onError(new Exception("Empty results - no messages"));
    }
}
