/*
 * Checks that ImageFileUtils.saveToFile copies the content behind a Uri into the temp images
 * directory under the content's display name and hands the copy's Uri to a callback. It also
 * checks that content it cannot read produces no callback and no file. The callback may come after
 * saveToFile returns, so each test waits for it on a blocking queue with a timeout.
 */
package app.ui.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.extensions.MediaTypesTest;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageFileUtilsTest {

    @Test
    public void pickedContentIsCopiedIntoTempImagesUnderItsDisplayName() throws Exception {
        Uri picked = MediaTypesTest.shared("holiday.jpg", new byte[]{7, 8, 9});
        BlockingQueue<Uri> saved = new LinkedBlockingQueue<>();
        ImageFileUtils.saveToFile(RuntimeEnvironment.getApplication(), picked, uri -> {
            saved.add((Uri) uri);
            return Unit.INSTANCE;
        });

        // poll returns null after ten seconds without a callback, and getPath would then fail with
        // a NullPointerException rather than an assertion.
        File copy = new File(saved.poll(10, TimeUnit.SECONDS).getPath());
        // The copy is named after the picked content's display name and placed directly in the
        // temp images directory.
        assertEquals(new File(ImageFileUtils.getTempImagesDir(RuntimeEnvironment.getApplication()), "holiday.jpg"), copy);
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void unreadableContentGivesNoFile() throws Exception {
        BlockingQueue<Uri> saved = new LinkedBlockingQueue<>();
        ImageFileUtils.saveToFile(RuntimeEnvironment.getApplication(), Uri.parse("file:///nowhere/gone.jpg"), uri -> {
            saved.add((Uri) uri);
            return Unit.INSTANCE;
        });

        // Waits two seconds for a callback that must not come.
        assertEquals(null, saved.poll(2, TimeUnit.SECONDS));
        // No file named after the unreadable path is left behind.
        assertTrue(!new File(ImageFileUtils.getTempImagesDir(RuntimeEnvironment.getApplication()), "gone.jpg").exists());
    }
}
