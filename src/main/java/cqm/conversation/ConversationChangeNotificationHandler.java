/*
 * Turns conversation-change notifications for a messaging subscription into stored conversation
 * and dialog state, participant updates and app events. parse reads the JSON body, stores
 * per-brand sync flags in fields, and returns one ConversationData per usable change. handle
 * passes that list to handleUmsConversations, which may first ask INCA for more conversations
 * before handleConversations runs. From there either a full history fetch starts or each
 * conversation goes through processConversation, which opens, closes or creates conversations and
 * dialogs through the session's managers. Each finished step and each message query lowers shared
 * atomic counters; when they reach zero, the last update time is saved and the sync state is
 * written.
 */
package cqm.conversation;

import logging.Logger;

import app.chat.send.AbstractConversationCommand;
import app.chat.send.QueryMessagesUMSCommand;

import app.requests.IncaConversationsListRequest;
import app.requests.QueryMessagesCommand;

import app.task.CobrowseDialogTask;
import app.task.FetchConversationManager;
import app.task.InitStepListener;

import ams.dialogs.Conversation;
import ams.dialogs.ConversationData;
import ams.dialogs.ConversationRecord;
import ams.dialogs.ConversationUtils;
import ams.dialogs.Dialog;
import ams.dialogs.DialogManager;
import ams.dialogs.DialogSubscriber;

import tasks.AsyncTask;
import tasks.TaskRunner;

import core.ChatCallback;

import cobrowse.CobrowseManager;

import app.extensions.ConversationDispatcher;

import errors.ErrorCode;

import events.ConversationUpdateEvent;

import events.EventBus;
import handlers.ResponseHandler;

import requests.SendMessageRequest;

import notifications.ConversationNotification;

import preferences.PreferenceManager;

import tracking.EventMessage;

import telemetry.RequestType;
import telemetry.Span;
import telemetry.TelemetryManager;

import utils.BroadcastSender;
import app.util.TimeFormatter;

import android.os.Bundle;
import android.text.TextUtils;

import model.ChannelType;
import model.ConversationDetails;
import model.ConversationInfo;
import model.DialogPayload;
import model.IncaConversation;
import model.MessageParams;
import model.MessageWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import model.ConversationState;
import model.DialogState;

import kotlin.collections.CollectionsKt;

import org.json.JSONException;
import org.json.JSONObject;

import messaging.core.ActionType;
import messaging.core.AppContainer;
import messaging.core.MessagingController;

/**
 * Call parse before handle for each notification: handle reads brandId, subscriptionId,
 * needsFullFetch, lastSyncTime and incaEnabled, and only parse sets them. Because these are plain
 * instance fields, a second notification parsed before the first is handled would overwrite them.
 */
public class ConversationChangeNotificationHandler extends ResponseHandler {
    private static final String TAG = "ExConversationChangeNotificationResponseHandler";
    final protected MessagingController session;
    /**
     * Raised in parse for OPEN changes, and numCloseConversations for CLOSE or LOCKED changes. The
     * shown code only reads them for logging and never resets them.
     */
    private AtomicInteger numOpenConversations = new AtomicInteger();
    private AtomicInteger numCloseConversations = new AtomicInteger();
    /**
     * Number of conversations still waiting to complete. handleUmsConversations sets it to the
     * list size, an INCA success resets it to the UMS plus INCA size, and onConversationCompleted
     * lowers it. That method also runs for every finished message query, so the count can drop
     * below zero.
     */
    private AtomicInteger numUpdatedConversations = new AtomicInteger();
    /**
     * Message queries from queryUnreadMessages that have not yet called back. updateSyncState only
     * runs when this is zero.
     */
    private AtomicInteger queryCounter = new AtomicInteger();
    private String brandId;
    private String subscriptionId;
    private ConversationUtils agentNotifier;
    private DialogSubscriber subscriber;
    /**
     * Makes only the first CLOSE conversation seen by this handler instance run with batch true.
     * It is set to false in processConversation and never set back, so later closes run with batch
     * false.
     */
    private boolean firstClosedConversation = true;
    /**
     * Set in parse when the subscription's consumer is not yet updated or the brand's first fetch
     * failed. It sends handleConversations down the full history-fetch path.
     */
    private boolean needsFullFetch;
    /**
     * Brand's last sync time, read in parse. handleUmsConversations uses it as the last update
     * time when no synced conversation is stored.
     */
    private long lastSyncTime = 0;
    /**
     * Brand's INCA sync flag, taken in parse. parse then clears the stored flag, so only one
     * notification sees it as set.
     */
    private boolean incaEnabled;

    /**
     * initSenders creates agentNotifier and subscriber here. Every close, open and create path
     * uses them, so they must exist before the first handle call.
     */
    public ConversationChangeNotificationHandler(MessagingController session) {
        this.session = session;
        initSenders();
    }


