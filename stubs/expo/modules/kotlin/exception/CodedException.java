// Stand-in for Expo's CodedException: an exception with a code that JS sees with the message (here the
// class's simple name).
package expo.modules.kotlin.exception;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class CodedException extends Exception {
    public CodedException(String message) {
        this(message, null);
    }

    public CodedException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The form Kotlin compiles a call that leaves out the cause to (bit 2 of defaults: no cause). */
    public CodedException(String message, Throwable cause, int defaults, DefaultConstructorMarker marker) {
        this(message, (defaults & 2) != 0 ? null : cause);
    }

    public String getCode() {
        return getClass().getSimpleName();
    }
}
