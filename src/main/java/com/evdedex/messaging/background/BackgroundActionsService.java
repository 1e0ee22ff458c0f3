/*
 * Receives file-transfer intents as a started service and hands each one to the messaging
 * controller's FileTransfers, choosing upload, download or re-send by extra_action_type. Each
 * request is tied to its startId, so a finishing callback stops the service only when no later
 * start is pending. START_NOT_STICKY keeps the system from restarting the service after it is
 * killed, and binding is not offered.
 */
package com.evdedex.messaging.background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import files.DocumentType;

import logging.Logger;

import messaging.core.AppContainer;

/**
 * Runs the file transfers MessagingController hands to it when the background service is enabled:
 * extra_action_type 1 uploads, 2 downloads, 3 re-uploads. Each request stops the service when it
 * ends.
 */
public class BackgroundActionsService extends Service {

    private static final String TAG = "BackgroundActionsService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no request, so the service stops for this startId right away.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        FileTransfers transfers = AppContainer.getInstance().getMessagingController().getFileTransfers();
        // The file type arrives as an enum ordinal; a missing extra falls back to UNKNOWN.
        DocumentType fileType = DocumentType.values()[intent.getIntExtra("extra_file_type", DocumentType.UNKNOWN.ordinal())];
        String brandId = intent.getStringExtra("service_extra_brand_id");
        String targetId = intent.getStringExtra("service_extra_target_id");
        // One callback serves both uploads and re-sends: on either outcome it stops for this
        // startId, and a failure is logged first.
        FileTransfers.UploadCallback uploadDone = new FileTransfers.UploadCallback() {
            @Override
            public void onUploaded() {
                stopSelf(startId);
            }

            @Override
            public void onUploadFailed(Throwable th) {
                Logger.error(TAG, "upload failed", th);
                stopSelf(startId);
            }
        };
        switch (intent.getIntExtra("extra_action_type", 0)) {
            case 1:
                transfers.uploadFile(fileType, brandId, targetId, intent.getStringExtra("service_extra_file_uri"), intent.getStringExtra("service_extra_file_caption"), intent.getBooleanExtra("service_extra_image_from_camera", false), uploadDone);
                break;
            case 2:
                // Row ids default to -1 when their extras are absent.
                transfers.downloadFile(fileType, brandId, targetId, intent.getStringExtra("service_extra_file_uri"), intent.getLongExtra("service_extra_message_row_id", -1), intent.getLongExtra("service_extra_file_row_id", -1), intent.getStringExtra("extra_conversation_id"), new FileTransfers.DownloadCallback() {
                    @Override
                    public void onDownloaded() {
                        stopSelf(startId);
                    }

                    @Override
                    public void onDownloadFailed(Throwable th) {
                        Logger.error(TAG, "download failed", th);
                        stopSelf(startId);
                    }
                });
                break;
            case 3:
                transfers.resendFile(fileType, brandId, targetId, intent.getStringExtra("service_extra_message"), intent.getStringExtra("service_extra_event_id"), intent.getLongExtra("extra_original_message_time", 0), intent.getLongExtra("service_extra_file_row_id", -1), uploadDone);
                break;
            default:
                // An unknown or missing action type stops the service for this start.
                stopSelf(startId);
                break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
