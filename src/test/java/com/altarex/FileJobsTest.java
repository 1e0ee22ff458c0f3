/*
 * Drives attachments through the conversation screen by playing start-command lines, then checks
 * the printed screen, what the messaging server stored and what the local database holds. Each
 * test begins in start, which clears FileProvider's cached roots, raises the callback wait, runs
 * the shared setup and opens a conversation in which the consumer has already sent Hello, so every
 * message list asserted here begins with that message. Uploads are checked through server.files
 * (its stored paths and their bytes) and downloads through localFile, which reads the newest files
 * row of a type. The server's refuse flag has to be set before the send it should fail.
 */
package com.altarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ams.dialogs.ConversationRepositoryTest;
import core.AppContext;
import database.MessagingDatabase;
import messaging.core.AppContainer;

/**
 * Files, images and voice on the conversation screen as the start command plays them: the agent sends files at the
 * stand-in, the user picks, sends, taps and opens them on the screen, the host sends its broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest extends ScreenTestBase {

    /**
     * Folder of the sample files, relative to the working directory the tests run in; every picked
     * or agent-sent file is read from here, and its bytes are compared against what was stored or
     * downloaded.
     */
    static final String FILES = "src/test/resources/files/";

    @Override
    @Before
    public void start() throws Exception {
        // FileProvider keeps each authority's folders statically: those of an earlier test's sandbox data folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Set before open so that every play in the test, open's included, waits up to 20 s for
        // each call's callbacks instead of the base's 10.
        waitSeconds = 20;
        super.start();
        // Leaves the conversation screen open with Hello already sent by the consumer; the message
        // lists asserted below count on that first message.
        open();
        // The React host of the first test of the class hands its application to init: files go to this test's.
        AppContext.instance.initBrandContext(RuntimeEnvironment.getApplication(), ConversationRepositoryTest.BRAND, "account");
    }

    /** The local path stored for the latest file of the given type ("" once deleted, null before a download). */
    static String localFile(String type) {
        // Sorting by _id descending puts the most recently inserted row first, so when two files
        // of one type are in the table only the latest one is read; try-with-resources closes the
        // cursor on every return.
        try (Cursor cursor = MessagingDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT localUrl FROM files WHERE fileType = ? ORDER BY _id DESC", new String[]{type})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void pickedImageIsCaptionedSentAndItsBytesStoredAtTheStandIn() throws Exception {
        String printed = play("screen tap Attach a photo", "screen pick " + FILES + "photo.png", "screen type My photo", "screen tap Send");

        // The caption typed on the preview becomes the message text, so the server's conversation
        // holds Hello from open followed by My photo.
        assertShows(printed, "screen \"Send a photo\"", "FileViewHolder: My photo | just now", "messages: CONSUMER: \"Hello\" CONSUMER: \"My photo\"");
        // Exactly one upload reached the server; assertStored reads the first stored path, which
        // with a single entry is this photo.
        assertEquals(1, server.files.storedPaths().size());
        assertStored("photo.png");
    }

    @Test
    public void sendTappedTwiceBeforeThePreviewClosesUploadsThePhotoOnce() throws Exception {
        play("screen tap Attach a photo", "screen pick " + FILES + "photo.png", "screen type My photo");
        // The first tap, then the line's second one before the preview has closed.
        StartScreen.open().findViewById(R.id.caption_send).performClick();
        play("screen tap Send");

        // Two taps still give one stored file: the second Send must not start another upload.
        assertEquals(1, server.files.storedPaths().size());
        // endsWith rules out a second My photo after the first; the whole conversation description
        // serves as the failure message.
        assertTrue(server.describeLatestConversation(), server.describeLatestConversation().endsWith("messages: CONSUMER: \"Hello\" CONSUMER: \"My photo\""));
    }

    @Test
    public void fileChooserOffersTheOfficeDocuments() throws Exception {
        play("host action.show_file_chooser");
        // The chooser is started for a result from the conversation screen, so the next such
        // intent is taken from that screen's shadow and its EXTRA_MIME_TYPES are read.
        List<String> types = List.of(shadowOf(StartScreen.open()).getNextStartedActivityForResult().intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        assertTrue(types.toString(), types.containsAll(List.of("application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")));
        assertTrue(types.toString(), types.stream().noneMatch(type -> type.contains("*") && !type.endsWith("/*")));
    }

    @Test
    public void refusedUploadIsShownOnItsRow() throws Exception {
        // Set before Send so that the photo's upload is refused.
        server.files.setRefuseUploads(true);
        String printed = play("screen tap Attach a photo", "screen pick " + FILES + "photo.png", "screen type My photo", "screen tap Send");

        assertShows(printed, "FileViewHolder: My photo | Not sent");
        // A refused upload sends no message with the caption.
        assertTrue(printed, !printed.contains("CONSUMER: \"My photo\""));
        assertTrue(server.files.storedPaths().isEmpty());
    }

    @Test
    public void agentPdfShowsItsIconIsDownloadedOnTapThenOpens() throws Exception {
        // The first tap on the row downloads the PDF; the second opens it with a VIEW intent for a
        // content URI under the app's file provider authority.
        String printed = play("agent file terms.pdf " + FILES + "terms.pdf", "screen file terms.pdf", "screen file terms.pdf");

        assertShows(printed, "AgentFileViewHolder: terms.pdf", "activity started: android.intent.action.VIEW content://fileprovider.com.altarex/files/");
        // localFile reads the newest pdf row, whose path must hold the same bytes as the file the
        // agent sent.
        assertArrayEquals(Files.readAllBytes(Paths.get(FILES + "terms.pdf")), Files.readAllBytes(Paths.get(localFile("pdf"))));
    }

    @Test
    public void botPdfShowsOnABotFileRowAndIsDownloadedOnTap() throws Exception {
        // The agent sends terms.pdf under the name guide.pdf as a bot file, so the row shows the
        // new name while the bytes compared are still those of terms.pdf.
        String printed = play("agent bot-file guide.pdf " + FILES + "terms.pdf", "screen file guide.pdf");

        assertShows(printed, "BotFileViewHolder: guide.pdf");
        assertArrayEquals(Files.readAllBytes(Paths.get(FILES + "terms.pdf")), Files.readAllBytes(Paths.get(localFile("pdf"))));
    }

    @Test
    public void agentImageOpensFullScreenThenIsDeletedFromItsMenu() throws Exception {
        // Two taps download the image and then open it full screen; the long press opens its menu,
        // and Delete removes the local copy.
        String printed = play("agent file photo.png " + FILES + "photo.png", "screen file photo.png", "screen file photo.png",
                "screen longpress Image", "screen tap Delete");

        assertShows(printed, "AgentFileViewHolder: photo.png", "over the conversation: ImagePreviewFragment", "dialog: Share | Delete");
        // After Delete the row's localUrl is the empty string, not null.
        assertEquals("", localFile("png"));
    }

    @Test
    public void voiceMessagePlaysAndPauses() throws Exception {
        // An m4a picked through the host's chooser and sent is shown on a voice row rather than a
        // file row.
        play("host action.show_file_chooser", "screen pick " + FILES + "voice.m4a", "screen tap Send");

        assertShows(play("screen tap Play"), "VoiceMessageViewHolder: Pause | 59:00");
        // The rows are bound again for the agent's message: the voice row still shows its playback.
        assertShows(play("agent post Still there?"), "VoiceMessageViewHolder: Pause | 59:00");
        assertShows(play("screen tap Pause"), "VoiceMessageViewHolder: Play | 59:00");
        // Leaving the screen stops what plays.
        play("screen tap Play", "screen back");
        // Checked through the controller's shared audio player, whose current location is back at
        // 0.
        assertEquals(0, AppContainer.getInstance().getMessagingController().getAudioPlayer().getCurrentLocation());
    }

    @Test
    public void readOnlyViewModeTurnsTheInputOffAndOn() throws Exception {
        // Each host broadcast carries mode.read_only: true turns the input off and false turns it
        // back on.
        String printed = play("host action.change_view_mode mode.read_only=true");
        assertShows(printed, "input: off");
        assertShows(play("host action.change_view_mode mode.read_only=false"), "input: on");
    }

    @Test
    public void cameraPhotoAllowedAtThePromptIsTakenCaptionedSentAndItsBytesStoredAtTheStandIn() throws Exception {
        // screen allow answers the CAMERA prompt that the open_camera broadcast raised, and the
        // picked photo then stands for the captured image.
        String printed = play("host action.open_camera", "screen allow", "screen pick " + FILES + "photo.png",
                "screen type My camera photo", "screen tap Send");

        assertShows(printed, "permission prompt: android.permission.CAMERA", "activity started: android.media.action.IMAGE_CAPTURE",
                "screen \"Send a photo\"", "FileViewHolder: My camera photo | just now", "CONSUMER: \"My camera photo\"");
        assertStored("photo.png");
    }

    @Test
    public void cameraRefusedOnceIsRememberedAndRefusedAgainShowsTheSettingsDialog() throws Exception {
        // The first denial only records the refusal, so no settings dialog appears.
        assertTrue(!play("host action.open_camera", "screen deny").contains("dialog: Camera permission"));
        // The second request, denied again, prompts once more and then shows the settings dialog
        // instead of starting the camera.
        String printed = play("host action.open_camera", "screen deny");

        assertShows(printed, "permission prompt: android.permission.CAMERA", "dialog: Camera permission | The camera takes the photos you send.");
        assertTrue(!printed.contains("IMAGE_CAPTURE"));
    }

    @Test
    public void refusedUploadIsResentByTappingNotSentAndReachesTheStandIn() throws Exception {
        server.files.setRefuseUploads(true);
        play("screen tap Attach a photo", "screen pick " + FILES + "photo.png", "screen type My photo", "screen tap Send");
        // Lifting the refusal before tapping Not sent lets the retry reach the server.
        server.files.setRefuseUploads(false);
        String printed = play("screen tap Not sent");

        assertShows(printed, "FileViewHolder: My photo | just now", "CONSUMER: \"My photo\"");
        // The retried row no longer shows Not sent.
        assertTrue(printed, !printed.contains("| Not sent"));
        assertStored("photo.png");
    }

    @Test
    public void refusedVoiceMessageIsResentByItsFileRowOnTappingNotSent() throws Exception {
        server.files.setRefuseUploads(true);
        // The voice message is refused just as the photo above was; tapping Not sent must resend
        // it through its own voice row.
        play("host action.show_file_chooser", "screen pick " + FILES + "voice.m4a", "screen tap Send");
        server.files.setRefuseUploads(false);
        String printed = play("screen tap Not sent");

        assertShows(printed, "VoiceMessageViewHolder: Play | 59:00 | just now");
        assertTrue(printed, !printed.contains("| Not sent"));
        assertStored("voice.m4a");
    }

    /** The stand-in keeps the bytes of the file FILES + name as the first file uploaded. */
    void assertStored(String name) throws Exception {
        // Takes the first stored path, so it checks the intended file only when a single upload
        // was stored.
        assertArrayEquals(Files.readAllBytes(Paths.get(FILES + name)), server.files.getFile(server.files.storedPaths().iterator().next()));
    }
}
