/*
 * Click, long-press and bind logic for holders that show a participant's file; each holder must
 * also be a FileRowView. registerListeners attaches handlers that capture the row, brand id,
 * behavior and callback at that moment, so a recycled holder has to be registered again for its
 * new row. A tap either goes to the selection adapter or starts a download through the app
 * container's downloader. bindMessage fills the shared row fields like MessageBinder and then the
 * file fields.
 */
package app.chat.row;

import android.view.View;

import ams.dialogs.ChatMessage;
import ams.dialogs.FileRecord;
import ams.dialogs.MessageRow;

import app.caption.ConversationViewCallback;
import app.download.FileDownloadCallback;
import logging.Logger;

import chat.viewholder.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

import messaging.core.AppContainer;

import ui.selection.BaseSelectionAdapter;

public abstract class ParticipantFileViewHolderUtils {
   /**
    * Does nothing when the row has no chat message, and only logs when it has no file record.
    */
   private static final void downloadOrOpenFile(BaseViewHolder $this$downloadOrOpenFile, String brandId, MessageRow message, BaseSelectionAdapter behavior, final ConversationViewCallback viewCallback) {
      ChatMessage listener = message.getMessagingChatMessage();
      if (listener != null) {
         FileRecord fileMessage = message.getFileMessage();
         if (fileMessage == null) {
            Logger.INSTANCE.log("ParticipantFileViewHolderUtils", "file message is null, cannot download or open file");
         } else if (behavior.isInSelectionMode()) {
            $this$downloadOrOpenFile.performClick(behavior.createClickListener($this$downloadOrOpenFile.getBindingAdapterPosition(), $this$downloadOrOpenFile, fileMessage));
         } else {
            AppContainer container = AppContainer.getInstance();
            // The cache is queried by brandId; on a cache hit the local-path check is skipped and
            // the download starts directly.
            if (!container.services().fileCache.isCached(brandId)) {
               // Without a cached copy or a local path there is nothing to open.
               CharSequence localPath = fileMessage.getLocalUrl();
               if (localPath == null || localPath.length() == 0) {
                  FileRowView fileRowView = (FileRowView)$this$downloadOrOpenFile;
                  fileRowView.getFileActions().showUnavailable();
                  return;
               }
            }

            // The callback keeps the view callback and the row so the result can reach the
            // conversation once the download for this row id ends.
            FileDownloadCallback callback = new FileDownloadCallback(viewCallback, message);
            AppContainer.getInstance().services().downloader.download(fileMessage.getRowId(), callback);
         }
      }
   }

   /**
    * Throws a NullPointerException if the row has no file record. Returns false, so the long click
    * is not consumed, when there is no chat message.
    */
   private static final boolean performLongPress(BaseViewHolder $this$performLongPress, MessageRow message, BaseSelectionAdapter behavior) {
      FileRecord fileMessage = message.getFileMessage();
      Intrinsics.checkNotNullExpressionValue(fileMessage, "row.fileMessage");
      ChatMessage listener = message.getMessagingChatMessage();
      return listener == null ? false : $this$performLongPress.performLongClick(behavior.createLongClickListener($this$performLongPress.getBindingAdapterPosition(), $this$performLongPress, fileMessage));
   }

   public static final void registerListeners(final BaseViewHolder $this$registerListeners, final String brandId, final MessageRow row, final BaseSelectionAdapter behavior, final ConversationViewCallback viewCallback) {
      Intrinsics.checkNotNullParameter($this$registerListeners, "<this>");
      Intrinsics.checkNotNullParameter(brandId, "brandId");
      Intrinsics.checkNotNullParameter(row, "row");
      Intrinsics.checkNotNullParameter(behavior, "behavior");
      // With a null viewCallback nothing is registered, and any listeners already on the holder
      // stay in place.
      if (viewCallback != null) {
         ((FileRowView)$this$registerListeners).setBehavior(behavior);
         ((FileRowView)$this$registerListeners).setFileClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
               ParticipantFileViewHolderUtils.downloadOrOpenFile($this$registerListeners, brandId, row, behavior, viewCallback);
            }
         });
         ((FileRowView)$this$registerListeners).setFileLongClickListener(new View.OnLongClickListener() {
            public final boolean onLongClick(View v) {
               return ParticipantFileViewHolderUtils.performLongPress($this$registerListeners, row, behavior);
            }
         });
      }

   }

   /**
    * The file id goes to the download indicator before bindFileInfo. Rows without a file record
    * leave the file views as they were.
    */
   public static final void bindMessage(BaseViewHolder $this$bindMessage, MessageRow message) {
      Intrinsics.checkNotNullParameter($this$bindMessage, "<this>");
      Intrinsics.checkNotNullParameter(message, "message");
      FileRowView fileRowView = (FileRowView)$this$bindMessage;
      fileRowView.setAvatarUrl(message.getAvatarUrl());
      fileRowView.setSenderName(message.getSenderName());
      ChatMessage chatMessage = message.getMessagingChatMessage();
      Intrinsics.checkNotNullExpressionValue(chatMessage, "message.messagingChatMessage");
      MessageBinder.bindChatMessage($this$bindMessage, chatMessage);
      FileRecord fileMessage = message.getFileMessage();
      if (fileMessage != null) {
         fileRowView.getFileActions().setFileId(fileMessage.getRowId());
         fileRowView.bindFileInfo(fileMessage.getLocalUrl(), fileMessage.getPreview(), fileMessage.getLoadStatus(), fileMessage.getType());
      }

   }
}
