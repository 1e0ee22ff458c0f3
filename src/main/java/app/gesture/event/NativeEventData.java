/*
 * Gesture payload with only the common handler fields and nothing extra.
 */
package app.gesture.event;

import app.gesture.handler.NativeHandler;

import kotlin.jvm.internal.Intrinsics;

public final class NativeEventData extends HandlerEventData {
   public NativeEventData(NativeHandler handler) {
      Intrinsics.checkNotNullParameter(handler, "handler");
      super(handler);
   }
}
