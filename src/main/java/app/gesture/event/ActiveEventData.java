/*
 * Carries the position fields of an active-state gesture on top of the common handler data. The
 * constructor copies the values from the handler, and populateEventData writes them into a React
 * Native map after the common keys.
 */
package app.gesture.event;

import app.gesture.handler.ActiveHandler;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;

import kotlin.jvm.internal.Intrinsics;

public final class ActiveEventData extends HandlerEventData {
   private final float x;
   private final float y;
   private final float absoluteX;
   private final float absoluteY;

   public ActiveEventData(ActiveHandler handler) {
      Intrinsics.checkNotNullParameter(handler, "handler");
      super(handler);
      // Copied once, so later changes to the handler do not alter an event that has already been
      // built.
      this.x = handler.getX();
      this.y = handler.getY();
      this.absoluteX = handler.getAbsoluteX();
      this.absoluteY = handler.getAbsoluteY();
   }

   @Override
   public void populateEventData(WritableMap eventData) {
      Intrinsics.checkNotNullParameter(eventData, "eventData");
      super.populateEventData(eventData);
      // Pixels are converted to density-independent units; 300 px at density 3 becomes 100.0.
      eventData.putDouble("x", (double)PixelUtil.toDIPFromPixel(this.x));
      eventData.putDouble("y", (double)PixelUtil.toDIPFromPixel(this.y));
      eventData.putDouble("absoluteX", (double)PixelUtil.toDIPFromPixel(this.absoluteX));
      eventData.putDouble("absoluteY", (double)PixelUtil.toDIPFromPixel(this.absoluteY));
   }
}
