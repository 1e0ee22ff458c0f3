/*
 * Base for gesture event payloads. It snapshots the pointer count, handler tag, state and pointer
 * type from a handler when built. Subclasses call populateEventData through super first and then
 * add their own keys.
 */
package app.gesture.event;

import app.gesture.handler.BaseHandler;

import com.facebook.react.bridge.WritableMap;

import kotlin.jvm.internal.Intrinsics;

public abstract class HandlerEventData {
   private final int numberOfPointers;
   private final int handlerTag;
   private final int state;
   private final int pointerType;

   public HandlerEventData(BaseHandler handler) {
      Intrinsics.checkNotNullParameter(handler, "handler");
      super();
      // Read at construction, so the event keeps the handler's values from that moment.
      this.numberOfPointers = handler.getNumberOfPointers();
      this.handlerTag = handler.getHandlerTag();
      this.state = handler.getState();
      this.pointerType = handler.getPointerType();
   }

   public void populateEventData(WritableMap eventData) {
      Intrinsics.checkNotNullParameter(eventData, "eventData");
      eventData.putInt("numberOfPointers", this.numberOfPointers);
      eventData.putInt("handlerTag", this.handlerTag);
      eventData.putInt("state", this.state);
      eventData.putInt("pointerType", this.pointerType);
   }
}
