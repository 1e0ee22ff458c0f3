package infra;

/**
 * A unit of work of the SDK: a request to send, a state change to make, a task to run.
 */
public interface Command {

    void execute();
}
