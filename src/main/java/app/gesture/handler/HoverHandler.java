package app.gesture.handler;

/**
 * A hover handler.
 */
public interface HoverHandler extends BaseHandler {
   boolean isPointerInside();
}