    /**
     * Central step after any INCA lookup; incaConversationList is null when INCA was skipped or
     * failed. First it hands both lists to the dispatcher in the background. Then, if the brand
     * still has a connection record, it either starts FetchConversationManager's full history
     * fetch or runs processConversation on every UMS and then every INCA conversation, and after
     * that subscribes to the active dialog.
     */
    private void handleConversations(List umsConversationList, List incaConversationList) {

        // Reads the controller from AppContainer, not the session field. It is queued before the
        // brand check below, so the dispatcher still receives the lists when this method later
        // returns early.
        MessagingController currentSession = AppContainer.getInstance().getMessagingController();
        if (currentSession != null) {
            TaskRunner.execute(() -> dispatchConversations(currentSession, umsConversationList, incaConversationList));
        }
        // Stops before any database work when parse found no brand id or no connection record for
        // the brand.
        if (brandId == null || session.connectionManager.findRecord(brandId) == null) {
            Logger.log.warn(TAG, "fetchHistoryMessages: Cannot get connection for brand " + brandId + ". Exit handle");
            return;
        }
        if (needsFullFetch) {
            Logger.log.debug(TAG, "Start FetchConversationManager - Got " + numUpdatedConversations + " conversations");
            // After a failed first fetch, the first OPEN UMS conversation is processed at once,
            // before the bulk history fetch. A null result from firstOrNull means there is no open
            // conversation, and nothing is processed.
            if (session.consumerConversations.hasFailedFirstFetch(brandId)) {
                ConversationData openConvData = (ConversationData) CollectionsKt.firstOrNull((List<Object>) umsConversationList, i -> isConversationOpen((ConversationData) i));
                if (openConvData != null)
                    processConversation(openConvData);
            }
            FetchConversationManager fetchConversationManager = createDialogHelper();
            fetchConversationManager.fetchConversationHistory(brandId, umsConversationList, incaConversationList);
            // The full-fetch path saves the update time here. The other path saves it in
            // onConversationCompleted once the counter reaches zero.
            saveLastNotificationTime();
        } else {
            Logger.log.debug(TAG, "Start updateConversations - Got " + numUpdatedConversations + " conversations");
            // With nothing to process, one completion is reported directly. The counter goes from
            // 0 to -1, which still meets the <= 0 test, so the time is saved and the sync state
            // can be written.
            if (numUpdatedConversations.get() == 0) {
                onConversationCompleted();
            } else {
                for (ConversationData conversationData : (List<ConversationData>) umsConversationList) {
                    processConversation(conversationData);
                }
                if (incaConversationList != null) {
                    for (ConversationData conversationData : (List<ConversationData>) incaConversationList) {
                        processConversation(conversationData);
                    }
                }
            }
            subscribeToOpenDialog();
            // An empty UMS list on the incremental path counts as a successful first fetch, so the
            // brand's failed-first-fetch flag is cleared.
            if (umsConversationList.size() == 0 && currentSession != null) {
                currentSession.consumerConversations.setFailedToFetchFirstTime(brandId, false);
            }
        }
    }

    private FetchConversationManager createDialogHelper() {
        return new FetchConversationManager(session);
    }

    /**
     * In these three checks the conversation's primary consumer id stands for the assigned agent.
     * This one is true when that id is empty and the dialog has an assigned agent; an empty
     * conversation id against dialog agent a1 gives true.
     */
    private boolean isAgentAddedToDialog(ConversationData conversationData, Dialog newDialog) {
        return TextUtils.isEmpty(conversationData.getPrimaryConsumerId()) &&
                !TextUtils.isEmpty(newDialog.getAssignedAgentId());
    }

    /**
     * The reverse of the check above: the conversation has an id but the dialog's assigned agent
     * is empty.
     */
    private boolean isAgentRemovedFromDialog(ConversationData conversationData, Dialog newDialog) {
        return !TextUtils.isEmpty(conversationData.getPrimaryConsumerId()) &&
                TextUtils.isEmpty(newDialog.getAssignedAgentId());
    }

    /**
     * True only when both ids are non-null and differ. When either side is null the result is
     * false, and those cases are left to the two checks above.
     */
    private boolean isAgentChangedOnDialog(ConversationData conversationData, Dialog newDialog) {
        return newDialog.getAssignedAgentId() != null && conversationData.getPrimaryConsumerId() != null &&
                !newDialog.getAssignedAgentId().equals(conversationData.getPrimaryConsumerId());
    }

    private boolean isValidConversationInfo(ConversationInfo conversationInfo) {
        return conversationInfo != null && conversationInfo.details != null && !TextUtils.isEmpty(conversationInfo.conversationId);
    }

    /**
     * insertResult is not read; the temp-id replacement runs from conversationData alone once the
     * pending conversation has been replaced.
     */
    private void onConversationCreateResult(ConversationData conversationData, Conversation insertResult) {
        // In this case (We have a new Conversation), the temp dialog will be replaced with a new one.

        replaceTempMessageIds(conversationData);
    }

    private static void dispatchConversations(MessagingController session, List umsConversationList, List incaConversationList) {
        ConversationDispatcher.addInitialMessages(session, umsConversationList, incaConversationList);
    }

    /**
     * Returns a boxed Boolean so it can serve as the predicate for firstOrNull in
     * handleConversations.
     */
    private static Boolean isConversationOpen(ConversationData conversationData) {
        return (conversationData.state == ConversationState.OPEN);
    }

    /**
     * The negated comparison sorts in descending order. Start times 100 and 200 give Long.compare
     * equal to -1, negated to 1, so the payload that starts at 200 comes first.
     */
    private static int compareByStartTime(DialogPayload o1, DialogPayload o2) {
        long start1 = o1.startTimestamp;
        long start2 = o2.startTimestamp;
        return -Long.compare(start1, start2);
    }

    /**
     * A last server sequence of -1 is sent as 0, so the subscription asks for messages from the
     * start of the dialog. A null dialog is only logged.
     */
    private void showActiveDialog(final Dialog activeDialog) {
        Logger.log.debug(TAG, "Current active dialog: " + activeDialog);
        if (activeDialog != null) {
            int lastServerSeq = activeDialog.getLastServerSequence();
            if (lastServerSeq == -1) {
                lastServerSeq = 0;
            }
            session.getPendingActions().subscribe(session, brandId, activeDialog.getConversationId(), activeDialog.getDialogId(), lastServerSeq, true);
        }
    }

    /**
     * Fills the caller's dialogs list in place. It blocks on the stored dialogs for the
     * conversation, then appends each incoming dialog the list does not already contain and marks
     * those appended dialogs OPEN. Finally it runs updateAgentAssignment on every dialog in the
     * list.
     */
    private void mergeDialogs(ConversationData conversationData, ArrayList dialogs, HashMap newDialogsMap) {
        dialogs.addAll((ArrayList<Dialog>) session.dialogManager.queryDialogsByConversationTask(conversationData.conversationId).get());
        for (Object newDialog : newDialogsMap.values()) {
            if (!dialogs.contains(newDialog)) {
                dialogs.add((Dialog) newDialog);
                ((Dialog) newDialog).setState(DialogState.OPEN);
            }
        }

        for (Dialog item : (ArrayList<Dialog>) dialogs) {
            updateAgentAssignment(conversationData, item);
        }
    }

