/*
 * Gives four log levels behind one interface, so code that writes through it can change where
 * lines go. getDefault returns one shared instance, which forwards each level to the matching
 * android.util.Log call under a fixed tag.
 */
package logging;

import android.util.Log;

/**
 * Where DebugLogger writes its lines.
 */
public interface LogBackend {

    void verbose(String message);

    void debug(String message);

    void info(String message);

    void warn(String message);

    /**
     * The backend that writes to android.util.Log under the tag "DebugLogger".
     */
    static LogBackend getDefault() {
        return AndroidLogBackend.INSTANCE;
    }

    final class AndroidLogBackend implements LogBackend {
        /**
         * The single shared instance; the private constructor leaves getDefault as the only way to
         * obtain it.
         */
        static final AndroidLogBackend INSTANCE = new AndroidLogBackend();
        private static final String TAG = "DebugLogger";

        private AndroidLogBackend() {
        }

        @Override
        public void verbose(String message) {
            Log.v(TAG, message);
        }

        @Override
        public void debug(String message) {
            Log.d(TAG, message);
        }

        @Override
        public void info(String message) {
            Log.i(TAG, message);
        }

        @Override
        public void warn(String message) {
            Log.w(TAG, message);
        }
    }
}
