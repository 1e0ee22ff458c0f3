package app.gesture.handler;

/**
 * A handler that reports the pointer's position, in pixels: in the view and on the screen.
 */
public interface ActiveHandler extends BaseHandler {
   float getX();

   float getY();

   float getAbsoluteX();

   float getAbsoluteY();
}