    /**
     * Result step of closeConversation. It reads the dialogs list that mergeDialogs filled. A null
     * insertResult means the conversation update produced nothing, and it only reports a
     * completion.
     */
    private void updateClosedDialogs(ArrayList dialogs, HashMap newDialogsMap, String assignedAgentId, ConversationData conversationData, boolean batch, Conversation insertResult) {
        if (insertResult != null) {
            // Dialogs already CLOSE are skipped. Each other dialog takes its end time and close
            // reason from the incoming dialog with the same id, then is closed in the store,
            // queried for unread messages, refreshed as pending, and reported with a resolve
            // message.
            for (Dialog dialog : (ArrayList<Dialog>) dialogs) {
                if (dialog.getState() == DialogState.CLOSE) {
                    continue;
                }
                Dialog newDialog = (Dialog) newDialogsMap.get(dialog.getDialogId());
                if (newDialog != null && newDialog != dialog) {
                    dialog.setEndTimestamp(newDialog.getEndTimestamp());
                    dialog.setCloseReason(newDialog.getCloseReason());
                }
                dialog.setAssignedAgentId(assignedAgentId);
                Dialog closedDialog = (Dialog) session.dialogManager.closeUpdatedDialog(conversationData, dialog, batch).get();
                Logger.log.debug(TAG, "Updated closed dialog: " + closedDialog.getDialogId());
                queryUnreadMessages(conversationData, dialog, conversationData.sourceType);
                FetchConversationManager manager = createDialogHelper();
                manager.refreshPendingConversation(dialog.getConversationId());
                subscriber.sendResolveMessage(conversationData.name, dialog, assignedAgentId,
                        conversationData.origin, true, null);
            }
            // After the loop, the conversation's primary consumer id is announced once as the
            // agent.
            String[] assignedAgentIds = new String[]{conversationData.getPrimaryConsumerId()};
            agentNotifier.notifyParticipants(
                    conversationData.displayName, assignedAgentIds,
                    MessageParams.ParticipantRole.AGENT, conversationData.conversationId,
                    true, batch);
        } else {
            onConversationCompleted();
        }
    }

    /**
     * Reads the stored conversation again and dispatches a close event only if it is now CLOSE.
     * The close reason comes from the conversation passed in, not from the stored copy.
     */
    private void publishCloseEvent(Conversation conversation) {
        if (conversation != null) {
            AsyncTask<Conversation> conversationAsync = session.consumerConversations.findConversationDeferred(conversation.getBrandId(), conversation.getConversationId());

            Conversation result = (Conversation) conversationAsync.get();
            if (result != null && result.getState() == ConversationState.CLOSE) {
                ConversationUpdateEvent appEvent = new ConversationUpdateEvent(conversation.getConversationId());
                appEvent.setCloseReason(conversation.getCloseReason());
                session.eventDispatcher.dispatchClose(appEvent);
            }
        }
    }

    /**
     * Works like publishCloseEvent, but the brand, conversation id and close reason come from the
     * closed dialog.
     */
    private void publishDialogCloseEvent(Dialog dialog) {
        if (dialog != null) {
            AsyncTask<Conversation> conversationAsync = session.consumerConversations.findConversationDeferred(dialog.getBrandId(), dialog.getConversationId());

            Conversation result = (Conversation) conversationAsync.get();
            if (result != null && result.getState() == ConversationState.CLOSE) {
                ConversationUpdateEvent appEvent = new ConversationUpdateEvent(dialog.getConversationId());
                appEvent.setCloseReason(dialog.getCloseReason());
                session.eventDispatcher.dispatchClose(appEvent);
            }
        }
    }

    private void updateAssignmentForDialog(ConversationData conversationData, Dialog newDialog) {
        updateAgentAssignment(conversationData, newDialog);
    }

    /**
     * Result step of closeDialog. It writes the agent id captured before the close back onto the
     * dialog, queries the closed dialog's unread messages, sends a resolve message and announces
     * the agent. A null closedDialog only reports a completion.
     */
    private void updateClosedDialog(Dialog dialog, String assignedAgentId, ConversationData conversationData, Dialog closedDialog) {
        if (closedDialog != null) {
            dialog.setAssignedAgentId(assignedAgentId);
            Logger.log.debug(TAG, "Updating closed dialog. " + closedDialog.getDialogId());
            queryUnreadMessages(conversationData, closedDialog, conversationData.sourceType);
            subscriber.sendResolveMessage(conversationData.displayName, closedDialog, assignedAgentId,
                    dialog.getCloseReason(), true, null);
            agentNotifier.notifyParticipants(
                    conversationData.displayName, new String[]{assignedAgentId},
                    MessageParams.ParticipantRole.AGENT, conversationData.conversationId,
                    true, false);
        } else {
            onConversationCompleted();
        }
    }

    /**
     * Sends the payload of each COBROWSE-kind dialog as a broadcast under the message key. The
     * cast assumes every such ChannelType entry is a DialogPayload.
     */
    private void handleCobrowseMessages(ConversationDetails conversationDetails) {
        if (conversationDetails != null) {
            for (ChannelType dialogData : conversationDetails.dialogs) {
                if (ChannelType.ChannelKind.COBROWSE.equals(dialogData.getChannelKind())) {
                    Bundle bundle = new Bundle();
                    String jsonMsg = ((DialogPayload) dialogData).payload;

                    bundle.putString("message", jsonMsg);
                    BroadcastSender.send("LPMessagingDialog\\COBROWSE", bundle);
                }
            }
        }
    }

    /**
     * Moves everything held under the temporary dialog onto the server-issued dialog. Each get()
     * waits, so the temp conversation is removed and the real dialog is opened before any ids
     * change. If openDialogFromInfo returns null, nothing else happens.
     */
    private void replaceTempMessageIds(ConversationData conversationData) {
        session.consumerConversations.removeTempConversationDeferred().get();
        AsyncTask<Dialog> dialogAsync = session.dialogManager.openDialogFromInfo(conversationData);

        if (dialogAsync == null) return;

        Dialog dialog = (Dialog) dialogAsync.get();
        String newDialogId = dialog.getDialogId();
        String newConversationId = dialog.getConversationId();

        // Replace the temporary dialog id in the database
        session.conversationManager.replaceDialogId(newDialogId, "TEMP_DIALOG").get();
        // Runs only after replaceDialogId has finished, so the id swap is complete before the temp
        // dialog row is removed.
        session.dialogManager.removeDialogTask(brandId, "TEMP_DIALOG").get();
        Logger.log.debug(TAG, "Finished updating messages with server id");

        ArrayList<SendMessageRequest> messages = dialog.getHistory().getMessages();

        for (SendMessageRequest currentMessage : messages) {
            Logger.log.debug(TAG, "Finished updating messages with server id, message: " + Logger.log.toLoggable(currentMessage));

            //Update conversationId and dialogId of the message.
            currentMessage.setDialogId(newDialogId).setConversationId(newConversationId);

            EventBus.getInstance().post(currentMessage);
            // The message id is narrowed to int for the event sender. Ids beyond the int range
            // would wrap.
            session.conversationManager.eventSender.publish(EventMessage.EventAction.PUBLISH, (int) currentMessage.getMessageId(), brandId, newDialogId, currentMessage.getEventId());
        }

        // Clearing the history stops these messages from being re-posted with new ids on a later
        // call.
        dialog.getHistory().clear();
    }

