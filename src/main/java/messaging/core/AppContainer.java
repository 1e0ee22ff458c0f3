package messaging.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import android.text.TextUtils;

import java.io.File;

import ams.dialogs.ChatMessage;
import ams.dialogs.Dialog;
import ams.dialogs.FileRecord;
import app.download.FileDownloadCallback;
import core.AppContext;
import files.DocumentType;
import tasks.TaskRunner;

/**
 * Holds the one MessagingController of the process, so that tasks, commands and handlers that
 * are not handed the controller can reach it.
 */
public class AppContainer {

    private static final AppContainer INSTANCE = new AppContainer();

    private final MessagingController messagingController = new MessagingController();

    private final Services services = new Services();

    private AppContainer() {
    }

    public static AppContainer getInstance() {
        return INSTANCE;
    }

    public MessagingController getMessagingController() {
        return messagingController;
    }

    public Services services() {
        return services;
    }

    /**
     * The app-wide helpers that rows reach without a controller.
     */
    public static final class Services {
        public final LinkOpener linkOpener = new LinkOpener();
        public final FeedbackStore feedbackStore = new FeedbackStore();
        public final FileCache fileCache = new FileCache();
        public final Downloader downloader = new Downloader();

        /**
         * Flags of a file row's preview: 1 when it has a preview of its own to show, else 0.
         */
        public int computePreviewFlags(String conversationId, String messageId, String previewUrl, ChatMessage.ConsumerType type, boolean forceLoad) {
            return TextUtils.isEmpty(previewUrl) ? 0 : 1;
        }
    }

    /**
     * The conversation whose satisfaction survey is on screen, so that it is asked once.
     */
    public static final class FeedbackStore {
        private String conversationId;

        /**
         * True when the survey of this conversation may be shown, which it then is.
         */
        public synchronized boolean show(String conversationId) {
            if (conversationId == null || conversationId.equals(this.conversationId)) {
                return false;
            }
            this.conversationId = conversationId;
            return true;
        }

        public synchronized String getConversationId() {
            return conversationId;
        }

        public synchronized void reset() {
            conversationId = null;
        }
    }

    /**
     * Whether a brand's files can be fetched now (its connection is up).
     */
    public static final class FileCache {
        public boolean isCached(String brandId) {
            return getInstance().messagingController.connectionManager.isConnected(brandId);
        }
    }

    /**
     * Hands a stored file to the callback, or downloads it first through the controller (the row
     * shows it downloaded once it is stored).
     */
    public static final class Downloader {
        public void download(long fileRowId, FileDownloadCallback callback) {
            MessagingController controller = getInstance().messagingController;
            TaskRunner.execute(() -> {
                FileRecord file = controller.fileStore.queryFileById(fileRowId);
                if (file == null) {
                    return;
                }
                if (!TextUtils.isEmpty(file.getLocalUrl()) && new File(file.getLocalUrl()).exists()) {
                    TaskRunner.runOnMainThread(() -> callback.onFileReady(file));
                    return;
                }
                ChatMessage message = callback.getRow().getMessagingChatMessage();
                Dialog dialog = (Dialog) controller.dialogManager.queryDialogByIdTask(message.getDialogId()).get();
                String brandId = controller.getBrandId();
                controller.startDownloadPhoto(DocumentType.fromExtension(file.getType()), brandId, brandId, file.getSwiftPath(),
                        message.getId(), fileRowId, dialog != null ? dialog.getConversationId() : null);
            });
        }
    }

    /**
     * Opens a link in the app that the platform picks for it.
     */
    public static final class LinkOpener {
        public void open(String url) {
            Context context = AppContext.instance.getApplicationContext();
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                // No installed app handles this link; nothing is opened.
            }
        }
    }
}
