package com.evdedex.messaging.background;

import android.content.Context;

import files.DocumentType;

import logging.Logger;

import messaging.core.MessagingController;

import java.io.File;
import java.util.List;

/**
 * Moves files of messages without the background service: upload (p0), re-upload (Z) and
 * download (K), trimming the stored files of a category (c0) and the ids of uploads in progress (M).
 * The file transfers themselves (upload URL, transfer, file message) are joined in a later change:
 * until then they report failure to their callback.
 */
public class d_2 {

    private static final String TAG = "FileTransfers";

    private final MessagingController controller;

    /**
     * Told when an upload ends: a() done, b(Throwable) failed.
     */
    public interface i_2 {
        void a();

        void b(Throwable th);
    }

    /**
     * Told when a download ends: b() done, a(Throwable) failed.
     */
    public interface h_2 {
        void b();

        void a(Throwable th);
    }

    public d_2(MessagingController controller, Context context) {
        this.controller = controller;
    }

    /**
     * Re-uploads the file of a failed message.
     */
    public void Z(DocumentType fileType, String brandId, String targetId, String message, String eventId, long originalMessageTime, long fileRowId, i_2 callback) {
        callback.b(new UnsupportedOperationException("Re-uploading a " + fileType + " file is not available"));
    }

    /**
     * Downloads the file of a message.
     */
    public void K(DocumentType fileType, String brandId, String targetId, String fileUri, long messageRowId, long fileRowId, String conversationId, h_2 callback) {
        callback.a(new UnsupportedOperationException("Downloading a " + fileType + " file is not available"));
    }

    /**
     * Uploads a file and sends it as a message.
     */
    public void p0(DocumentType fileType, String brandId, String targetId, String fileUri, String caption, boolean isFromCamera, i_2 callback) {
        callback.b(new UnsupportedOperationException("Uploading a " + fileType + " file is not available"));
    }

    /**
     * Deletes the oldest stored files of the brand with these extensions until at most maxCount
     * remain, and clears their local paths.
     */
    public void c0(String brandId, int maxCount, List<String> fileTypes) {
        Integer count = (Integer) controller.stateStore.countLocalUrlsAsync(brandId, fileTypes).get();
        if (count == null || count <= maxCount) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<String> oldest = (List<String>) controller.stateStore.queryOldestLocalUrlsAsync(brandId, count - maxCount, fileTypes).get();
        for (String localUrl : oldest) {
            if (!new File(localUrl).delete()) {
                Logger.debug(TAG, "removeOlderFiles: could not delete " + Logger.mask(localUrl));
            }
            controller.stateStore.clearLocalUrlAsync(localUrl).get();
        }
    }

    /**
     * The message row ids of the uploads in progress, comma separated. No upload runs here, so
     * empty.
     */
    public String M() {
        return "";
    }
}
