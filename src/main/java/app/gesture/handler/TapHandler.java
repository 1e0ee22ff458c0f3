package app.gesture.handler;

/**
 * A tap handler: the position and how long the pointer stayed down.
 */
public interface TapHandler extends ActiveHandler {
   int getDuration();
}
