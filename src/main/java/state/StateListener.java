package state;

/**
 * Told when a state of the screen changes (for the feedback screen, whether an input gesture is in
 * progress).
 */
public interface StateListener {

    void onStateChanged(boolean state);
}
