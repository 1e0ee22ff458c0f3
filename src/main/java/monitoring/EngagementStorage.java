package monitoring;

import engagement.EngagementState;

/**
 * Keeps the state of the last engagement request.
 */
public class EngagementStorage {

    private volatile EngagementState lastState;

    public EngagementState getLastState() {
        return lastState;
    }

    public void setLastState(EngagementState lastState) {
        this.lastState = lastState;
    }
}
