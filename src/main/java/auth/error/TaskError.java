package auth.error;

/**
 * The detailed reason a start-up task failed.
 */
public interface TaskError {
}
