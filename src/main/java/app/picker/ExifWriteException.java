package app.picker;

import android.net.Uri;

import expo.modules.kotlin.exception.CodedException;

import java.io.File;

import static runtime.Checks.requireNonNullParam;

public final class ExifWriteException extends CodedException {
    public ExifWriteException(File file, Throwable cause) {
        // Both file and cause must be non-null; the file appears as a file URI.
        super("Failed to write EXIF data to file '" + Uri.fromFile(requireNonNullParam(file, "file")), requireNonNullParam(cause, "cause"));
    }
}
