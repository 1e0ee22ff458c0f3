/*
 * Error raised when the type of a returned file cannot be determined.
 */
package app.picker;

import expo.modules.kotlin.exception.CodedException;

public final class UnknownReturnTypeException extends CodedException {
    public UnknownReturnTypeException() {
        super("Can not deduce type of the returned file", null, 2, null);
    }
}
