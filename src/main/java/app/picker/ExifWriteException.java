/*
 * Error raised when EXIF data cannot be written to a file. The message names the file as a file
 * URI and the cause is kept.
 */
package app.picker;

import android.net.Uri;

import expo.modules.kotlin.exception.CodedException;

import java.io.File;

import static java.util.Objects.requireNonNull;

public final class ExifWriteException extends CodedException {
    public ExifWriteException(File file, Throwable cause) {
        super("Failed to write EXIF data to file '" + Uri.fromFile(requireNonNull(file, "file")) + "'", requireNonNull(cause, "cause"));
    }
}