    /**
     * Counts down one finished unit of work, either a conversation or a message query. The test is
     * <= 0, so completions after the count reaches zero still save the time. The sync state is
     * written only when no message query is pending either.
     */
    private void onConversationCompleted() {
        Logger.log.debug(TAG, "onHandleConversationCompleted is peforming. Thread " + Thread.currentThread());
        numUpdatedConversations.decrementAndGet();
        Logger.log.debug(TAG, "onHandleConversationCompleted, mNumOfUpdatedConversations = " + numUpdatedConversations + ", queryMessageRequestCounter:" + queryCounter);
        if (numUpdatedConversations.get() <= 0) {
            saveLastNotificationTime();
            //we are no longer waiting for the result of queryMessages request
            if (queryCounter.get() == 0) {
                updateSyncState();
            }
        }
    }

    /**
     * Announces the dialog's assigned agent against the dialog's target id, schedules the dialog
     * insert, and then queries its unread messages. That query reports its own completion through
     * queryCounter.
     */
    private void addDialogToConversation(ConversationData conversationData, Dialog dialogToAdd) {
        String targetId = dialogToAdd.getTargetId();
        agentNotifier.notifyParticipants(
                targetId,
                new String[]{dialogToAdd.getAssignedAgentId()},
                MessageParams.ParticipantRole.AGENT,
                dialogToAdd.getDialogId(),
                true,
                true);

        session.dialogManager.scheduleInsertDialog(dialogToAdd);

        queryUnreadMessages(conversationData, dialogToAdd, conversationData.sourceType);
    }

    /**
     * Builds a message query for a non-COBROWSE dialog and runs it with a callback that lowers the
     * counters. UMS sources ask for messages newer than the dialog's last server sequence; INCA
     * sources ask with no sequence.
     */
    private void queryUnreadMessages(ConversationData conversationData, final Dialog dialog,
                                     FetchConversationManager.ConversationSource source)
    {
        Span umsGetConversationSpan = null;
        AbstractConversationCommand command = null;

        // Check if it is CoBrowse dialog
        if (dialog.getChannelType() == ChannelType.ChannelKind.COBROWSE) {
            Logger.log.debug(TAG, "Skipping messages query for CoBrowse dialog");
            return;
        }
        Logger.log.debug(TAG, "There are some unread messages for conversationId " + dialog.getConversationId() + ", dialogId: " + dialog.getDialogId() + " Current last message sequence in db = " + dialog.getLastServerSequence());
        Logger.log.debug(TAG, "Sending request to query unread messages... newer than sequence: " + dialog.getLastServerSequence() + " source = " + source);

        if (dialog.getChannelType() == ChannelType.ChannelKind.COBROWSE) {
            command = new CobrowseDialogTask(session, brandId, conversationData, dialog, true);
        } else {
            switch (source) {
                case UMS:
                    Logger.log.debug(TAG, "queryMessages UMS: query for dialogId: " + dialog.getDialogId() + ", conversationId: " + dialog.getConversationId());
                    command = new QueryMessagesUMSCommand(session, brandId, dialog.getConversationId(),
                            dialog.getDialogId(), dialog.getLastServerSequence(), true);

                    // A per-conversation request count, kept separate from queryCounter, is raised
                    // only for UMS queries.
                    session.consumerConversations.incrementRequestCount(dialog.getConversationId());

                    // Prepare the span object for telemetry if the conversations source is UMS
                    umsGetConversationSpan = TelemetryManager.INSTANCE.startSpan(RequestType.UMS_GET_CONV_MESSAGES);
                    break;
                case INCA:
                    Logger.log.debug(TAG, "queryMessages INCA: query for dialogId: " + dialog.getDialogId() + ", conversationId: " + dialog.getConversationId());
                    command = new QueryMessagesCommand(session, dialog.getBrandId(), dialog.getConversationId(), dialog.getDialogId(), true);
                    break;
            }
        }
        // The counter is raised before execute, so a completion racing in elsewhere still sees
        // this query as outstanding. Both onSuccess and onFailure end the span, lower it again
        // and report completion.
        queryCounter.incrementAndGet();
        final Span querySpan = umsGetConversationSpan;
        command.setCallback(new InitStepListener() {
            @Override
            public void onSuccess() {
                if (querySpan != null) {
                    querySpan.end();
                }
                queryCounter.decrementAndGet();
                onConversationCompleted();
            }

            @Override
            public void onFailure(ActionType kind, Throwable ex) {
                if (querySpan != null) {
                    querySpan.end();
                }
                queryCounter.decrementAndGet();
                onConversationCompleted();
            }
        });
        command.execute();
    }

    /**
     * Stores the current wall-clock time as the subscription's last update. Both the full-fetch
     * path and the final completion use it.
     */
    private void saveLastNotificationTime() {
        Logger.log.debug(TAG, "Saving last notification update for mSubscriptionId:" + subscriptionId);
        session.connectionManager.setLastUpdateTime(subscriptionId, System.currentTimeMillis());
    }

    /**
     * Uses the controller from AppContainer, so nothing is subscribed when that controller is
     * null, even though the session field is set.
     */
    private void subscribeToOpenDialog() {
        Logger.log.debug(TAG, "subscribeToCurrentOpenDialogIfExists");
        final MessagingController session = AppContainer.getInstance().getMessagingController();
        if (session == null) {
            return;
        }
        AsyncTask<Dialog> dialogAsync = session.dialogManager.queryActiveDialogTask(brandId);
        dialogAsync.onResult(activeDialog -> showActiveDialog(activeDialog)).execute();
    }

