package app.gesture.handler;

/**
 * A pan (drag) handler.
 */
public interface PanHandler extends ActiveHandler {
}
