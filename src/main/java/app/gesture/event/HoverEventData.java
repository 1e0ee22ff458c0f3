/*
 * Adds whether the pointer is inside to the common gesture payload, captured when the event is
 * built.
 */
package app.gesture.event;

import app.gesture.handler.HoverHandler;

import com.facebook.react.bridge.WritableMap;

import kotlin.jvm.internal.Intrinsics;

public final class HoverEventData extends HandlerEventData {
   private final boolean pointerInside;

   public HoverEventData(HoverHandler handler) {
      Intrinsics.checkNotNullParameter(handler, "handler");
      super(handler);
      this.pointerInside = handler.isPointerInside();
   }

   @Override
   public void populateEventData(WritableMap eventData) {
      Intrinsics.checkNotNullParameter(eventData, "eventData");
      super.populateEventData(eventData);
      // Written after the common keys, as a boolean rather than a number.
      eventData.putBoolean("pointerInside", this.pointerInside);
   }
}
