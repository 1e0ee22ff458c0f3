/*
 * Handles the HTTP response of an AgentProfileRequest. A non-empty body is parsed into an agent
 * Participant, which is then announced to the conversation manager, stored, and handed to the
 * request's response handler. When the request names a dialog, the Participant is also matched
 * against that dialog. Bot and controller senders are also recorded as added agents and linked to
 * dialogs on a TaskRunner task, and request state is read through AgentProfileRequest's static
 * accessors.
 */
package app.requests;

import ams.dialogs.AgentDetailsParser;
import ams.dialogs.Dialog;
import ams.dialogs.Participant;
import ams.dialogs.SenderType;

import android.text.TextUtils;

import core.ChatCallback;
import logging.Logger;
import model.MessageParams;
import tasks.TaskRunner;

import java.util.Set;

import errors.ErrorCode;

/**
 * Turns the agent-details response into a stored agent Participant, then links and syncs it with
 * dialogs.
 */
class AgentProfileCallback implements ChatCallback {
    final AgentProfileRequest request;

    AgentProfileCallback(AgentProfileRequest request) {
        this.request = request;
    }

    /**
     * Records the agent in the account's added-agents set and links it to dialogs only the first
     * time. Set.add returns false for an agent already in the set, so a repeat call saves nothing
     * and links nothing.
     */
    private void linkAgentToDialogs() {
        Set<String> addedAgents = AgentProfileRequest.getServices(request).messageStore.getAddedAgents(AgentProfileRequest.getAccountId(request));
        if (addedAgents.add(AgentProfileRequest.getAgentId(request))) {
            AgentProfileRequest.getServices(request).messageStore.saveAddedAgents(AgentProfileRequest.getAccountId(request), addedAgents);

            // Link the new agent with all loaded dialogs when no single dialog is known
            if (AgentProfileRequest.getDialogId(request) == null || AgentProfileRequest.getAgentId(request) == null) {
                Set<String> dialogIds = AgentProfileRequest.getServices(request).dialogManager.getTrackedDialogIds();
                for (String id : dialogIds) {
                    // Each tracked dialog gets its own addAgentToDialog command, executed one
                    // after another in this loop.
                    AgentProfileRequest.getServices(request).conversationManager.addAgentToDialog(id, AgentProfileRequest.getAgentId(request)).execute();
                }
            } else {
                AgentProfileRequest.getServices(request).conversationManager.addAgentToDialog(AgentProfileRequest.getDialogId(request), AgentProfileRequest.getAgentId(request)).execute();
            }
        }
    }

    private void onAgentDetailsResult(Participant message, Dialog dialog) {
        // The details event is dispatched only when the fetched dialog exists and its assigned
        // agent is this request's agent. TextUtils.equals also counts two nulls as equal.
        if (null != dialog && TextUtils.equals(dialog.getAssignedAgentId(), AgentProfileRequest.getAgentId(request))) {
            Logger.instance.debug("AgentProfileRequest", "onResult: Calling agent details callback");
            AgentProfileRequest.getServices(request).eventDispatcher.dispatchAgentDetails(message, dialog.isOpen());
        }
        Logger.instance.debug("AgentProfileRequest", "got agent details (" + AgentProfileRequest.getAgentId(request) + ") related to dialog ID: " + AgentProfileRequest.getDialogId(request));

        // The UI refresh depends only on the request's updateUi flag, not on the agent match
        // above.
        if (AgentProfileRequest.shouldUpdateUi(request)) {
            Logger.instance.debug("AgentProfileRequest", "Updating ui with agent details! ");
            AgentProfileRequest.getServices(request).conversationManager.notifyAgentUpdated(AgentProfileRequest.getDialogId(request));
        }
    }

    @Override
    public void onSuccess(Object object) {
        String response = (String) object;
        onDetailsReceived(response);
    }

    public void onDetailsError(Exception error) {
        Logger.instance.error("AgentProfileRequest", ErrorCode.ERR_000000C6, "JSONException", error);
        if (null != AgentProfileRequest.getResponseHandler(request)) {
            AgentProfileRequest.getResponseHandler(request).onError(error);
        }
    }

    public void onDetailsReceived(String response) {
        if (!TextUtils.isEmpty(response)) {
            Logger.instance.debug("AgentProfileRequest", "onSuccess with agent details " + response);
            // Drops the dialog request that execute registered for this dialog ID; removeAgent
            // skips this for an empty ID.
            AgentProfileRequest.removeAgentFor(request);

            AgentDetailsParser agentDetailsParser = new AgentDetailsParser(response);
            Participant message = new Participant(agentDetailsParser.getName(), agentDetailsParser.getAvatarUrl(), MessageParams.ParticipantRole.AGENT);
            message.setId(agentDetailsParser.getId());
            message.setTitle(agentDetailsParser.getTitle());
            message.setAccountId(AgentProfileRequest.getAccountId(request));
            message.setAgentId(AgentProfileRequest.getAgentId(request));
            message.setDisplayName(agentDetailsParser.getDisplayName());
            message.setDepartment(agentDetailsParser.getDepartment());

            // getSenderType is compared with equals, so it must return a non-null value here.
            if (agentDetailsParser.getSenderType().equals(SenderType.BOT) || agentDetailsParser.getSenderType().equals(SenderType.CONTROLLER)) {
                TaskRunner.execute(this::linkAgentToDialogs);
            }

            // The Participant is reported and stored before any dialog lookup, so the handler sees
            // it even when no dialog ID was given.
            AgentProfileRequest.getServices(request).conversationManager.onParticipantAdded(message);
            AgentProfileRequest.getServices(request).messageStore.addParticipant(message);

            if (null != AgentProfileRequest.getResponseHandler(request)) {
                AgentProfileRequest.getResponseHandler(request).onSuccess(message);
            }

            // Without a dialog ID there is nothing to match, so the flow ends after the handler
            // has been told.
            if (TextUtils.isEmpty(AgentProfileRequest.getDialogId(request))) {
                Logger.instance.debug("AgentProfileRequest", "onResult: updating agent details. without conversation id.");
                return;
            }

            // Looks up the dialog through a task; onAgentDetailsResult receives the query's result
            // cast to Dialog and null-checks it.
            AgentProfileRequest.getServices(request).dialogManager.queryDialogByIdTask(AgentProfileRequest.getDialogId(request)).onResult(obj -> onAgentDetailsResult(message, (Dialog) obj)).execute();

        } else {
            // A null or empty body is reported to the handler as an "Empty response" exception,
            // and nothing is stored.
            if (null != AgentProfileRequest.getResponseHandler(request)) {
                AgentProfileRequest.getResponseHandler(request).onError(new Exception("Empty response"));
            }
        }
    }

    @Override
    public void onError(Throwable error) {
        onDetailsError((Exception) error);
    }
}
