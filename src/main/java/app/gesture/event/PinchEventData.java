/*
 * Pinch gesture payload that adds scale, focal point and velocity to the common handler data.
 */
package app.gesture.event;

import app.gesture.handler.PinchHandler;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;

import kotlin.jvm.internal.Intrinsics;

public final class PinchEventData extends HandlerEventData {
   private final double scale;
   private final float focalX;
   private final float focalY;
   private final double velocity;

   public PinchEventData(PinchHandler handler) {
      Intrinsics.checkNotNullParameter(handler, "handler");
      super(handler);
      // Scale and velocity are doubles and the focal point is in float pixels, matching the
      // handler getters.
      this.scale = handler.getScale();
      this.focalX = handler.getFocalX();
      this.focalY = handler.getFocalY();
      this.velocity = handler.getVelocity();
   }

   @Override
   public void populateEventData(WritableMap eventData) {
      Intrinsics.checkNotNullParameter(eventData, "eventData");
      super.populateEventData(eventData);
      // Only the focal point goes through pixel conversion. Scale and velocity are written
      // unchanged; a scale of 1.5 stays 1.5.
      eventData.putDouble("scale", this.scale);
      eventData.putDouble("focalX", (double)PixelUtil.toDIPFromPixel(this.focalX));
      eventData.putDouble("focalY", (double)PixelUtil.toDIPFromPixel(this.focalY));
      eventData.putDouble("velocity", this.velocity);
   }
}
