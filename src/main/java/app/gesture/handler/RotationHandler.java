package app.gesture.handler;

/**
 * A rotation handler: rotation, anchor point in pixels, and velocity.
 */
public interface RotationHandler extends BaseHandler {
   double getRotation();

   float getAnchorX();

   float getAnchorY();

   double getVelocity();
}
