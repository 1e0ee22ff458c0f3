/*
 * Rotation gesture payload that adds angle, anchor point and velocity to the common handler data.
 */
package app.gesture.event;

import app.gesture.handler.RotationHandler;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;

import kotlin.jvm.internal.Intrinsics;

public final class RotationEventData extends HandlerEventData {
   private final double rotation;
   private final float anchorX;
   private final float anchorY;
   private final double velocity;

   public RotationEventData(RotationHandler handler) {
      Intrinsics.checkNotNullParameter(handler, "handler");
      super(handler);
      // The values are copied once here, so the payload does not follow later handler updates.
      this.rotation = handler.getRotation();
      this.anchorX = handler.getAnchorX();
      this.anchorY = handler.getAnchorY();
      this.velocity = handler.getVelocity();
   }

   @Override
   public void populateEventData(WritableMap eventData) {
      Intrinsics.checkNotNullParameter(eventData, "eventData");
      super.populateEventData(eventData);
      // Rotation and velocity are written as they are. Only the anchor is converted, so 120 px at
      // density 3 becomes 40.0.
      eventData.putDouble("rotation", this.rotation);
      eventData.putDouble("anchorX", (double)PixelUtil.toDIPFromPixel(this.anchorX));
      eventData.putDouble("anchorY", (double)PixelUtil.toDIPFromPixel(this.anchorY));
      eventData.putDouble("velocity", this.velocity);
   }
}
