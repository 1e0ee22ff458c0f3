/*
 * Tap gesture payload that adds local and absolute coordinates and a duration to the common
 * handler data.
 */
package app.gesture.event;

import app.gesture.handler.TapHandler;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;

import kotlin.jvm.internal.Intrinsics;

public final class TapEventData extends HandlerEventData {
   private final float x;
   private final float y;
   private final float absoluteX;
   private final float absoluteY;
   private final int duration;

   public TapEventData(TapHandler handler) {
      Intrinsics.checkNotNullParameter(handler, "handler");
      super(handler);
      // All five values are copied when the event is built.
      this.x = handler.getX();
      this.y = handler.getY();
      this.absoluteX = handler.getAbsoluteX();
      this.absoluteY = handler.getAbsoluteY();
      this.duration = handler.getDuration();
   }

   @Override
   public void populateEventData(WritableMap eventData) {
      Intrinsics.checkNotNullParameter(eventData, "eventData");
      super.populateEventData(eventData);
      // The four coordinates go from pixels to density-independent units (60 px at density 2 gives
      // 30.0).
      eventData.putDouble("x", (double)PixelUtil.toDIPFromPixel(this.x));
      eventData.putDouble("y", (double)PixelUtil.toDIPFromPixel(this.y));
      eventData.putDouble("absoluteX", (double)PixelUtil.toDIPFromPixel(this.absoluteX));
      eventData.putDouble("absoluteY", (double)PixelUtil.toDIPFromPixel(this.absoluteY));
      // Duration is an int and is written with putInt, without any unit conversion.
      eventData.putInt("duration", this.duration);
   }
}
