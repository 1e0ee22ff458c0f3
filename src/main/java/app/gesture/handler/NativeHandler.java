package app.gesture.handler;

/**
 * A handler around a native view's own touch handling.
 */
public interface NativeHandler extends BaseHandler {
}
