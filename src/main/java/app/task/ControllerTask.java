package app.task;

import messaging.core.ActionType;
import messaging.core.ConnectionStep;

/**
 * A step of the session initialization run by InitAmsSessionCommand. The step reports through
 * callback, which forwards to the listener set by the command.
 */
public abstract class ControllerTask {

    protected String brandId;
    protected final StepCallback callback = new StepCallback();
    private InitStepListener listener;

    public abstract void execute();

    /**
     * The session id of the controller is the brand id the step runs for.
     */
    public void setSessionId(String sessionId) {
        this.brandId = sessionId;
    }

    public void setListener(InitStepListener listener) {
        this.listener = listener;
    }

    public class StepCallback {

        public void complete() {
            listener.onSuccess();
        }

        public void fail(ConnectionStep step, Exception error) {
            listener.onFailure(ActionType.valueOf(step.name()), error);
        }
    }
}