    /**
     * The primary consumer id is captured first because the later steps report it as the agent. If
     * the active dialog belongs to this conversation, it is cleared before the stored conversation
     * is updated.
     */
    private void closeConversation(final ConversationData conversationData, final boolean batch) {
        final String assignedAgentId = conversationData.getPrimaryConsumerId();
        final ArrayList dialogs = new ArrayList();
        Dialog activeDialog = session.dialogManager.getDefault();
        if (activeDialog != null && activeDialog.getConversationId().equals(conversationData.conversationId)) {
            session.dialogManager.clearActiveDialog();
        }
        final HashMap newDialogsMap = DialogManager.toDialogMap(conversationData);
        // mergeDialogs fills the shared dialogs list on success. updateClosedDialogs then closes
        // those dialogs, and publishCloseEvent dispatches the close event if the stored
        // conversation is CLOSE.
        session.consumerConversations.deferUpdateConversation(conversationData, batch)
                .setOnSuccess(() -> mergeDialogs(conversationData, dialogs, newDialogsMap))
                .onResult((insertResult) -> updateClosedDialogs(dialogs, newDialogsMap, assignedAgentId, conversationData, batch, (Conversation) insertResult))
                .onResult((insertResult) -> publishCloseEvent((Conversation) insertResult))
                .execute();
    }

    /**
     * Returns with a logged error when the dialog reports itself open or is a COBROWSE dialog.
     * Otherwise the stored dialog is closed, assignments are rechecked, and a close event is
     * published.
     */
    private void closeDialog(final ConversationData conversationData, final Dialog dialog, final boolean batch) {
        if (dialog.isOpen() || dialog.getChannelType() == ChannelType.ChannelKind.COBROWSE) {
            Logger.log.reportError(TAG, ErrorCode.ERR_000000C1, "Cannot close a closed dialog");
            return;
        }
        // Captured before the close task runs; updateClosedDialog writes it back onto the dialog.
        final String curAssignedAgentId = dialog.getAssignedAgentId();
        session.dialogManager.closeUpdatedDialog(conversationData, dialog, batch)
                .setOnSuccess(() -> updateAssignmentForDialog(conversationData, dialog))
                .onResult((closedDialog) -> updateClosedDialog(dialog, curAssignedAgentId, conversationData, (Dialog) closedDialog))
                .onResult((closedDialog) -> publishDialogCloseEvent((Dialog) closedDialog))
                .execute();
    }


    /**
     * Applies one changed conversation. OPEN on the active conversation syncs its dialogs; OPEN on
     * any other conversation creates it locally; CLOSE closes it. Afterwards every participant
     * group is announced, against the chosen dialog's id or, when there is no dialog, the
     * conversation id.
     */
    private void processConversation(ConversationData updatedConversation) {
        Dialog dialog = null;
        switch (updatedConversation.state) {
            case OPEN: {
                final Dialog activeDialog = session.dialogManager.getDefault();
                ArrayList dialogs = DialogManager.toDialogs(updatedConversation);
                // The active dialog's conversation is treated as already known; any other OPEN
                // conversation goes to createNewConversation.
                if (activeDialog != null && updatedConversation.conversationId.equals(activeDialog.getConversationId())) {
                    for (Object o : dialogs) {
                        Dialog currentDialog = (Dialog) o;
                        DialogState updatedDialogState = currentDialog.getState();
                        Dialog dbDialog = session.dialogManager.find(currentDialog.getDialogId());
                        // An OPEN dialog not yet in the store becomes the new dialog. Finding a
                        // second one in the same conversation is only reported; the later one
                        // wins.
                        if (dbDialog == null && updatedDialogState == DialogState.OPEN) {

                            if (dialog != null) {
                                Logger.log.reportError(TAG, ErrorCode.ERR_000000BD, "Can't be! There are too many open dialogs in the same conversation");
                            }
                            dialog = currentDialog;
                        }
                        // Stored dialogs whose state changed are handled by their new state: OPEN
                        // makes them the new dialog, CLOSE closes them.
                        if (dbDialog != null && dbDialog.getState() != updatedDialogState) {
                            switch (updatedDialogState) {
                                case OPEN:
                                    if (dialog != null) {
                                        Logger.log.reportError(TAG, ErrorCode.ERR_000000BE, "Can't be! There are too many open dialogs in the same conversation");
                                    }
                                    dialog = currentDialog;
                                    break;
                                case CLOSE:
                                    // Batch is the inverse of firstClosedConversation, so dialog
                                    // closes run batched only after the first conversation close
                                    // has been seen.
                                    closeDialog(updatedConversation, currentDialog, !firstClosedConversation);
                                    break;
                                default:
                                    Logger.log.reportError(TAG, ErrorCode.ERR_000000BF, "This scenario can't occur! conversation data: " + Logger.log.toLoggable(updatedConversation));
                            }
                        }
                    }
                    if (dialog != null) {
                        // A new COBROWSE dialog is stored as CLOSE before it is added and made
                        // active.
                        if (dialog.getChannelType().equals(ChannelType.ChannelKind.COBROWSE)) {
                            dialog.setState(DialogState.CLOSE);
                        }
                        addDialogToConversation(updatedConversation, dialog);
                        session.dialogManager.setActiveDialog(dialog);
                    }

                    Logger.log.debug(TAG, "Updating current conversation TTR In DB . conversation id = " + updatedConversation.conversationId);
                    // These steps use the previous active dialog, not the new one, and then write
                    // the conversation and its dialog updates to the store.
                    queryUnreadMessages(updatedConversation, activeDialog, updatedConversation.sourceType);
                    updateAgentAssignment(updatedConversation, activeDialog);
                    session.consumerConversations.updateConversation(updatedConversation);
                    session.dialogManager.applyUpdates(updatedConversation);
                    // The effective time-to-respond comes from the conversation's timeout, start
                    // time and last activity, and is passed on together with the conversation
                    // kind.
                    long effective_TTR = agentNotifier.computeEffectiveTtr
                            (updatedConversation.name, updatedConversation.timeoutMillis, updatedConversation.startTime, updatedConversation.lastActivity);
                    agentNotifier.updateTtrType(updatedConversation.kind, effective_TTR, updatedConversation.displayName);
                } else {
                    Logger.log.info(TAG, "New conversation! id = " + updatedConversation.conversationId + ", time = " + updatedConversation.lastActivity);
                    createNewConversation(updatedConversation);

                }
                // Replaces any new dialog found above, so the participant updates below target the
                // dialog that was active when this method started.
                dialog = activeDialog;
            }
            break;
            case CLOSE:
                dialog = session.dialogManager.getDefault();
                Logger.log.debug(TAG, "Closing conversation : " + updatedConversation.conversationId + ", firstClosedConversation = " + firstClosedConversation + ", mNumCloseConversations = " + numCloseConversations + ", mNumOpenConversations = " + numOpenConversations);
                boolean batch;
                // The first close gives batch true and every later close gives false.
                if (firstClosedConversation) {
                    firstClosedConversation = false;
                    batch = true;
                } else {
                    batch = false;
                }
                closeConversation(updatedConversation, batch);
                break;
        }
        // A CLOSE conversation or a missing active dialog falls back to the current default
        // dialog.
        if (dialog == null) {
            dialog = session.dialogManager.getDefault();
        }
        if (dialog != null) {
            // The joined, expired, other and additional agent groups are announced as AGENT and
            // the controllers as CONTROLLER, all against the dialog id.
            String dialogId = dialog.getDialogId();
            String displayName = updatedConversation.displayName;
            agentNotifier.notifyParticipants(
                    displayName,
                    updatedConversation.consumer.joinedAgents,
                    MessageParams.ParticipantRole.AGENT,
                    dialogId,
                    true, false);

            agentNotifier.notifyParticipants(
                    displayName,
                    updatedConversation.consumer.expiredAgents,
                    MessageParams.ParticipantRole.AGENT,
                    dialogId,
                    true, false);

            agentNotifier.notifyParticipants(
                    displayName,
                    updatedConversation.consumer.otherAgents,
                    MessageParams.ParticipantRole.AGENT,
                    dialogId,
                    true, false);

            agentNotifier.notifyParticipants(
                    displayName,
                    updatedConversation.consumer.additionalAgents,
                    MessageParams.ParticipantRole.AGENT,
                    dialogId,
                    true, false);

            agentNotifier.notifyParticipants(
                    displayName,
                    updatedConversation.consumer.controllers,
                    MessageParams.ParticipantRole.CONTROLLER,
                    dialogId,
                    true, false);
        } else {
            // With no dialog at all, the same five groups are announced against the conversation
            // id.
            String conversationId = updatedConversation.conversationId;
            String displayName = updatedConversation.displayName;
            agentNotifier.notifyParticipants(
                    displayName,
                    updatedConversation.consumer.joinedAgents, MessageParams.ParticipantRole.AGENT, conversationId, true, false);

            agentNotifier.notifyParticipants(
                    displayName,
                    updatedConversation.consumer.expiredAgents, MessageParams.ParticipantRole.AGENT, conversationId, true, false);


            agentNotifier.notifyParticipants(
                    displayName,
                    updatedConversation.consumer.otherAgents, MessageParams.ParticipantRole.AGENT, conversationId, true, false);

            agentNotifier.notifyParticipants(
                    displayName,
                    updatedConversation.consumer.additionalAgents, MessageParams.ParticipantRole.AGENT, conversationId, true, false);

            agentNotifier.notifyParticipants(
                    displayName,
                    updatedConversation.consumer.controllers, MessageParams.ParticipantRole.CONTROLLER, conversationId, true, false);
        }

    }

