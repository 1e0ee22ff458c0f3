/*
 * Saves a brand's conversations into the controller's managers and tracks when the message and
 * participant requests this starts have all finished. Each fetch session has a bounded queue and a
 * background thread. A started request puts a +1 entry into the queue and its callback later puts
 * a -1 entry. The thread sums these entries per conversation index and, as indices settle, may add
 * resolve messages for closed dialogs. It stops once every index is settled, a poll waits too
 * long, the socket reports not ready or the network is down. It then flags the session finished in
 * a shared map so blocked producers give up, and marks the brand synced and the conversation
 * manager loaded.
 */
package app.task;

import ams.dialogs.Conversation;
import ams.dialogs.ConversationData;
import ams.dialogs.ConversationRecord;
import ams.dialogs.ConversationUtils;
import ams.dialogs.Dialog;
import ams.dialogs.DialogManager;
import ams.dialogs.DialogSubscriber;
import ams.dialogs.Participant;

import app.chat.send.AbstractConversationCommand;
import app.chat.send.QueryMessagesUMSCommand;

import logging.LogCategory;
import logging.Logger;

import core.AppContext;
import utils.BroadcastReceiverBuilder;
import core.ChatCallback;
import core.NetworkUtils;

import app.errors.ErrorUtils;
import app.errors.ErrorWrapper;

import model.AccountInfo;

import errors.ErrorCode;

import messaging.core.ActionType;
import messaging.core.FetchStatus;
import messaging.core.MessagingController;

import model.ChannelType;
import model.DialogPayload;
import model.MessageParams;

import model.ConversationState;
import model.DialogState;

import navigation.NavigationTarget;

import app.requests.QueryMessagesCommand;

import session.SessionManager;
import session.SessionStateListener;

