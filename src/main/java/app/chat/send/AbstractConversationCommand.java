/*
 * Holds the session, account, conversation and dialog ids and the retry flag that conversation
 * commands share, plus an optional step listener. Subclasses read these fields directly.
 */
package app.chat.send;

import app.task.InitStepListener;

import messaging.core.MessagingController;

import infra.Command;

/**
 * Base class for conversation commands that report to an {@link InitStepListener}.
 */
public abstract class AbstractConversationCommand implements Command {
    protected final MessagingController session;
    protected final String accountId;
    protected final String conversationId;
    protected final String dialogId;
    /**
     * Null until setCallback runs, so subclasses that report completion through it need it set
     * first.
     */
    protected InitStepListener callback = null;
    protected boolean retryOnFailure;

    public AbstractConversationCommand(MessagingController session, String accountId, String conversationId, String dialogId, boolean retryOnFailure) {
        this.session = session;
        this.accountId = accountId;
        this.conversationId = conversationId;
        this.dialogId = dialogId;
        this.retryOnFailure = retryOnFailure;
    }

    public void setCallback(InitStepListener callback) {
        this.callback = callback;
    }
}
