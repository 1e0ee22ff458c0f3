/*
 * Sends and receives file messages through MessagingController and follows them in the SQLite
 * store. Each test starts a MessagingServer, connects with the shared EvdeDexSdkTest.init, then
 * starts an upload or download and polls the file row joined to its message until it reaches a
 * given load status. The bytes are then compared with what the server's file service holds or with
 * the local file. Teardown logs out without checking the result and stops the server.
 */
package sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ams.dialogs.ChatMessage;
import ams.dialogs.ConversationRepositoryTest;
import database.MessagingDatabase;
import files.DocumentType;
import media.Preview;
import messaging.core.AppContainer;
import messaging.core.MessagingController;
import server.MessagingServer;

/**
 * File messages through the background uploader and downloader against the stand-in's file
 * service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileTransfersTest {

    MessagingServer server;
    /**
     * Taken only after init has succeeded.
     */
    MessagingController controller;

    @Before
    public void connect() throws Exception {
        server = new MessagingServer(EvdeDexSdkTest.TOKEN);
        server.start();
        SdkConfig.getInstance().setDomain(server.getHost());
        SdkConfig.getInstance().setTrustedCertificate(server.getCertificatePem());
        ConversationRepositoryTest.emptyStore();
        assertEquals(true, EvdeDexSdkTest.init(EvdeDexSdkTest.TOKEN));
        controller = AppContainer.getInstance().getMessagingController();
    }

    /**
     * Sends a text message and waits until it is stored with its server sequence, so the file
     * tests that call this start with a conversation in place; the first-message test skips it.
     */
    void openConversation() throws InterruptedException {
        controller.sendMessage(EvdeDexSdkTest.BRAND, EvdeDexSdkTest.BRAND, "hello", null);
        EvdeDexSdkTest.awaitStored(ChatMessage.ConsumerType.CONSUMER);
    }

    @After
    public void stopServer() throws Exception {
        // Unlike EvdeDexSdkTest, the logout result is not asserted here.
        EvdeDexSdkTest.logout();
        server.shutdown();
    }

    /** Polls the file row of the latest message of this type until its load status is reached; yields its columns. */
    static String[] awaitFile(ChatMessage.ConsumerType type, Preview.PreviewStatus status) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Joins each message to its file through fileRowId, newest message first by _id DESC,
            // matching type and status by enum ordinal. The five columns come back as strings in
            // order: server path, local path, message status, message id and file id, with null
            // where a column is null.
            try (Cursor cursor = MessagingDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(
                    "SELECT files.swiftPath, files.localUrl, messages.status, messages._id, files._id FROM files JOIN messages ON messages.fileRowId = files._id"
                            + " WHERE messages.type = ? AND files.loadStatus = ? ORDER BY messages._id DESC",
                    new String[]{String.valueOf(type.ordinal()), String.valueOf(status.ordinal())})) {
                if (cursor.moveToFirst()) {
                    return new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)};
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type + " file " + status);
    }

    /**
     * Writes the text as UTF-8 into the app's cache directory; callers pass it on as a file URI
     * string from Uri.fromFile.
     */
    File picked(String name, String content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void uploadStoresTheBytesAtTheServerThenPublishesTheFileMessage() throws Exception {
        openConversation();
        File photo = picked("photo.jpg", "jpeg bytes");
        controller.startUploadPhoto(DocumentType.IMAGE, EvdeDexSdkTest.BRAND, EvdeDexSdkTest.BRAND, Uri.fromFile(photo).toString(), "my photo", false);

        EvdeDexSdkTest.awaitStored(ChatMessage.ConsumerType.CONSUMER_IMAGE);
        String[] file = awaitFile(ChatMessage.ConsumerType.CONSUMER_IMAGE, Preview.PreviewStatus.COMPLETED);
        // Exactly one path was stored at the server; it must equal the file row's server path and
        // hold the same bytes, while the row's local path stays the picked file.
        Set<String> stored = server.files.storedPaths();
        assertEquals(1, stored.size());
        assertEquals(stored.iterator().next(), file[0]);
        assertArrayEquals("jpeg bytes".getBytes(StandardCharsets.UTF_8), server.files.getFile(file[0]));
        assertEquals(photo.getAbsolutePath(), file[1]);
        // An empty string means no upload is still in progress.
        assertEquals("", controller.getInProgressUploadIds());
    }

    @Test
    public void firstMessageAFileIsUploadedAndStoredOnceThenOpensTheConversation() throws Exception {
        // No text message first: the voice file is the message that opens the conversation.
        controller.startUploadPhoto(DocumentType.VOICE, EvdeDexSdkTest.BRAND, EvdeDexSdkTest.BRAND, Uri.fromFile(picked("voice.m4a", "m4a bytes")).toString(), null, false);

        EvdeDexSdkTest.awaitStored(ChatMessage.ConsumerType.CONSUMER_VOICE);
        try (Cursor cursor = MessagingDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM messages WHERE type = ?", new String[]{String.valueOf(ChatMessage.ConsumerType.CONSUMER_VOICE.ordinal())})) {
            cursor.moveToFirst();
            // Exactly one voice message row, so the file message is not stored twice.
            assertEquals(1, cursor.getInt(0));
        }
        assertEquals(1, server.files.storedPaths().size());
        assertTrue(server.describeLatestConversation(), server.describeLatestConversation().startsWith("OPEN"));
    }

    @Test
    public void refusedUploadFailsTheMessageAndItsFile() throws Exception {
        openConversation();
        server.files.setRefuseUploads(true);
        controller.startUploadPhoto(DocumentType.PDF, EvdeDexSdkTest.BRAND, EvdeDexSdkTest.BRAND, Uri.fromFile(picked("terms.pdf", "%PDF")).toString(), null, false);

        String[] file = awaitFile(ChatMessage.ConsumerType.CONSUMER_DOCUMENT, Preview.PreviewStatus.PREVIEW_ERROR);
        // The file row can reach PREVIEW_ERROR before the message status does, so the row is
        // re-read up to 100 times, 50 ms apart, until its status equals the ERROR ordinal.
        for (int i = 0; i < 100 && !String.valueOf(ChatMessage.MessageState.ERROR.ordinal()).equals(file[2]); i++) {
            Thread.sleep(50);
            file = awaitFile(ChatMessage.ConsumerType.CONSUMER_DOCUMENT, Preview.PreviewStatus.PREVIEW_ERROR);
        }
        assertEquals(String.valueOf(ChatMessage.MessageState.ERROR.ordinal()), file[2]);
        assertTrue(server.files.storedPaths().isEmpty());
    }

    @Test
    public void agentFileIsStoredThenDownloadedOnRequest() throws Exception {
        openConversation();
        server.postAgentFile("guide.pdf", "%PDF agent".getBytes(StandardCharsets.UTF_8), "AGENT");
        // A received file is listed before it is fetched: its row is NOT_STARTED with no local
        // path.
        String[] file = awaitFile(ChatMessage.ConsumerType.AGENT_DOCUMENT, Preview.PreviewStatus.NOT_STARTED);
        assertEquals(null, file[1]);

        // The download needs the server path plus the message and file row ids, parsed from the
        // strings awaitFile returned.
        controller.startDownloadPhoto(DocumentType.PDF, EvdeDexSdkTest.BRAND, EvdeDexSdkTest.BRAND, file[0], Long.parseLong(file[3]), Long.parseLong(file[4]), null);

        // Once COMPLETED, the local path names a file with the agent's bytes.
        String local = awaitFile(ChatMessage.ConsumerType.AGENT_DOCUMENT, Preview.PreviewStatus.COMPLETED)[1];
        assertArrayEquals("%PDF agent".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(local).toPath()));
    }
}
