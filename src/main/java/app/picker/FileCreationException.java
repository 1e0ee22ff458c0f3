/*
 * Error raised when a file cannot be created. The message quotes the path, and the path must not
 * be null.
 */
package app.picker;

import expo.modules.kotlin.exception.CodedException;

import static java.util.Objects.requireNonNull;

public final class FileCreationException extends CodedException {
    public FileCreationException(String path, Throwable cause) {
        super("Failed to create the file '" + requireNonNull(path, "path") + "'", cause);
    }
}
