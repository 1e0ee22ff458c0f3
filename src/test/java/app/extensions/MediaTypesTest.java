/*
 * Tests how MediaTypes chooses a DocumentType for a shared file, using a content URI's provider or
 * a file URI's extension, and which types count as documents. shared() writes bytes to the cache
 * directory and returns a FileProvider URI for them.
 */
package app.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import files.DocumentType;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaTypesTest {

    /** A file of the app shared through its file provider, as a picker answers. */
    public static Uri shared(String name, byte[] bytes) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        // The authority must match a provider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, "fileprovider." + context.getPackageName(), file);
    }

    @Test
    public void fileTypeComesFromTheProvidersMimeTypeOrTheExtension() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The one-byte body is not a real image, so the type is not read from the content.
        assertEquals(DocumentType.IMAGE, MediaTypes.getFileSharingType(shared("scan.png", new byte[]{1}).toString(), context));
        assertEquals(DocumentType.PDF, MediaTypes.getFileSharingType("file:///sdcard/terms.pdf", context));
        // A .txt extension maps to no known kind and gives UNKNOWN.
        assertEquals(DocumentType.UNKNOWN, MediaTypes.getFileSharingType("file:///sdcard/notes.txt", context));
    }

    @Test
    public void onlyDocumentKindsAreDocuments() {
        assertTrue(MediaTypes.isDocumentType(DocumentType.XLSX));
        assertFalse(MediaTypes.isDocumentType(DocumentType.IMAGE));
        assertFalse(MediaTypes.isDocumentType(DocumentType.VOICE));
        // A null type gives false rather than an exception.
        assertFalse(MediaTypes.isDocumentType(null));
    }
}