    /**
     * Holds the consumerConversations lock so the failure flag, the record's synced flag and the
     * loaded state are read and written together.
     */
    private void updateSyncState() {
        boolean dirtyTable;
        ConversationRecord conversation;
        synchronized (session.consumerConversations) {
            dirtyTable = session.consumerConversations.hasFailedFirstFetch(brandId) ? true : false;
            conversation = session.connectionManager.findRecord(brandId);
            if (conversation != null) {
                conversation.setSynced(!dirtyTable);
            }
            // Loaded is true only when no conversations are left and the first fetch has not
            // failed. For example, a count of -1 with no failure gives true, while a count of 2
            // gives false.
            session.conversationManager.setLoaded((numUpdatedConversations.get() <= 0 && !dirtyTable) ? true : false);
        }
    }

    /**
     * Announces the conversation's primary consumer id as the dialog's agent when any of the three
     * assignment checks holds.
     */
    private void updateAgentAssignment(ConversationData conversationData, Dialog dialog) {
        if (isAgentAddedToDialog(conversationData, dialog)
                || isAgentRemovedFromDialog(conversationData, dialog)
                || isAgentChangedOnDialog(conversationData, dialog)) {
            String assignedAgentId = conversationData.getPrimaryConsumerId();
            if (TextUtils.isEmpty(assignedAgentId)) {
                Logger.log.info(TAG, "Assigned agent for conversation " + conversationData.conversationId + " was cleared");
                // An empty id is sent as null inside the array so that receivers clear the
                // assignment.
                assignedAgentId = null;
            } else {
                Logger.log.info(TAG, "new Assigned agent for conversation " + conversationData.conversationId);
            }
            agentNotifier.notifyParticipants(
                    conversationData.displayName, new String[]{assignedAgentId},
                    MessageParams.ParticipantRole.AGENT, dialog.getDialogId(),
                    true, true);
        }
    }

