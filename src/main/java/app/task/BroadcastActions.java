package app.task;

/**
 * Local broadcast actions of the history fetch. The dialog id is appended to the action.
 */
public enum BroadcastActions {

    /**
     * Sent by SubscriptionManager.notifyDialogEvent when the first message event of a subscribed
     * dialog arrived.
     */
    DIALOG_FETCHED(SubscriptionManager.keys.getMessageEventCompletedKey());

    private final String action;

    BroadcastActions(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
