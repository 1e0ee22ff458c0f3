/*
 * Both upload paths copy or locate a local file and then hand it to the private upload method:
 * uploadFile builds a send command chosen by file type, and resendFile reuses an existing stored
 * file and reposts its message. upload and downloadFile each post a URL request on the EventBus,
 * move the bytes in its callbacks, and keep the file row's load status in fileStore in step with
 * the transfer. The uploads set is the only state shared across calls; an id goes in before the
 * upload URL is requested and comes out on success or failure. Failure callbacks fire only after
 * the PREVIEW_ERROR status write completes.
 */
package com.evdedex.messaging.background;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import ams.dialogs.ChatMessage;
import ams.dialogs.FileRecord;

import app.chat.send.DocumentSendFileCommand;
import app.chat.send.ImageSendFileCommand;
import app.chat.send.SendFileCommand;
import app.chat.send.SendVoiceMessageCommand;
import app.requests.DownloadFileRequest;

import callbacks.RequestCallback;

import common.ConsumerInfo;

import core.AppContext;
import core.ChatCallback;

import events.EventBus;

import files.DocumentType;

import logging.Logger;

import media.Preview;

import messaging.core.MessagingController;

import network.HttpRequest;
import network.RequestManager;

import outgoing.FileChatMessage;

import protocol.UrlResponse;

import requests.GetUrlForDownloadRequest;
import requests.GetUrlForUploadRequest;

import tasks.TaskRunner;

import telemetry.RequestType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Moves files of messages without the background service: upload (uploadFile), re-upload
 * (resendFile) and download (downloadFile), trimming the stored files of a category
 * (removeOlderFiles) and the ids of uploads in progress (getInProgressUploadIds).
 * An upload asks the messaging server for an upload URL, sends the bytes there over HTTPS (the
 * "swift" service of the brand), then publishes the file message; a download asks for a download
 * URL, fetches the bytes and stores them as the file's local copy. The stored file's load status
 * follows the transfer.
 */
public class FileTransfers {

    private static final String TAG = "FileTransfers";
    /**
     * The service of the service map that holds the files.
     */
    private static final String FILES_SERVICE = "swift";

    private final MessagingController controller;
    /**
     * Message row ids of the uploads in progress.
     */
    private final Set<Long> uploads = ConcurrentHashMap.newKeySet();

    /**
     * Told when an upload ends: onUploaded() done, onUploadFailed(Throwable) failed.
     */
    public interface UploadCallback {
        void onUploaded();

        void onUploadFailed(Throwable th);
    }

    /**
     * Told when a download ends: onDownloaded() done, onDownloadFailed(Throwable) failed.
     */
    public interface DownloadCallback {
        void onDownloaded();

        void onDownloadFailed(Throwable th);
    }

    public FileTransfers(MessagingController controller, Context context) {
        this.controller = controller;
    }

    /**
     * Re-uploads the file of a failed message and publishes it again under its event id; a
     * fileRowId of -1 stands for the file stored with the message.
     */
    public void resendFile(DocumentType fileType, String brandId, String targetId, String message, String eventId, long originalMessageTime, long fileRowId, UploadCallback callback) {
        // The file comes from the explicit row id, or else from the file linked to the message
        // row; if the event id matches no message, no file is looked up. For example, fileRowId -1
        // with an unknown eventId leaves both null and fails at once.
        ChatMessage chatMessage = controller.conversationManager.findMessage(eventId);
        FileRecord file = fileRowId != -1 ? controller.fileStore.queryFileById(fileRowId)
                : chatMessage != null ? controller.fileStore.findByRelatedMessageRowId(chatMessage.getId()) : null;
        if (file == null || chatMessage == null || file.getLocalUrl() == null) {
            // This failure is reported on the caller's thread, before the message state or any
            // file status is touched.
            callback.onUploadFailed(new IOException("No stored file " + fileRowId + " for message " + eventId));
            return;
        }
        long messageRowId = chatMessage.getId();
        controller.conversationManager.updateMessageState(messageRowId, ChatMessage.MessageState.PENDING);
        // Uses file.getRowId() rather than fileRowId, because fileRowId may be the -1 marker.
        upload(brandId, file.getLocalUrl(), file.getRowId(), messageRowId, new UploadDone() {
            @Override
            public void uploaded(String relativePath) {
                String dialogId = chatMessage.getDialogId();
                ams.dialogs.Dialog dialog = controller.dialogManager.getDefault();
                // The conversation id comes from the default dialog and is null when there is
                // none; the dialog id comes from the stored message.
                FileChatMessage request = new FileChatMessage(controller, eventId, targetId, brandId, dialogId, dialog != null ? dialog.getConversationId() : null);
                request.setSenderId(controller.messageStore.getConsumerId(brandId));
                // The last argument is a data URI prefix built from the message's content type
                // with an empty base64 payload. For content type image/png it is
                // "data:image/png;base64,".
                request.setFileInfo(targetId, relativePath, relativePath, "data:" + chatMessage.getContentType() + ";base64,");
                // onUploaded is called right after the post, without waiting for any reply to the
                // published message.
                EventBus.getInstance().post(request);
                callback.onUploaded();
            }

            @Override
            public void failed(Throwable error) {
                controller.conversationManager.updateMessageState(messageRowId, ChatMessage.MessageState.ERROR);
                callback.onUploadFailed(error);
            }
        });
    }