import telemetry.RequestType;
import telemetry.Span;
import telemetry.TelemetryManager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FetchConversationManager {

    /**
     * Conversations whose refresh found no dialogs in memory or in the database, keyed by
     * conversation id. refreshPendingConversation takes an entry out before retrying it. Static,
     * so every instance shares it.
     */
    private static Map<String, Conversation> pendingRefreshes = new HashMap<>();
    /**
     * Fetch state per dialog id, shared by all instances. fetchConversationDialogs skips any
     * dialog marked STARTED, the fetch callbacks replace that mark with SUCCESS or FAILURE, and
     * clearDialogFetchStatus empties the map.
     */
    private static final Map<String, FetchStatus> dialogFetchStatus = new ConcurrentHashMap<>();
    protected final MessagingController controller;
    /**
     * Built in initHelpers. It computes the value handed to updateTtrType for open conversations
     * and sends participant detail requests.
     */
    private ConversationUtils agentLoader;
    /**
     * Built in initHelpers; the history thread uses it to send resolve messages for closed
     * dialogs.
     */
    private DialogSubscriber resolveSender;
    /**
     * Number of conversation indices whose messages are fetched in the latest session.
     * fetchConversationHistory sets it to the capped list size and fetchConversationDialogs sets
     * it to 1. addResolveMessage compares each index against it.
     */
    private int numConversationToUpdate;
    /**
     * Agent ids whose details were already requested in the current session; a false result from
     * Set.add suppresses a repeat request. The history thread clears it when it ends, so the next
     * session requests every agent again.
     */
    private Set<String> loadedAgents = Collections.synchronizedSet(new HashSet<>());
    /**
     * DIALOG_FETCHED broadcast receivers, one per dialog id, registered by the history thread for
     * each dialog it sees in the queue. Access is synchronized on the map itself, and
     * finishHistoryFetch unregisters and clears every entry when a session ends.
     */
    private final HashMap<String, BroadcastReceiverBuilder> onNextMessageReceiver = new HashMap<>();
    /**
     * Session flags keyed by the hashCode of a session's queue: false while its history thread
     * runs, true once the thread's finally block has run. ArrayBlockingQueue does not override
     * hashCode, so the key is the queue's identity hash.
     */
    private final Map<Integer, Boolean> sessionFinished = new ConcurrentHashMap<>();

    private final int numberOfMessagesToFetch = 2; // Maximum number of conversations whose messages are fetched

    /**
     * Keeps the controller whose managers every method reads and writes, then builds the helpers.
     */
    public FetchConversationManager(MessagingController controller) {
        this.controller = controller;
        initHelpers();
    }

    /**
     * Returns true when conversationData is null or its id matches an entry in incaConversations.
     * Returns false when that list is null or holds no match, and logs the no-match case. Example:
     * with INCA ids [a, b], conversation b gives true and conversation c gives false. In
     * fetchConversationHistory a true result is one of the conditions for skipping a closed UMS
     * conversation.
     */
    private boolean controllerConversationAbsentFromInca(ConversationData conversationData, List<ConversationData> incaConversations) {
        if(null == conversationData)
            return true;
        if(null == incaConversations)
            return false;
        for(ConversationData consumerConversation : incaConversations) {
            if(consumerConversation.conversationId.equals(conversationData.conversationId)) {
                return true;
            }
        }
        Logger.appLog.info("FetchConversationManager", "isConversationPresentInHistory: UMS conversation "
                + conversationData.conversationId + " is missing from INCA conversations list. Fetch it from UMS.");
        return false;
    }

    /**
     * Treats a null list like an empty one, so callers can size both history lists without
     * separate null checks.
     */
    private boolean isListEmpty(List list){
        if(null==list || list.size()==0){
            return true;
        }else{
            return false;
        }
    }

    /*Fetch the dialogs only if the brand is still connected*/
    public void fetchDialogIfConnected(Conversation conversation, ArrayList<Dialog> dialogs){
        // Without a connection nothing is fetched and the conversation manager is marked not
        // loaded. Otherwise the dialogs go to fetchConversationDialogs as a conversation that is
        // not new, with resolve messages allowed for closed dialogs.
        if (!controller.connectionManager.isConnected(conversation.getBrandId())) {
            Logger.appLog.info("FetchConversationManager", "Brand is not connected. can't fetch dialog for " + conversation.getConversationId());
            controller.conversationManager.setLoaded(false);
            return;
        }
        fetchConversationDialogs(conversation,dialogs,false, true);
    }

    /**
     * Entry point for a brand's history sync. It saves the UMS (controller) and INCA (consumer)
     * lists, either of which may be null, and starts message and participant requests for the
     * first conversations kept. The session flag must be set and the thread started before
     * anything is queued, because offers into a queue whose session is not marked running throw
     * and are dropped.
     */
    public void fetchConversationHistory(String brandId, List<ConversationData> controllerConversations, List<ConversationData> consumerConversations){
        //Nothing to fetch: update the sync state of the brand and finish
        if(isListEmpty(controllerConversations) && isListEmpty(consumerConversations)){
            // Holds the connection manager's lock across the record lookup and both updates.
            synchronized (controller.connectionManager) {
                ConversationRecord conv = controller.connectionManager.findRecord(brandId);
                if (conv != null) {
                    //Mark conversation as synced if the network is still connected
                    //Set it unread if not
                    boolean connected = NetworkUtils.isConnected();
                    // The failed-first-time flag takes the opposite value: set when offline,
                    // cleared when online.
                    conv.setSynced(connected);
                    controller.consumerConversations.setFailedToFetchFirstTime(brandId, !connected);
                }
            }
            // Marked loaded even when offline, since there are no requests left to wait for.
            controller.conversationManager.setLoaded(true);
            return;
        }

        // Total conversations across both lists, with null lists counted as empty. Example: 3 UMS
        // and 1 INCA conversations give 4.
        int listSize = (isListEmpty(controllerConversations)?0:controllerConversations.size()) + (isListEmpty(consumerConversations)?0:consumerConversations.size());
        //We only fetch the messages of the last 2 conversations.
        listSize = (listSize >= 2)?numberOfMessagesToFetch:listSize;
        // Example: a total of 4 is capped to 2 and a total of 1 stays 1. With a cap of 2, indices
        // 0 and 1 bring messages and each must settle before the thread finishes.
        numConversationToUpdate = listSize;
        if(listSize > 0) {//No thread is created if there is nothing to fetch
            // A capacity of two entries per index fits one +1 and one -1 each; for listSize 2 that
            // is 4. If more entries arrive before the thread drains them, offerWithTimeout waits
            // in 500 ms rounds.
            BlockingQueue<QueryRequest> queryRequest = new ArrayBlockingQueue<>(listSize*2);
            //Mark the session of this queue as running
            sessionFinished.put(queryRequest.hashCode(),false);
            // The thread starts before any conversation is saved, so it is already polling when
            // the first entries arrive. Resolve messages are allowed, and a failed session marks
            // the brand as failed to fetch.
            startHistoryThread(brandId, listSize, queryRequest,true, true);
            int index = 0;
            if (null != controllerConversations) {

                for (ConversationData controllerConv : controllerConversations) {
                    boolean bringMessages;
                    // A closed UMS conversation is skipped without taking an index when the helper
                    // returns true and the routing type for its start time is INCA. Example: UMS
                    // [c1 closed, o2 open] with c1 also in the INCA list saves only o2, at index
                    // 0.
                    if (controllerConv.state == ConversationState.CLOSE && controllerConversationAbsentFromInca(controllerConv, consumerConversations)
                            && controller.consumerConversations.getRoutingType(controllerConv.startTime) == ConversationSource.INCA) {
                        continue;
                    }
                    // Indices go only to saved conversations, UMS first. The first listSize saved
                    // conversations bring messages; later ones are saved without touching the
                    // queue.
                    bringMessages = index < listSize;
                    Logger.appLog.debug("FetchConversationManager", "Saving conversation #" + index +
                            " source: UMS. bringing messages: " + bringMessages);
                    saveConversation(controllerConv, bringMessages, queryRequest, index, ConversationSource.UMS);
                    index++;
                }
            }

            if (null != consumerConversations) {
                for (ConversationData consumerConv : consumerConversations) {
                    // INCA conversations continue the same index. With one saved UMS conversation
                    // and a cap of 2, only the first INCA conversation brings messages.
                    boolean bringMessages = (index < listSize) ? true : false;
                    Logger.appLog.debug("FetchConversationManager", "Saving conversation #" + index +
                            " source: INCA. bringing messages: " + bringMessages);
                    saveConversation(consumerConv, bringMessages, queryRequest, index, ConversationSource.INCA);
                    index++;
                }
            }
            // Indices left without a conversation (closed ones skipped above, counted in listSize)
            // are queued with no pending work, so the session can end.
            for (; index < listSize; index++) {
                // A count 0 entry with no conversation gives the index a settled entry. Its false
                // flag keeps the thread from checking the null conversation for closed dialogs.
                // Example: listSize 2 with one saved conversation queues index 1 here.
                enqueueQueryWithFlag(queryRequest, index, null, 0, false);
            }

            Logger.appLog.debug("FetchConversationManager",
                    "Finished updating conversations in DB. waiting for query messages responses (if there is))");

        }else{

            int index = 0;

            for (ConversationData controllerConv : controllerConversations) {
                saveConversation(controllerConv, false, null, index, ConversationSource.UMS);
                index++;
            }

            for (ConversationData consumerConv : consumerConversations) {
                saveConversation(consumerConv, false, null, index, ConversationSource.INCA);
                index++;
            }

            //Mark the brand as synced once the conversations are updated in the db
            FetchConversationManager me = this;
            controller.conversationManager.getTaskChain().setOnSuccess(() -> {
                me.onDbUpdateFinished(brandId);
            }).execute();
        }

    }

    /**
     * Marks the brand's record synced if one exists; it runs as the success step of the
     * conversation manager's task chain.
     */
    private void onDbUpdateFinished(String brandId){
        Logger.appLog.debug("FetchConversationManager", "Finished updating conversations in DB. waiting for query messages responses (if there is))");
        if(controller.connectionManager.findRecord(brandId)!=null) {
            controller.connectionManager.findRecord(brandId).setSynced(true);
        }
    }

    /**
     * Finishes saving a closed conversation once deferUpdateConversation has produced its result,
     * closing each dialog through the dialog manager. When messages are wanted, each dialog's
     * messages are fetched. If the update result is null, a count 0 entry is queued instead so the
     * index still settles. Participant requests are queued after the dialogs.
     */
    private void queueDialogFetches(ConversationData conversationData,
                                    boolean bringMessages,
                                    ConversationSource source,
                                    BlockingQueue<QueryRequest> queryRequest,
                                    int index, Conversation lastConversation){
        ArrayList<Dialog> dialogs = DialogManager.toDialogs(conversationData);
        for(Dialog dialog :dialogs) {
            controller.dialogManager.closeUpdatedDialog(conversationData, dialog, false).get();
            if (bringMessages) {
                if (lastConversation != null) {
                    Logger.appLog.debug("FetchConversationManager", "Sending request to query unread messages... newer than sequence: " + dialog.getLastServerSequence()
                            + " source = " + source);
                    fetchDialogMessages(conversationData, dialog, queryRequest, index, source);
                } else {
                    enqueueQuery(queryRequest, index, conversationData, 0);
                }
            }
        }
        queueParticipantFetches(conversationData, bringMessages, queryRequest, index);
    }

    /**
     * Stores one conversation according to its state and, when bringMessages is true, queues its
     * requests under the given index. OPEN is handled right away, CLOSE later in the
     * deferUpdateConversation result callback, and any other state is left untouched. queryRequest
     * may be null only when bringMessages is false, since only then is the queue never used.
     */
    private void saveConversation(ConversationData conv, boolean bringMessages,
                                  BlockingQueue<QueryRequest> queryRequest, int index,
                                  ConversationSource source){
        switch (conv.state) {
            case OPEN:
                controller.consumerConversations.createNewCurrentConversation(conv);
                ArrayList<Dialog> dialogs = DialogManager.toDialogs(conv);
                // The open dialog may be null. It is still set as active, and then a count 0 entry
                // replaces the dialog fetch.
                Dialog newCurrent = DialogManager.getOpenDialog(dialogs);
                // Every dialog of the conversation is scheduled for insertion, not only the open
                // one.
                for (Dialog dialog : dialogs) {
                    controller.dialogManager.scheduleInsertDialog(dialog);
                }

                controller.dialogManager.setActiveDialog(newCurrent);

                // The effective value comes from the conversation's name, timeout, version and
                // sequence, and is passed to updateTtrType together with the conversation kind.
                long effectiveTtrMillis = agentLoader.computeEffectiveTtr(
                        conv.name,
                        conv.timeoutMillis,
                        conv.version,
                        conv.sequence);
                agentLoader.updateTtrType(conv.kind, effectiveTtrMillis, conv.name);

                if (newCurrent != null) {
                    Logger.appLog.debug("FetchConversationManager", "We have a new Current Dialog! " + newCurrent.getDialogId() +
                            ". Sending request to query messages and update assigned agent details");

                }
                // Participant requests are queued before the dialog fetch, so their +1 entries
                // reach the queue ahead of the dialog's own +1.
                queueParticipantFetches(conv, bringMessages, queryRequest, index);
                if (bringMessages) {
                    if (newCurrent != null) {
                        fetchDialogMessages(conv,newCurrent,queryRequest,index,source);
                    } else {
                        // A count 0 entry settles the index when there is no open dialog to fetch.
                        enqueueQuery(queryRequest, index, conv, 0);
                    }
                }
                break;
            case CLOSE:
                // The CLOSE work runs in the deferred result callback, so for closed conversations
                // the queue entries can arrive after this method and the calling loops have
                // returned.
                controller.consumerConversations.deferUpdateConversation(conv,false).onResult(
                        (updatedConversation) -> {
                            queueDialogFetches(conv, bringMessages, source, queryRequest, index, updatedConversation);
                        }
                ).execute();

                break;
        }
    }

    /**
     * Requests details for each joined agent with the AGENT role and for each controller with the
     * CONTROLLER role, under the conversation's index.
     */
    private void queueParticipantFetches(ConversationData conv,
                                         boolean bringMessages,
                                         BlockingQueue<QueryRequest> queryRequest,
                                         int index){

        for(String agent : conv.consumer.joinedAgents){
            requestParticipantDetails(conv,agent, MessageParams.ParticipantRole.AGENT,bringMessages,queryRequest,index);
        }

        // Inside this loop only, the loop variable shadows the controller field.
        for(String controller : conv.consumer.controllers){
            requestParticipantDetails(conv,controller, MessageParams.ParticipantRole.CONTROLLER,bringMessages,queryRequest,index);
        }

    }

    /**
     * Asks for a participant's details at most once per session. With bringMessages the request is
     * counted: a +1 is queued before it is sent, and the callback queues a -1 on success or
     * failure, so the index cannot settle until the answer arrives. Without bringMessages the
     * request is sent with no callback and nothing is queued.
     */
    private void requestParticipantDetails(final ConversationData conv,
                                           final String agentId,
                                           MessageParams.ParticipantRole role,
                                           boolean bringMessages,
                                           BlockingQueue<QueryRequest> queryRequest,
                                           int index){
        if (loadedAgents.add(agentId)) {
            ChatCallback messageCallback = null;
            if(bringMessages) {
                Logger.appLog.debug("FetchConversationManager", "Bringing user data for conversation index: " + index + " agent: " + agentId);
                messageCallback = new ChatCallback() {
                    @Override
                    public void onError(Throwable e) {
                        onFailure((Exception) e);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        onSuccess((Participant) result);
                    }

                    public void onSuccess(Participant result) {
                        Logger.appLog.debug("FetchConversationManager", "onSuccess Bringing user data for conversation index: " + index);
                        // The -1 balances the +1 queued below. The resolve flag is true on both
                        // outcomes, so a failed lookup that settles the index still allows a
                        // resolve message.
                        enqueueQueryWithFlag(queryRequest, index, conv, -1,true);
                    }

                    public void onFailure(Exception e) {
                        Logger.appLog.debug("FetchConversationManager", "onError Bringing user data for conversation index: " + index);
                        enqueueQueryWithFlag(queryRequest, index, conv, -1,true);
                    }
                };
                // Queued before the request is sent, so the +1 comes before any -1 the callback
                // can queue.
                enqueueQuery(queryRequest, index, conv, 1);
            }
            // Sent whether or not messages are wanted; a callback is attached only when they are.
            agentLoader.notifyParticipantsWithCallback(conv.displayName,
                    new String[]{agentId},
                    role,
                    null,
                    false,
                    true,
                    messageCallback);
        }

    }

    /**
     * Queues a count change for an index with the resolve flag set. The counts used are +1 when a
     * request starts, -1 when it ends and 0 to give an index a settled entry. If the session has
     * already finished, the InterruptedException is logged and the entry is dropped.
     */
    private void enqueueQuery(BlockingQueue<QueryRequest> queryRequest, int index, ConversationData conv, int count) {
        try {
            Logger.appLog.debug("FetchConversationManager", "#" + index + " Adding " + count + " to queue");
            offerWithTimeout(queryRequest, new QueryRequest(index, count, conv, true));
        } catch (InterruptedException e) {
            Logger.appLog.error("FetchConversationManager", ErrorCode.ERR_00000067,"#" + index + " Problem adding to query messages queue", e);
        }
    }

    /**
     * Like enqueueQuery, but the caller chooses the resolve flag. Failure paths pass false, so a
     * -1 from a failed fetch that settles the index adds no resolve message.
     */
    private void enqueueQueryWithFlag(BlockingQueue<QueryRequest> queryRequest, int index, ConversationData conv, int count, boolean addResolveMessage) {
        try {
            Logger.appLog.debug("FetchConversationManager", "#" + index + " Adding " + count + " to queue");
            offerWithTimeout(queryRequest, new QueryRequest(index, count, conv, addResolveMessage));
        } catch (InterruptedException e) {
            Logger.appLog.error("FetchConversationManager", ErrorCode.ERR_00000068,"#" + index + " Problem adding to query messages queue", e);
        }
    }

    /**
     * Tries to put element in the blocking queue with periodic checks for the session state.
     * Interrupts if session was already finished
     * @param queryRequest blocking queue for query messages
     * @param element element to be put in queue
     *
     * @throws InterruptedException if thread was interrupted or if session was already finished
     */
    private void offerWithTimeout(BlockingQueue<QueryRequest> queryRequest, QueryRequest element) throws InterruptedException {
        // Checked before the first offer, so nothing is added to a queue whose thread has already
        // ended.
        checkSessionNotFinished(queryRequest);
        // Each failed 500 ms offer rechecks the flag. A producer blocked on a full queue is
        // therefore released within about 500 ms after the session ends.
        while (!queryRequest.offer(element, 500, TimeUnit.MILLISECONDS)) {
            checkSessionNotFinished(queryRequest);
        }
    }

    /**
     * A missing flag counts as finished, so a queue never registered in sessionFinished rejects
     * every offer.
     */
    private void checkSessionNotFinished (BlockingQueue<QueryRequest> queryRequest) throws InterruptedException {
        Boolean filled = sessionFinished.get(queryRequest.hashCode());
        if (filled == null || filled) {
            throw new InterruptedException("Query session was already finished");
        }
    }

    /**
     * Fetch dialog messages from server. Handles retryable errors.
     *
     * @param conv         conversation of the dialog
     * @param dialog       dialog whose messages are fetched
     * @param queryRequest queue of the fetch session
     * @param index        index of the conversation in the fetch session
     * @param source       source of the conversation
     */
    private void fetchDialogMessages(final ConversationData conv, final Dialog dialog,
                                     final BlockingQueue<QueryRequest> queryRequest, final int index,
                                     ConversationSource source) {

        TelemetryManager tManager = TelemetryManager.INSTANCE;
        Span span = null;
        final AbstractConversationCommand loadDialogs;
        // The command depends on channel and source. COBROWSE dialogs use CobrowseDialogTask. UMS
        // conversations query from the dialog's last server sequence and also bump the request
        // count and open a telemetry span. Other sources use QueryMessagesCommand.
        if (dialog.getChannelType() == ChannelType.ChannelKind.COBROWSE) {
            loadDialogs = new CobrowseDialogTask(controller, conv.name, conv, dialog, false);
        } else {
            if (source.equals(ConversationSource.UMS)) {
                loadDialogs = new QueryMessagesUMSCommand(controller, conv.name, conv.conversationId,
                        dialog.getDialogId(), dialog.getLastServerSequence(), false);
                controller.consumerConversations.incrementRequestCount(conv.conversationId);
                span = tManager.startSpan(RequestType.UMS_GET_CONV_MESSAGES);
            } else {
                // Temporary conversations and dialogs are not fetched
                if ("TEMP_CONVERSATION".equals(conv.conversationId) || "TEMP_DIALOG".equals(dialog.getDialogId())) {
                    // Returns before anything is queued, so this dialog adds no entry to the
                    // index.
                    return;
                }
                // sourceType is assigned only in this branch; the success callback reads it to
                // decide whether to remove the conversation's update request.
                conv.sourceType = source;
                loadDialogs = new QueryMessagesCommand(controller, conv.name, conv.conversationId,
                        dialog.getDialogId(), false);
            }
        }

        // Copied into a final variable so the anonymous callback can end the span. It stays null
        // for COBROWSE and INCA commands.
        final Span activeSpan = span;

        // Kept so that a retry after reauthentication executes the same command with the same
        // callback.
        final AbstractConversationCommand activeCommand = loadDialogs;
        loadDialogs.setCallback(new InitStepListener() {
            @Override
            public void onSuccess() {

                if (activeSpan != null) {
                    activeSpan.end();
                }

                // Marking the dialog SUCCESS lets a later fetchConversationDialogs call accept it
                // again; the -1 then settles this fetch's +1 with resolve allowed.
                dialogFetchStatus.put(dialog.getDialogId(), FetchStatus.SUCCESS);
                enqueueQueryWithFlag(queryRequest, index, conv, -1, true);
                if(conv.sourceType == ConversationSource.INCA){
                    controller.consumerConversations.removeUpdateRequest(conv.conversationId);
                }
            }

            @Override
            public void onFailure(ActionType type, Throwable ex) {

                if (activeSpan != null) {
                    activeSpan.end();
                }

                // A retryable error waits for the session to recover. Reauthentication runs the
                // command again; a failed reauthentication goes to failDialog. Until one of these
                // happens, this fetch's +1 stays unbalanced and the index does not settle.
                if (ErrorUtils.isRetryable(ex)) {
                    handleRetryableError(activeCommand, ex,
                            (cmd, error) -> failDialog(dialog, queryRequest, index, conv, cmd, error));
                } else {
                    // Other errors settle the fetch at once, with resolve messages disallowed for
                    // this entry.
                    dialogFetchStatus.put(dialog.getDialogId(), FetchStatus.FAILURE);
                    enqueueQueryWithFlag(queryRequest, index, conv, -1, false);
                }
            }

            // Settles the fetch the same way as a non-retryable failure; used once
            // reauthentication has failed.
            private void failDialog(Dialog dialog, BlockingQueue<QueryRequest> queryRequest,
                                    int index, ConversationData conv,
                                    AbstractConversationCommand command, Throwable error) {

                dialogFetchStatus.put(dialog.getDialogId(), FetchStatus.FAILURE);
                enqueueQueryWithFlag(queryRequest, index, conv, -1, false);
            }
        });
        // Queued before execute, so the +1 is in the queue before the callback can add its -1.
        enqueueQuery(queryRequest, index, conv, 1);
        loadDialogs.execute();
    }

    /**
     * Reports the failure to the session manager, then waits for a session state change. The
     * listener removes itself on the first change that is either a reauthentication of the same
     * account or AUTH_FAILED; other changes leave it registered. ex must be an ErrorWrapper, since
     * it is cast without a check.
     */
    private void handleRetryableError(AbstractConversationCommand command, Throwable ex, RetryHandler retryHandler) {

        ErrorWrapper errorWrapper = (ErrorWrapper) ex;

        final SessionManager sessionManager = AppContext.instance.getSessionManager();

        SessionStateListener sessionStateListener = new SessionStateListener() {
            @Override
            public void onStateChanged(SessionManager.SessionState oldState,
                                          SessionManager.SessionState newState,
                                          AccountInfo oldAccount,
                                          AccountInfo newAccount) {

                // True only for a change from AUTH_IN_PROGRESS to AUTHENTICATED where both account
                // ids are non-null and equal.
                boolean isReauthenticated = oldState.equals(SessionManager.SessionState.AUTH_IN_PROGRESS) &
                        newState.equals(SessionManager.SessionState.AUTHENTICATED) &
                        SessionManager.getAccountId(oldAccount) !=
                                null & SessionManager.getAccountId(newAccount) != null & TextUtils.equals(SessionManager.getAccountId(oldAccount), SessionManager.getAccountId(newAccount));

                boolean isReauthenticationFailed = newState.equals(SessionManager.SessionState.AUTH_FAILED);

                if (isReauthenticated) {
                    sessionManager.removeListener(this);
                    // Runs the original command again. Its callback still refers to the same queue
                    // and index, so its result settles the pending +1.
                    command.execute();
                } else if (isReauthenticationFailed) {
                    sessionManager.removeListener(this);
                    // Passes the command and the original error to the retry handler, which for
                    // dialog fetches marks the dialog failed and queues a -1.
                    retryHandler.onRetry(command, ex);
                }

            }
        };


        // The supplied callback dispatches a session-ended event and returns null as its
        // navigation target.
        sessionManager.onSessionFailure(errorWrapper, () -> onSessionEnded());
        sessionManager.addListener(sessionStateListener);
    }

    /**
     * Dispatches the session-ended event and returns no navigation target.
     */
    private NavigationTarget onSessionEnded() {
        controller.eventDispatcher.dispatchSessionEnded();
        return null;
    }

    /**
     * Called when a retryable fetch cannot be retried because reauthentication failed.
     */
    private interface RetryHandler {
        void onRetry(AbstractConversationCommand command, Throwable ex);
    }

    /**
     * Loads the dialog directly after a query request timed out.
     *
     * @param queryRequest the last query request of the session
     * @param dialogId     dialog to load
     * @param callback     callback of the load
     */
    private void retryTimedOutQuery(QueryRequest queryRequest, String dialogId, InitStepListener callback) {
        if (queryRequest != null) {
            // Uses the conversation of the session's last polled request, so every dialog retried
            // after a timeout is loaded under that one conversation's name and id. Nothing is
            // loaded when no request was polled or the request had no conversation.
            ConversationData conv = queryRequest.conversation;
            if(conv!=null) {
                Logger.appLog.warn("FetchConversationManager", LogCategory.DIALOGS, "QueryRequest timed out - ERR_00000066");
                // The last argument is true here, whereas the normal fetch path passes false.
                QueryMessagesCommand task = new QueryMessagesCommand(controller, conv.name, conv.conversationId, dialogId, true);
                task.setCallback(callback);
                task.execute();
            }
        }
    }

    /**
     * Starts the consumer thread of one fetch session. It polls the queue, sums the counts per
     * index and adds resolve messages for indices that settle with closed dialogs. It stops when
     * allRequestsDone holds, a poll waits 5 seconds with nothing, a -1 index marker arrives or the
     * network is down. listSize is the number of indices that must settle, and
     * markConversationUnread is the failed-first-time value stored on error.
     */
    private void startHistoryThread(final String brandId, final int listSize, final BlockingQueue<QueryRequest> queryRequest, boolean addResolveMessage, boolean markConversationUnread) {
        final int finalListSize = listSize;
        final boolean finalAddResolveMessage = addResolveMessage;
        final BlockingQueue finalQueryRequest = queryRequest;
        final boolean finalMarkConversationUnread = markConversationUnread;
        new Thread(new Runnable() {
            // Callbacks of resolve messages still being added. Together with loopEnded, it decides
            // whether the finally block or the last resolve callback calls onFinished.
            final ArrayList<ChatCallback> pendingResolveQueue = new ArrayList<>();
            // Receiver for socket ready broadcasts, registered at the start of run and
            // unregistered in finally or when the socket reports not ready.
            private BroadcastReceiverBuilder recieveUpdateSocket;
            // Guarded by pendingResolveQueue. True once the history loop has ended.
            private boolean loopEnded;

            @Override
            public void run() {
                // Last request taken from the queue. It is handed to onFinished so a timed-out
                // session can retry dialogs with its conversation.
                QueryRequest queryRequestInstruction = null;
                Exception exception = null;
                try {
                    registerReceiver();

                    // Running count per conversation index. get returns 0 for an index not seen
                    // yet, while allRequestsDone reads with a -1 default to tell unseen indices
                    // from settled ones.
                    SparseIntArray dialogNumMessagesQueryCount = new SparseIntArray(listSize);
                    boolean finished = false;

                    while (!finished) {

                        if (NetworkUtils.isConnected()) {

                            // A poll that waits 5 seconds with nothing queued ends the session
                            // with a TimeoutException.
                            QueryRequest queryRequest = (QueryRequest) finalQueryRequest.poll(5, TimeUnit.SECONDS);

                            if (queryRequest != null) {
                                //Register a listener to ensure that the fetchDialog for this dialog finished
                                if (queryRequest.conversation != null && queryRequest.conversation.dialogs != null) {
                                    // Each dialog of the request's conversation gets one
                                    // DIALOG_FETCHED receiver. The check runs under the map's
                                    // lock, so a dialog seen again keeps its first receiver.
                                    for (DialogPayload dialogobj : queryRequest.conversation.dialogs) {
                                        //Check for duplicates
                                        final String dialogID = dialogobj.dialogId;
                                        synchronized (onNextMessageReceiver) {
                                            if (onNextMessageReceiver.get(dialogID) == null) {
                                                BroadcastReceiverBuilder async = new BroadcastReceiverBuilder.Builder().addAction(BroadcastActions.DIALOG_FETCHED.getAction() + dialogID).build((context12, intent) -> onDialogBroadcast(dialogID, context12, intent));
                                                onNextMessageReceiver.put(dialogID, async);
                                            }
                                        }
                                    }
                                }
                                Logger.appLog.debug("FetchConversationManager", "waitFetchConversationFinished: didDialogGetMessages == " + onNextMessageReceiver.size());
                                queryRequestInstruction = queryRequest;
                            }

                            if (queryRequest != null) {
                                // Index -1 appears only on the marker from onSocketReady; every
                                // other entry is added to its index's count.
                                if (queryRequest.index != -1) {
                                    int numMessages = dialogNumMessagesQueryCount.get(queryRequest.index);
                                    // Example: +1 for a participant request, then +1 for the
                                    // dialog fetch, then two -1 entries take the index through 1,
                                    // 2, 1 and back to 0.
                                    numMessages += queryRequest.count;
                                    boolean setAddResolveMessage = queryRequest.addResolveMessage;
                                    dialogNumMessagesQueryCount.put(queryRequest.index, numMessages);
                                    Logger.appLog.debug("FetchConversationManager", "query maps requests " + dialogNumMessagesQueryCount + " new value = " + numMessages + " addResolveMessage = " + finalAddResolveMessage + " success = " + setAddResolveMessage);
                                    // The check runs on every entry that leaves its index at 0,
                                    // including a count 0 entry.
                                    if (numMessages == 0) {
                                        ConversationData conv = queryRequest.conversation;
                                        // The entry's flag and the session's flag must both allow
                                        // it, and the conversation must be closed or hold a closed
                                        // dialog. Filler entries carry false, so their null
                                        // conversation never reaches hasClosedDialog.
                                        if (setAddResolveMessage && finalAddResolveMessage && hasClosedDialog(conv)) {
                                            // Captured here, it is the request now being handled,
                                            // so the last resolve callback finishes the session
                                            // with it.
                                            final QueryRequest capturedRequest = queryRequestInstruction;
                                            //First add the callback to a queue
                                            ChatCallback callback = new ChatCallback() {
                                                @Override
                                                public void onError(Throwable e) {
                                                    onResolveFailure((Exception) e);
                                                }

                                                @Override
                                                public void onSuccess(Object result) {
                                                    onResolveSuccess((Void) result);
                                                }

                                                public void onResolveSuccess(Void result) {
                                                    onResolveDone();
                                                }

                                                public void onResolveFailure(Exception e) {
                                                    Logger.appLog.warn("FetchConversationManager", "Failed adding resolve message.", e );
                                                    onResolveDone();
                                                }

                                                private void onResolveDone() {
                                                    boolean last;
                                                    // Removal and the loopEnded read use the same lock
                                                    // as the finally block. The callbacks and the
                                                    // finally block therefore agree on whether any
                                                    // resolve is still pending once the loop has ended.
                                                    synchronized (pendingResolveQueue) {
                                                        pendingResolveQueue.remove(this);
                                                        last = loopEnded && pendingResolveQueue.isEmpty();
                                                    }
                                                    // onFinished runs from here only when no resolve is
                                                    // pending and the history loop has already ended.
                                                    if (last) {
                                                        onFinished(capturedRequest, false);
                                                    }
                                                }
                                            };
                                            // Added before sending, so a callback that completes
                                            // at once still finds itself in the queue.
                                            synchronized (pendingResolveQueue) {
                                                pendingResolveQueue.add(callback);
                                            }
                                            // Sends one resolve message per closed dialog of the
                                            // conversation, all sharing this callback.
                                            addResolveMessage(queryRequest, callback);
                                        }

                                        // The session ends only when every index from 0 to
                                        // listSize - 1 has an entry whose sum is 0.
                                        if (allRequestsDone(dialogNumMessagesQueryCount)) {
                                            finished = true;
                                        }
                                    }
                                } else {
                                    // Reached through the -1 marker that onSocketReady offers when
                                    // the socket is not ready.
                                    Logger.appLog.warn("FetchConversationManager", "Fetching history thread was interrupted. No connection.");
                                    exception = new IllegalStateException("No internet connection");
                                    finished = true;
                                }
                            } else {
                                //Fetch timed out. Fetching history thread was interrupted
                                Logger.appLog.warn("FetchConversationManager", "Fetching history thread was interrupted. Timeout.");
                                exception = new TimeoutException("Timeout reached while fetching history");
                                finished = true;
                            }
                        } else {
                            Logger.appLog.debug("FetchConversationManager", "Can't fetch history from server. no network. ");
                            // Being offline ends the session with this exception through the catch
                            // below.
                            throw new IllegalStateException("Can't fetch history from server.  no network.");
                        }

                    }
                    dialogNumMessagesQueryCount.clear();
                } catch (Exception e) {
                    Logger.appLog.warn("FetchConversationManager", "Failed fetching messages from history: ", e);
                    exception = e;
                } finally {
                    //Let the queue know that you are done in order to avoid deadlocking the session
                    sessionFinished.put(finalQueryRequest.hashCode(), true);

                    loadedAgents.clear();

                    // The socket receiver may already have been unregistered by onSocketReady.
                    if (recieveUpdateSocket != null) recieveUpdateSocket.unregister();
                    if (exception == null) {
                        // A session with no exception clears the failed-first-time flag. A failed
                        // one stores markConversationUnread, which is true for history syncs and
                        // false for dialog refreshes.
                        controller.consumerConversations.setFailedToFetchFirstTime(brandId, false);
                    } else {
                        Logger.appLog.error("FetchConversationManager", "Exception occurred while performing conversation retrieval", exception);

                        controller.consumerConversations.setFailedToFetchFirstTime(brandId, finalMarkConversationUnread);
                    }

                    boolean noPendingResolve;
                    // loopEnded is set under the lock the resolve callbacks use, so a callback
                    // finishing now either sees it set or has already removed itself before this
                    // empty check.
                    synchronized (pendingResolveQueue) {
                        loopEnded = true;
                        noPendingResolve = pendingResolveQueue.isEmpty();
                    }
                    //Wait to call onFinished until all the pending resolve threads are done.
                    if (!noPendingResolve) {
                        Logger.appLog.debug("FetchConversationManager", "Finished fetching messages from history but we are still waiting for Resolve messages to be added to DB...");
                    } else {
                        // Whether the exception was a TimeoutException selects the retry path in
                        // finishHistoryFetch; the resolve callbacks always pass false.
                        onFinished(queryRequestInstruction, exception instanceof TimeoutException);
                    }
                }
            }

            /**
             * Marks the brand as synced and finishes the history fetch.
             *
             * @param queryRequest the last query request of the session
             * @param timedOut     whether the fetch timed out
             */
            protected void onFinished(QueryRequest queryRequest, boolean timedOut) {

                // The record is marked synced only if it exists, is not synced yet and the brand
                // is still connected.
                if (controller.connectionManager.findRecord(brandId) != null && !controller.connectionManager.findRecord(brandId).isSynced() && controller.connectionManager.isConnected(brandId)){
                    controller.connectionManager.findRecord(brandId).setSynced(true);
                }
                finishHistoryFetch(queryRequest, timedOut);
                Logger.appLog.debug("FetchConversationManager", "Finished fetching messages from history ! ");
            }

            private void finishHistoryFetch(QueryRequest queryRequest, boolean timedOut) {
                // After a timeout, each dialog whose receiver reports no messages is loaded again
                // directly. On this path setLoaded is called only from those loads' callbacks, on
                // success or failure. Without a timeout, every receiver is unregistered and loaded
                // is set at once.
                if (timedOut) {
                    synchronized(onNextMessageReceiver){
                        for (String dialogId : onNextMessageReceiver.keySet()) {
                            BroadcastReceiverBuilder o = onNextMessageReceiver.get(dialogId);
                            if (o != null) {
                                if (o.hasNoMessages()) {
                                    Logger.appLog.debug("FetchConversationManager", "updateFetchHistoryListener: dialog ID has no messages: " + dialogId);
                                    retryTimedOutQuery(queryRequest, dialogId, new InitStepListener() {
                                        @Override
                                        public void onSuccess() {
                                            controller.conversationManager.setLoaded(true);
                                        }

                                        @Override
                                        public void onFailure(ActionType action, Throwable ta) {
                                            controller.conversationManager.setLoaded(true);
                                        }

                                    });
                                }
                                // Each receiver is unregistered whether or not its dialog was
                                // retried, and the map is then emptied, so the next session
                                // registers fresh receivers.
                                o.unregister();
                            }
                        }
                        onNextMessageReceiver.clear();
                    }
                } else {
                    synchronized(onNextMessageReceiver){
                        for (BroadcastReceiverBuilder o : onNextMessageReceiver.values()) {
                            if (o != null) {
                                o.unregister();
                            }
                        }
                        onNextMessageReceiver.clear();
                    }
                    controller.conversationManager.setLoaded(true);
                }
            }

            // get(i, -1) returns -1 for an index with no entry yet, so an index never queued
            // blocks completion; the last index is checked first as a quick exit. Example: for
            // listSize 2, counts {0: 0} give false because index 1 reads -1, while {0: 0, 1: 0}
            // give true.
            protected boolean allRequestsDone(SparseIntArray dialogNumMessagesQueryCount) {
                if (dialogNumMessagesQueryCount.get(finalListSize - 1, -1) == 0) {
                    for (int i = 0; i < finalListSize; i++) {
                        if (dialogNumMessagesQueryCount.get(i, -1) != 0) {
                            return false;
                        }
                        if(i == finalListSize - 1){
                            return true;
                        }
                    }
                }
                return false;
            }

            // True if the conversation itself is CLOSE or any of its dialogs is CLOSE.
            private boolean hasClosedDialog(ConversationData conv) {
                if (conv.state == ConversationState.CLOSE) return true;
                for (Dialog dialog : DialogManager.toDialogs(conv)) {
                    if (dialog.getState() == DialogState.CLOSE) {
                        return true;
                    }
                }
                return false;
            }

            // Sends a resolve message for each closed dialog. The boolean argument is true when
            // the index is at or beyond numConversationToUpdate; for example, with 2 fetching
            // indices, index 1 passes false.
            private void addResolveMessage(QueryRequest queryRequest, ChatCallback callback) {
                ConversationData conv = queryRequest.conversation;
                ArrayList<Dialog> dialogs = DialogManager.toDialogs(conv);
                Logger.appLog.debug("FetchConversationManager", "Adding resolve message to " + conv.conversationId + " index = " + queryRequest.index + " numConversationToUpdateUI = " + numConversationToUpdate);
                for (Dialog dialog : dialogs) {
                    if (dialog.getState() == DialogState.CLOSE) {
                        resolveSender.sendResolveMessage(conv.displayName, dialog, conv.getPrimaryConsumerId(), dialog.getCloseReason(), queryRequest.index >= numConversationToUpdate, callback);
                    }
                }
            }

            // Listens for socket ready broadcasts for the whole session.
            private void registerReceiver() {
                recieveUpdateSocket = new BroadcastReceiverBuilder.Builder().addAction("BROADCAST_KEY_SOCKET_READY_ACTION").build((context, intent) -> onSocketReady(finalQueryRequest, context, intent));
            }

            // A broadcast whose extra is false or absent stops the session: the receiver is
            // dropped and a -1 marker is offered.
            private void onSocketReady(BlockingQueue<QueryRequest> queryRequest, Context context, Intent intent) {
                if(!intent.getBooleanExtra("BROADCAST_KEY_SOCKET_READY_EXTRA", false)){
                    //unregister receiver
                    if(recieveUpdateSocket!=null){
                        recieveUpdateSocket.unregister();
                    }
                    //Stop the thread with a failure
                    QueryRequest finishobj = new QueryRequest(-1, -1,null,false);
                    // The -1 index ends the loop with an IllegalStateException for no connection.
                    // If the queue is full the marker is not added.
                    queryRequest.offer(finishobj);
                }
            }

            // Unregisters the dialog's receiver but keeps its map entry. The dialog is then not
            // registered again this session, and finishHistoryFetch still finds it.
            private void onDialogBroadcast(String dialogId, Context context, Intent intent) {
                BroadcastReceiverBuilder receiver = onNextMessageReceiver.get(dialogId);
                if (receiver != null) {
                    receiver.unregister();
                }
            }

        }).start();
    }

    /**
     * Defines where this conversation was fetched
     */
    public enum ConversationSource {

        UMS,  // UMS conversation
        INCA  // INCA conversation
    }


    /**
     * Forgets every dialog's fetch state, so dialogs marked STARTED can be fetched again.
     */
    public static void clearDialogFetchStatus() {
        Logger.appLog.debug("FetchConversationManager", "clearDialogRequestStatusMap");
        dialogFetchStatus.clear();

    }

    /**
     * One queue entry. It holds the conversation index, the count change (+1, -1 or 0), the
     * conversation (null for filler and marker entries) and whether resolve messages are allowed
     * when this entry settles the index. Index -1 marks a socket failure.
     */
    private class QueryRequest {

        int index;
        int count;
        ConversationData conversation;
        boolean addResolveMessage;

        public QueryRequest(int index, int count, ConversationData conv, boolean addResolveMessage) {
            this.index = index;
            this.count = count;
            this.conversation = conv;
            this.addResolveMessage = addResolveMessage;
        }
    }
    /**
     * Protected and called from the constructor, so an override in a subclass runs before that
     * subclass's own field initializers.
     */
    protected void initHelpers() {
        agentLoader = new ConversationUtils(controller);
        resolveSender = new DialogSubscriber(controller);
    }

    /**
     * Fetches the messages of the given dialogs of a conversation.
     *
     * @param conversation conversation of the dialogs
     * @param dialogs      Associated dialogs
     */
    private void fetchConversationDialogs(Conversation conversation, ArrayList<Dialog> dialogs, boolean newConversation, boolean addResolve) {
        // The capacity equals the number of dialogs passed in, and ArrayBlockingQueue rejects a
        // capacity of 0, so the list must not be empty. Producers wait in 500 ms rounds while the
        // thread drains the +1 and -1 entries.
        BlockingQueue<QueryRequest> queryRequest = new ArrayBlockingQueue<>(dialogs.size());
        final ArrayList<Dialog> arrData = new ArrayList<>();

        // prevent multiple invocations of the same dialog
        synchronized (this) {
            for (Dialog dialog : dialogs) {
                if ((dialog != null) && (dialog.getDialogId() != null)) {
                    // The check and the mark happen in one block, so two calls on this instance
                    // cannot both start the same dialog. A dialog that is unmarked or marked
                    // SUCCESS or FAILURE is fetched.
                    if (dialogFetchStatus.get(dialog.getDialogId()) != FetchStatus.STARTED) {
                        arrData.add(dialog);
                        dialogFetchStatus.put(dialog.getDialogId(), FetchStatus.STARTED);
                    } else {
                        Logger.appLog.info("FetchConversationManager", "fetchConversation: Ignore request for dialogId: : " + dialog.getDialogId());
                    }
                }
            }
        }

        //Set sharedQueue as not being finished (we will use this as a session id)
        sessionFinished.put(queryRequest.hashCode(), false);
        // Only index 0 must settle, resolve messages follow addResolve, and a failed session does
        // not mark the brand as failed to fetch. If every dialog was already STARTED, nothing is
        // queued and the thread ends after its 5-second poll timeout.
        startHistoryThread(conversation.getBrandId(),1, queryRequest, addResolve,false);

        for (Dialog dialog : arrData) {
            if (dialog != null) {
                String agentId = dialog.getAssignedAgentId();
                // All accepted dialogs share index 0, so the session waits for every one of their
                // fetches.
                int index = 0;
                numConversationToUpdate = 1;
                //Create conversation data
                ConversationData conv = new ConversationData(conversation.getBrandId(), conversation, arrData);

                // The source follows the routing type for the conversation's end time: UMS when
                // that routing is UMS, INCA otherwise.
                ConversationSource source = controller.consumerConversations.getRoutingType(conversation.getEndTimestamp()) == ConversationSource.UMS ? ConversationSource.UMS : ConversationSource.INCA;
                Logger.appLog.info("FetchConversationManager", "Fetching dialog for " + conversation.getConversationId() + " sending request to query unread messages via " + source.name());
                // Each fetch's entries carry a conversation built from every accepted dialog, so
                // the thread registers receivers for all of them on the first entry it sees.
                fetchDialogMessages(conv,dialog,queryRequest,index,source);
                //Fetch details of the assigned agent
                String[] agentsThatNeedUpdates = new String[]{agentId};
                // Agent details are requested without a callback, so they add nothing to the
                // session's count.
                agentLoader.notifyParticipants(conversation.getBrandId(), agentsThatNeedUpdates, MessageParams.ParticipantRole.AGENT, dialog.getConversationId(), false, newConversation);
            } else {
                Logger.appLog.error("FetchConversationManager", ErrorCode.ERR_00000065, "fetchConversation: Missing open dialog in conversation: " + conversation.getConversationId());
            }
        }
    }

    /**
     * Re-fetches a conversation's dialogs as a new conversation, without resolve messages. Dialogs
     * held in memory are used at once; otherwise the database is queried and the rest happens in
     * its result callback.
     */
    public void refreshConversation(Conversation conversation) {
        ArrayList<Dialog> dialogs = controller.dialogManager.dialogsForConversation(conversation.getConversationId());

        if (dialogs.size() == 0) {
            Logger.appLog.debug("FetchConversationManager", "refreshConversation: dialogs not found in memory, checking database...");
            controller.dialogManager.queryDialogsByConversationTask(conversation.getConversationId())
                    .onResult((dbDialogs) -> {
                        refreshConversationFromDialogs(conversation, dbDialogs);
                    }).execute();

        } else {
            Logger.appLog.debug("FetchConversationManager", "refreshConversation: dialogs found in memory. Re-fetch conversation: " + conversation.getConversationId());
            fetchConversationDialogs(conversation, dialogs, true,false);
        }
    }

    /**
     * Refreshes the conversation dialog
     *
     * @param dbDialogs conversation records dialogs (needed for fetch conversation request instruction).
     */
    private void refreshConversationFromDialogs(Conversation conversation, ArrayList<Dialog> dbDialogs) {

        // If the database has no dialogs either, the conversation is stored for
        // refreshPendingConversation and a RuntimeException is thrown from the result callback.
        if (dbDialogs != null && dbDialogs.size() > 0) {
            Logger.appLog.debug("FetchConversationManager", "refreshConversation: dialogs found in database. Re-fetch conversation: " + conversation.getConversationId());
            fetchConversationDialogs(conversation, dbDialogs, true, false);
        } else {
            pendingRefreshes.put(conversation.getConversationId(), conversation);
            String errorMsg = "refreshConversation: Missing dialogs for conversation ID:" + conversation.getConversationId();
            Logger.appLog.error("FetchConversationManager", ErrorCode.ERR_00000064, errorMsg);
            throw new RuntimeException(errorMsg);
        }

    }

    /**
     * Refreshes a conversation whose refresh failed earlier because its dialogs were missing.
     */
    public void refreshPendingConversation(String conversationId) {
        if (conversationId != null && pendingRefreshes != null) {
            // The entry is removed before the refresh; a refresh that again finds no dialogs
            // stores it anew.
            Conversation conversation = pendingRefreshes.get(conversationId);
            if (conversation != null) {
                pendingRefreshes.remove(conversationId);
                refreshConversation(conversation);
            }
        }
    }
}
