package app.components;

import android.os.Trace;

/**
 * Nested trace sections of the calling thread: push opens one under a name, pop closes the latest.
 */
final class TraceStack {
   private TraceStack() {
   }

   static void push(String name) {
      Trace.beginSection(name);
   }

   static void pop() {
      Trace.endSection();
   }
}
