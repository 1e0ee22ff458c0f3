package app.task;

import messaging.core.ActionType;

/**
 * Receives the outcome of one session step or conversation command.
 */
public interface InitStepListener {

    void onSuccess();

    void onFailure(ActionType action, Throwable error);
}
