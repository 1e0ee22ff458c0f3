package app.executor;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs its tasks on the delegate one at a time, in the order they were given: the next task is
 * handed to the delegate only when the one before it has finished.
 */
final class SerialExecutor implements Executor {
   private final Executor delegate;
   private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
   private Runnable active;

   SerialExecutor(Executor delegate) {
      this.delegate = delegate;
   }

   @Override
   public synchronized void execute(Runnable command) {
      tasks.add(() -> {
         try {
            command.run();
         } finally {
            scheduleNext();
         }
      });
      if (active == null) {
         scheduleNext();
      }
   }

   private synchronized void scheduleNext() {
      active = tasks.poll();
      if (active != null) {
         delegate.execute(active);
      }
   }
}