    /**
     * If a saved long row id exists, a pending local conversation is replaced with a copy that
     * carries the server id and is marked OPEN, and its temp dialog and messages are moved over.
     * Otherwise a new current conversation is stored and each of its dialogs is added. Both paths
     * end with an update event.
     */
    private void createNewConversation(ConversationData updatedConversation) {
        Long existingId = session.consumerConversations.getSavedLongId();
        if (existingId != null) {
            ConversationData conversationData = new ConversationData();
            conversationData.rowId = existingId;
            conversationData.conversationId = updatedConversation.conversationId;
            conversationData.displayName = updatedConversation.displayName;
            conversationData.kind = updatedConversation.kind;
            conversationData.state = ConversationState.OPEN;
            // The copy's last activity is the start time of the first dialog in the server data.
            DialogPayload updatedDialog = updatedConversation.dialogs[0];
            if (updatedDialog != null) {
                conversationData.lastActivity = updatedDialog.startTimestamp;
            }
            Logger.log.debug(TAG, "new conversation created. " + conversationData.conversationId);
            // When no replace task is returned, the temp ids are replaced straight away on this
            // thread.
            AsyncTask<Conversation> closeAsync = session.consumerConversations.replacePendingConversation(conversationData);
            if (closeAsync != null) {
                closeAsync.onResult((insertResult) -> onConversationCreateResult(conversationData, (Conversation) insertResult)).execute();
            } else {
                replaceTempMessageIds(conversationData);
            }
            ConversationUpdateEvent appEvent = new ConversationUpdateEvent(conversationData.conversationId);
            appEvent.setCloseReason(null);
            session.eventDispatcher.dispatchUpdate(appEvent);
        } else {
            // The agent is announced only when the server data has a primary consumer id.
            Conversation newConversation = session.consumerConversations.createNewCurrentConversation(updatedConversation);

            Logger.log.debug(TAG, "We have new Current Dialog! " + newConversation.getConversationId() + ". Sending request to query messages and update assigned agent details");
            if (!TextUtils.isEmpty(updatedConversation.getPrimaryConsumerId())) {
                String[] assignedAgentId = new String[]{updatedConversation.getPrimaryConsumerId()};
                agentNotifier.notifyParticipants(
                        updatedConversation.displayName, assignedAgentId,
                        MessageParams.ParticipantRole.AGENT, newConversation.getConversationId(),
                        true, true);
            }
            ArrayList newDialogs = DialogManager.toDialogs(updatedConversation);

            if (!newDialogs.isEmpty()) {
                for (Object newDialog : newDialogs) {
                    addDialogToConversation(updatedConversation, (Dialog) newDialog);
                }
                // Every dialog is added, but only the one getOpenDialog selects becomes active;
                // with none, the active dialog stays unchanged.
                Dialog openDialogFromArray = DialogManager.getOpenDialog(newDialogs);

                if (openDialogFromArray != null) {
                    session.dialogManager.setActiveDialog(openDialogFromArray);
                }
            } else {
                Logger.log.reportError(TAG, ErrorCode.ERR_000000C0, "Conversation data has no dialogs!  conversationData: " + Logger.log.toLoggable(updatedConversation));
            }
            long effective_TTR = agentNotifier.computeEffectiveTtr
                    (updatedConversation.name, updatedConversation.timeoutMillis, updatedConversation.startTime, updatedConversation.lastActivity);
            agentNotifier.updateTtrType(updatedConversation.kind, effective_TTR, updatedConversation.displayName);
            ConversationUpdateEvent appEvent = new ConversationUpdateEvent(updatedConversation.conversationId);
            appEvent.setCloseReason(null);
            session.eventDispatcher.dispatchUpdate(appEvent);
        }
    }

    /**
     * Always returns true, even when the brand check fails and nothing is processed.
     */
    protected boolean handleUmsConversations(final List umsConversations) {

        if (brandId == null || session.connectionManager.findRecord(brandId) == null) {
            Logger.log.warn(TAG, "handle: Cannot get connection for brand " + brandId + ". Exit handle");
            return true;
        }
        // Set before any INCA call so completions counted on the UMS-only path have a total to
        // lower.
        numUpdatedConversations.set(umsConversations.size());
        Logger.log.debug(TAG, "umsConversations: " + umsConversations.toString());
        Conversation syncedConversation = session.consumerConversations.getLatestConversation(brandId);
        long start, end;
        boolean dirtyTable = session.consumerConversations.hasFailedFirstFetch(brandId);
        // The latest stored conversation's update time is used when one exists; otherwise the sync
        // time parse recorded is used.
        long lastUpdate = (syncedConversation == null) ? lastSyncTime : syncedConversation.getLastUpdateTime();
        // The INCA window starts at the synced conversation's start time. It starts from 0,
        // meaning everything, when nothing is synced or the first fetch failed.
        start = (syncedConversation != null && !dirtyTable) ? syncedConversation.getStartTimestamp() : 0;
        // The window ends at the first UMS conversation's last activity, or now when the list is
        // empty.
        if (umsConversations.isEmpty()) {
            end = System.currentTimeMillis();
        } else {
            ConversationData firstInLine = (ConversationData) umsConversations.get(0);
            end = firstInLine.lastActivity;
        }

        // This reads as (incaEnabled and not updated within the last day) or dirtyTable, so a
        // failed first fetch always queries INCA.
        if (incaEnabled && !TimeFormatter.isWithinLastDay(lastUpdate) || dirtyTable) {
            for (Object umsConversation : umsConversations) {
                Logger.log.debug("ums conversation list: ", ((ConversationData) umsConversation).conversationId +
                        " startTs: " + new Date(((ConversationData) umsConversation).lastActivity) +
                        " ,  endTs: " + new Date(((ConversationData) umsConversation).startTime));
            }
            new IncaConversationsListRequest(session, brandId, start, end, 0,
                    new ChatCallback<ArrayList<IncaConversation>, Throwable>() {
                        @Override
                        public void onSuccess(final ArrayList<IncaConversation> incaConversationList) {
                            // Both callback results are moved onto TaskRunner before any handling
                            // runs.
                            TaskRunner.execute(() -> onIncaSuccess(incaConversationList, umsConversations));
                        }

                        public void postFailure(final Exception ex) {
                            TaskRunner.execute(() -> onIncaFailure(ex, umsConversations));
                        }

                        private void onIncaSuccess(ArrayList incaConversationList, List umsConversations) {
                            // Convert INCA conversation
                            List convertedConversations = new ArrayList<>(incaConversationList.size());
                            for (Object conv : incaConversationList) {
                                Logger.log.debug("IncaGetConversationsListRequest::ICallback", (((IncaConversation) conv).conversationId + " startTs: " + new Date(((IncaConversation) conv).startTime) + " ,  endTs: " + new Date(((IncaConversation) conv).endTime)));
                                convertedConversations.add(new ConversationData((IncaConversation) conv, brandId));
                            }
                            Logger.log.debug("IncaGetConversationsListRequest::ICallback", "incaConversations: " + convertedConversations);
                            // Set the total number of conversations we've received.
                            numUpdatedConversations.set(umsConversations.size() + convertedConversations.size());
                            handleConversations(umsConversations, convertedConversations);
                        }

                        private void onIncaFailure(Exception ex, List umsConversations) {
                            Logger.log.warnWithCause("IncaGetConversationsListRequest::ICallback", "Error while trying to receive conversation list from INCA. error: ", ex);
                            // On failure only the UMS list is handled; the counter keeps its
                            // UMS-only value.
                            handleConversations(umsConversations, null);
                        }

                        @Override
                        public void onError(Throwable e) {
                            postFailure((Exception) e);
                        }
                    }).execute();
        } else {
            handleConversations(umsConversations, null);
        }
        return true;
    }

