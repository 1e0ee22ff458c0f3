package app.gesture.handler;

/**
 * A pinch handler: scale, focal point in pixels, and velocity.
 */
public interface PinchHandler extends BaseHandler {
   double getScale();

   float getFocalX();

   float getFocalY();

   double getVelocity();
}
