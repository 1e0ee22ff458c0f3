/*
 * Copies the content behind a Uri into a file in the temp_images folder of the app cache, then
 * passes that file's Uri to a callback. saveToFile hands the work to TaskRunner. The worker names
 * the file from the source, creates it, streams the bytes in and calls the block, deleting a
 * written file if any step throws. For content Uris the name comes from the provider's
 * display-name column; for other Uris it comes from the last path segment.
 */
package app.ui.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tasks.TaskRunner;

public abstract class ImageFileUtils {
    /**
     * Returns a new Uri parsed from the string form of the given one.
     */
    public static final Uri normalizeUri(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "<this>");
        Uri parse = Uri.parse(uri.toString());
        return parse;
    }

    /**
     * A file with the same name is reused rather than renamed, and the next copy replaces its
     * contents. Throws IllegalStateException when no name can be found.
     */
    private static final File createTempImageFile(Context context, Uri uri) throws IOException {
        File file;
        String fileName = getFileNameFromUri(context, uri);
        if (fileName != null) {
            // Only the last path segment is used so the file stays inside the temp directory.
            file = new File(getTempImagesDir(context), new File(fileName).getName());
            if (!file.exists()) {
                file.createNewFile();
            }
        } else {
            file = null;
        }
        if (file != null) {
            return file;
        }
        throw new IllegalStateException("Can't get file name");
    }

    /**
     * Creates the folder on first use and returns it whether or not it already existed.
     */
    public static final File getTempImagesDir(Context context) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        File file = new File(context.getCacheDir(), "temp_images");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Returns null when the resolver gives no cursor or the cursor is empty; the cursor is closed
     * on both the normal and the exception path.
     */
    private static final String queryDisplayName(Context context, Uri uri) {
        Cursor query = context.getContentResolver().query(uri, null, null, null, null);
        if (query != null) {
            String displayName;
            try {
                displayName = query.moveToFirst() ? getColumnString(query, "_display_name") : null;
            } catch (Throwable th) {
                CloseableKt.closeFinally(query, th);
                throw th;
            }
            CloseableKt.closeFinally(query, null);
            return displayName;
        }
        return null;
    }

    private static final String getFileNameFromUri(Context context, Uri uri) {
        String fileName;
        String scheme = uri.getScheme();
        // Only the "content" scheme goes to the resolver; other Uris use the name part of their
        // path, and a Uri with no path gives null.
        if (scheme != null && scheme.hashCode() == 951530617 && scheme.equals("content")) {
            fileName = queryDisplayName(context, uri);
        } else {
            String path = uri.getPath();
            if (path != null) {
                fileName = new File(path).getName();
            } else {
                fileName = null;
            }
        }
        return fileName;
    }

    private static final String getColumnString(Cursor cursor, String str) {
        // A missing column throws IllegalArgumentException from getColumnIndexOrThrow, and a null
        // value fails the check that follows.
        String string = cursor.getString(cursor.getColumnIndexOrThrow(str));
        Intrinsics.checkNotNullExpressionValue(string, "getString(getColumnIndexOrThrow(columnName))");
        return string;
    }

    /**
     * Copies with an 8 KiB buffer and returns the byte count. The output stream is closed first,
     * then the input stream, whether or not the copy throws.
     */
    private static final long copyStreamToFile(InputStream inputStream, File file) throws FileNotFoundException {
        long copied;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                copied = ByteStreamsKt.copyTo(inputStream, fileOutputStream, 8 * 1024);
            } catch (Throwable th) {
                CloseableKt.closeFinally(fileOutputStream, th);
                throw th;
            }
            CloseableKt.closeFinally(fileOutputStream, null);
        } catch (Throwable th) {
            CloseableKt.closeFinally(inputStream, th);
            throw th;
        }
        CloseableKt.closeFinally(inputStream, null);
        return copied;
    }

    public static final void saveToFile(final Context context, final Uri uri, final Function1 block) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(block, "block");
        TaskRunner.execute(new Runnable() {
            @Override
            public final void run() {
                ImageFileUtils.saveToFileWorker(context, uri, block);
            }
        });
    }

    /**
     * Any exception, including a missing file name, a null stream or a throw from block itself,
     * deletes the written file and ends without calling block again, so the caller gets no signal
     * on failure.
     */
    private static final void saveToFileWorker(Context context, Uri uri, Function1 block) {
        File createTempImageFile = null;
        try {
            createTempImageFile = createTempImageFile(context, uri);
            InputStream openInputStream = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null; this check turns that into an exception, which the
            // catch below handles.
            Intrinsics.checkNotNull(openInputStream);
            copyStreamToFile(openInputStream, createTempImageFile);
            block.invoke(Uri.fromFile(createTempImageFile));
        } catch (Exception e) {
            if (createTempImageFile != null && createTempImageFile.exists()) {
                createTempImageFile.delete();
            }
        }
    }
}