    /**
     * Protected and called from the constructor, so an override runs before the subclass's own
     * fields are initialised.
     */
    protected void initSenders() {
        agentNotifier = new ConversationUtils(session);
        subscriber = new DialogSubscriber(session);
    }

    /**
     * Returns an empty list when the JSON cannot be parsed. Otherwise it sets the brand and sync
     * fields handle needs, then builds one ConversationData for each valid UPSERT or DELETE change
     * that has a state. The list is sorted by ConversationData's natural ordering before it is
     * returned.
     */
    @Override
    protected List parse(JSONObject response) {
        ConversationNotification conversationNotification = null;
        try {
            conversationNotification = new ConversationNotification(response);
        } catch (JSONException ex) {
            Logger.log.errorWithCause(TAG, "Exception parsing JSON: ", ex);
        }

        ArrayList mUpdateConversationList = new ArrayList();

        if (conversationNotification != null) {
            subscriptionId = conversationNotification.body.getSubscriptionId();
            brandId = session.connectionManager.getBrandId(conversationNotification.body.getSubscriptionId());

            boolean isConsumer = session.connectionManager.isConsumerUpdated(subscriptionId);
            boolean isError = session.consumerConversations.hasFailedFirstFetch(brandId);

            Logger.log.debug(TAG, "is consumer updated: " + isConsumer + " was error occurred " + isError);
            // For example, a consumer that is already updated but whose first fetch failed still
            // gets a full fetch.
            needsFullFetch = (!isConsumer || isError);
            lastSyncTime = session.connectionManager.getLastSyncTime(brandId);
            // The update time is recorded before handling, so it is stored even if handling exits
            // early.
            session.connectionManager.setLastUpdateTime(conversationNotification.body.getSubscriptionId(), System.currentTimeMillis());
            incaEnabled = session.connectionManager.isIncaSyncRequired(brandId);
            // Cleared here so later notifications skip INCA unless the flag is set again.
            session.connectionManager.setIncaSyncRequired(brandId, false);

            MessageWrapper[] notifications = conversationNotification.body.getChanges();
            for (MessageWrapper messageWrapper : notifications) {
                // Cobrowse payloads are broadcast for every change, before the type and validity
                // checks below.
                handleCobrowseMessages(messageWrapper.info != null ? messageWrapper.info.details : null);

                // A change is kept only if its info has details and a conversation id and its type
                // is UPSERT or DELETE; changes with no state are also dropped.
                if (isValidConversationInfo(messageWrapper.info) &&
                        (TextUtils.equals("UPSERT", messageWrapper.type) || TextUtils.equals("DELETE", messageWrapper.type))) {
                    if (messageWrapper.info.details.getState() != null) {
                        ConversationState conversationState = messageWrapper.info.details.getState();

                        switch (conversationState) {
                            case OPEN:
                                numOpenConversations.incrementAndGet();
                                break;
                            // LOCKED is rewritten to CLOSE and falls through, so it is counted,
                            // stored and processed as a closed conversation.
                            case LOCKED:
                                conversationState = ConversationState.CLOSE;
                            case CLOSE:
                                // A DELETE close sets the brand's hide-closed preference; a later
                                // UPSERT close removes it, but only when it is currently set.
                                if (TextUtils.equals("DELETE", messageWrapper.type)) {
                                    Logger.log.debug(TAG, "Parsing CLOSE event with type DELETE - " +
                                            "Setting PREF_HIDE_CLOSED_CONVERSATIONS" +
                                            " shared preferences key to TRUE");
                                    PreferenceManager.getInstance().putBoolean("hide_closed_conversations", brandId, true);

                                } else if (TextUtils.equals("UPSERT", messageWrapper.type)
                                        && PreferenceManager.getInstance().getBoolean("hide_closed_conversations", brandId, false)) {
                                    Logger.log.debug(TAG, "Parsing CLOSE event with type UPSERT - " +
                                            "Clearing PREF_HIDE_CLOSED_CONVERSATIONS" +
                                            " key from shared preferences");
                                    PreferenceManager.getInstance().remove("hide_closed_conversations", brandId);
                                }
                                numCloseConversations.incrementAndGet();
                                break;
                        }

                        // Built from the possibly rewritten state, so a LOCKED change is stored as
                        // CLOSE.
                        ConversationData convData = new ConversationData(conversationState, messageWrapper.info, brandId);
                        mUpdateConversationList.add(convData);
                        ArrayList<DialogPayload> dialogData = new ArrayList();
                        dialogData.addAll(Arrays.asList(convData.dialogs));
                        // Newest dialog first
                        Collections.sort(dialogData, (o1, o2) -> compareByStartTime(o1, o2));

                        // Only COBROWSE payloads go to CobrowseManager, newest first, together
                        // with the change info and the primary consumer id.
                        for (DialogPayload currentDialog : dialogData) {
                            if (currentDialog.channelType == ChannelType.ChannelKind.COBROWSE)
                                CobrowseManager.INSTANCE.handleDialog(brandId, session, (DialogPayload) currentDialog,
                                        messageWrapper.info,
                                        convData.getPrimaryConsumerId());
                        }
                    }
                }
            }
            Collections.sort(mUpdateConversationList);
        }
        return mUpdateConversationList;
    }

    /**
     * Type name of the notifications this handler accepts.
     */
    @Override
    public String getTypeName() {
        return "cqm.ExConversationChangeNotification";
    }

    /**
     * The response is the list parse returned; the result is always true.
     */
    @Override
    protected boolean handle(Object response) {
        return handleUmsConversations(((List) response));
    }
}