    /**
     * Downloads the file of a message: fileUri is the file's path at the files service. The bytes
     * become the file's local copy.
     */
    public void downloadFile(DocumentType fileType, String brandId, String targetId, String fileUri, long messageRowId, long fileRowId, String conversationId, DownloadCallback callback) {
        // Status is set to IN_PROGRESS without waiting, before the download URL is even requested.
        controller.fileStore.updateLoadStatusAsync(fileRowId, Preview.PreviewStatus.IN_PROGRESS, null);
        EventBus.getInstance().post(new GetUrlForDownloadRequest(controller, brandId, fileUri, new RequestCallback() {
            @Override
            public void onResult(Object data) {
                String relativePath = ((UrlResponse) data).relativePath;
                // The download goes to the brand's files domain, set as the URI authority, and
                // carries the brand's headers.
                new DownloadFileRequest("", relativePath, uriBuilder -> uriBuilder.encodedAuthority(filesDomain(brandId)),
                        controller.brandManager.getHeaders(brandId), new ChatCallback<byte[], Throwable>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        try {
                            // The random UUID prefix keeps two downloads with the same name apart.
                            // For example, a path ending in photo.jpg becomes "<uuid>_photo.jpg"
                            // in filesDir().
                            File target = new File(filesDir(), UUID.randomUUID() + "_" + Uri.parse(relativePath).getLastPathSegment());
                            try (OutputStream out = new FileOutputStream(target)) {
                                out.write(bytes);
                            }
                            // get() blocks until the local path is stored, so COMPLETED is written
                            // only after the path is in place. onDownloaded runs only after that
                            // status write completes.
                            controller.fileStore.setLocalUrlAsync(fileRowId, target.getAbsolutePath()).get();
                            controller.fileStore.updateLoadStatusAsync(fileRowId, Preview.PreviewStatus.COMPLETED, result -> {
                                controller.conversationManager.onLocalUrlCleared(fileRowId);
                                callback.onDownloaded();
                            });
                        } catch (IOException e) {
                            // Write errors take the same path as network errors, so the row ends
                            // in PREVIEW_ERROR.
                            onError(e);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        downloadFailed(fileRowId, error, callback);
                    }
                }).execute();
            }

            @Override
            public void onMessage(String message) {
                // A message instead of a URL result counts as a failure, and its text becomes the
                // IOException message.
                downloadFailed(fileRowId, new IOException(message), callback);
            }
        }));
    }

    /**
     * Uploads a file and sends it as a message with the caption.
     */
    public void uploadFile(DocumentType fileType, String brandId, String targetId, String fileUri, String caption, boolean isFromCamera, UploadCallback callback) {
        String localPath;
        try {
            // If the copy fails, the failure is reported before any message row exists.
            localPath = localCopy(Uri.parse(fileUri), fileType);
        } catch (IOException e) {
            callback.onUploadFailed(e);
            return;
        }
        // The extension falls back to the type's first extension, and the MIME type falls back to
        // application/octet-stream.
        String extension = extensionOf(localPath, fileType);
        String mimeType = mimeTypeOf(extension);
        ConsumerInfo consumer = controller.createConsumerMessage(brandId, caption != null ? caption : "");
        SendFileCommand command;
        // IMAGE and VOICE get their own commands; every other type is sent as a document.
        if (fileType == DocumentType.IMAGE) {
            command = new ImageSendFileCommand(controller, targetId, brandId, mimeType, localPath, localPath, extension, consumer);
        } else if (fileType == DocumentType.VOICE) {
            command = new SendVoiceMessageCommand(controller, targetId, brandId, mimeType, localPath, localPath, extension, consumer, mimeType);
        } else {
            command = new DocumentSendFileCommand(controller, targetId, brandId, mimeType, localPath, localPath, extension, consumer, mimeType);
        }
        // The listener is registered before addMessageToDb at the end runs, so it is in place for
        // the row ids the command reports through onAdded.
        command.setListener(new SendFileCommand.SendFileCallback() {
            @Override
            public void onAdded(long messageRowId, long fileRowId, boolean offline) {
                upload(brandId, localPath, fileRowId, messageRowId, new UploadDone() {
                    @Override
                    public void uploaded(String relativePath) {
                        // The caller is not told of success here; onUploaded comes from onUpdated
                        // below, after command.execute().
                        command.setUploadResult(relativePath, relativePath, "");
                        command.updateDialogId();
                    }

                    @Override
                    public void failed(Throwable error) {
                        // No status write is awaited here; upload already wrote PREVIEW_ERROR
                        // before calling failed.
                        command.failMessage();
                        // Announced once the failed state is stored, so the row shows it.
                        TaskRunner.execute(() -> controller.conversationManager.onLocalUrlCleared(fileRowId));
                        callback.onUploadFailed(error);
                    }
                });
            }

            @Override
            public void onUpdated() {
                command.execute();
                callback.onUploaded();
            }
        });
        command.addMessageToDb();
    }

    /**
     * Deletes the oldest stored files of the brand with these extensions until at most maxCount
     * remain, and clears their local paths.
     */
    public void removeOlderFiles(String brandId, int maxCount, List<String> fileTypes) {
        // get() blocks the calling thread until the count is read; a null count leaves everything
        // as it is.
        Integer count = (Integer) controller.fileStore.countLocalUrlsAsync(brandId, fileTypes).get();
        if (count == null || count <= maxCount) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<String> oldest = (List<String>) controller.fileStore.queryOldestLocalUrlsAsync(brandId, count - maxCount, fileTypes).get();
        for (String localUrl : oldest) {
            // When the delete fails it is only logged, and the local URL is still cleared, so the
            // store stops pointing at that file either way.
            if (!new File(localUrl).delete()) {
                Logger.debug(TAG, "removeOlderFiles: could not delete " + Logger.mask(localUrl));
            }
            controller.fileStore.clearLocalUrlAsync(localUrl).get();
        }
    }

    /**
     * The message row ids of the uploads in progress, comma separated.
     */
    public String getInProgressUploadIds() {
        // Ids come out in the set's iteration order, not start order; with no uploads the result
        // is an empty string. For example, ids 5 and 9 give "5,9" or "9,5".
        StringBuilder ids = new StringBuilder();
        for (Long id : uploads) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(id);
        }
        return ids.toString();
    }

    /**
     * The internal result of upload: the file's relative path at the files service on success, or
     * the error.
     */
    private interface UploadDone {
        void uploaded(String relativePath);

        void failed(Throwable error);
    }

    /**
     * Asks for an upload URL, sends the file's bytes there and records the outcome on the stored
     * file: its path at the files service and its load status.
     */
    private void upload(String brandId, String localPath, long fileRowId, long messageRowId, UploadDone done) {
        byte[] bytes;
        try {
            // The whole file is read into memory. Its size goes into the URL request, and the same
            // array becomes the PUT body.
            bytes = readAll(new FileInputStream(localPath));
        } catch (IOException e) {
            uploadFailed(fileRowId, messageRowId, e, done);
            return;
        }
        // The id is added before the URL request, and every later outcome removes it again:
        // onSuccess, onError, or onMessage.
        uploads.add(messageRowId);
        controller.fileStore.updateLoadStatusAsync(fileRowId, Preview.PreviewStatus.IN_PROGRESS, null);
        EventBus.getInstance().post(new GetUrlForUploadRequest(controller, brandId, bytes.length, new File(localPath).getName(), new RequestCallback() {
            @Override
            public void onResult(Object data) {
                String relativePath = ((UrlResponse) data).relativePath;
                HttpRequest put = new HttpRequest("https://" + filesDomain(brandId) + relativePath, RequestType.NOT_TRACKING) {
                    @Override
                    protected RequestBody getBody() {
                        // The body's content type comes from the local path's extension, with no
                        // type fallback, and is application/octet-stream when the extension has no
                        // mapping.
                        return RequestBody.create(bytes, MediaType.parse(mimeTypeOf(extensionOf(localPath, DocumentType.UNKNOWN))));
                    }

                    @Override
                    protected String getMethod() {
                        return "PUT";
                    }
                };
                put.setHeaders(controller.brandManager.getHeaders(brandId));
                put.setTimeout(30000);
                put.setCallback(new ChatCallback<String, Exception>() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.debug(TAG, "Uploaded " + bytes.length + " bytes of file " + fileRowId);
                        // The id is removed first. The swift path and the status writes are not
                        // awaited, so done.uploaded may run before they are stored.
                        uploads.remove(messageRowId);
                        controller.fileStore.updateSwiftPathAsync(fileRowId, relativePath);
                        controller.fileStore.updateLoadStatusAsync(fileRowId, Preview.PreviewStatus.COMPLETED,
                                stored -> controller.conversationManager.onLocalUrlCleared(fileRowId));
                        done.uploaded(relativePath);
                    }

                    @Override
                    public void onError(Exception error) {
                        uploadFailed(fileRowId, messageRowId, error, done);
                    }
                });
                // The PUT is queued on RequestManager rather than run here; its outcome arrives in
                // the callback above.
                RequestManager.enqueue(put);
            }

            @Override
            public void onMessage(String message) {
                // An onMessage reply to the URL request fails the upload, with the message text as
                // the IOException message.
                uploadFailed(fileRowId, messageRowId, new IOException(message), done);
            }
        }));
    }

    /**
     * Also used when the file cannot be read, before the id was added; removing an absent id does
     * nothing.
     */
    private void uploadFailed(long fileRowId, long messageRowId, Throwable error, UploadDone done) {
        Logger.warn(TAG, "Upload of file " + fileRowId + " failed", error);
        uploads.remove(messageRowId);
        // done.failed runs only once PREVIEW_ERROR is stored, so callers see the error state
        // already in the store.
        controller.fileStore.updateLoadStatusAsync(fileRowId, Preview.PreviewStatus.PREVIEW_ERROR, result -> done.failed(error));
    }

    /**
     * Sets PREVIEW_ERROR, then calls onLocalUrlCleared for the row, then the caller's
     * onDownloadFailed, in that order.
     */
    private void downloadFailed(long fileRowId, Throwable error, DownloadCallback callback) {
        controller.fileStore.updateLoadStatusAsync(fileRowId, Preview.PreviewStatus.PREVIEW_ERROR, result -> {
            controller.conversationManager.onLocalUrlCleared(fileRowId);
            callback.onDownloadFailed(error);
        });
    }

    /**
     * The domain is the brand's config value stored under FILES_SERVICE.
     */
    private String filesDomain(String brandId) {
        return controller.brandManager.getConfigValue(brandId, FILES_SERVICE);
    }

    private File filesDir() {
        // The files subfolder of the app's internal storage, created if missing each time it is
        // asked for.
        File dir = new File(AppContext.instance.getApplicationContext().getFilesDir(), "files");
        dir.mkdirs();
        return dir;
    }

    /**
     * A file of the app's own stays where it is; picked content is copied into the app's files,
     * named with its type's extension when it has none.
     */
    private String localCopy(Uri uri, DocumentType fileType) throws IOException {
        // With no scheme, or the file scheme, the path is used as-is and nothing is copied, so the
        // upload reads the original file.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = uri.getLastPathSegment();
        // An extension is added only when the name has none and the type lists at least one. For
        // example, if the type's first extension is pdf, a segment "report" becomes "report.pdf".
        if (MimeTypeMap.getFileExtensionFromUrl(name).isEmpty() && !fileType.getExtensions().isEmpty()) {
            name = name + "." + fileType.getExtensions().get(0);
        }
        File target = new File(filesDir(), UUID.randomUUID() + "_" + name);
        InputStream input = AppContext.instance.getApplicationContext().getContentResolver().openInputStream(uri);
        // A null stream from the content resolver becomes an IOException, which uploadFile reports
        // as a failed upload.
        if (input == null) {
            throw new IOException("Cannot read " + uri);
        }
        try (InputStream in = input; OutputStream out = new FileOutputStream(target)) {
            out.write(readAll(in));
        }
        return target.getAbsolutePath();
    }

    private static String extensionOf(String path, DocumentType fileType) {
        // The extension is read from the file URI and lowercased. For example, "/x/Photo.JPG"
        // gives "jpg".
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString()).toLowerCase();
        // If no extension is found and the type lists none, the result stays empty.
        return extension.isEmpty() && !fileType.getExtensions().isEmpty() ? fileType.getExtensions().get(0) : extension;
    }

    private static String mimeTypeOf(String extension) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType != null ? mimeType : "application/octet-stream";
    }

    /**
     * Reads in 16 KiB chunks until end of stream and always closes the given stream, even when
     * reading fails.
     */
    private static byte[] readAll(InputStream input) throws IOException {
        try (InputStream in = input; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}
