/*
 * Factories for two executors: a direct one that runs tasks inline, and a serial one built around
 * a given delegate.
 */
package app.executor;

import java.util.concurrent.Executor;

public abstract class ExecutorUtils {
   /**
    * Returns the one shared enum instance on every call.
    */
   public static Executor directExecutor() {
      return ExecutorUtils.DirectExecutor.INSTANCE;
   }

   public static Executor serialExecutor(Executor delegate) {
      return new SerialExecutor(delegate);
   }

   // Runs every task right away on the calling thread.
   private static enum DirectExecutor implements Executor {
      INSTANCE;

      @Override
      public void execute(Runnable command) {
         command.run();
      }

   }
}
