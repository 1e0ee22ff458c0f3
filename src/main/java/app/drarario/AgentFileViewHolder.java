/*
 * Binds a file attachment row in an agent chat bubble. The icon view shows either a loaded image
 * preview or, for agent documents, an icon picked by document type. FileDownloadIndicator holds
 * the preview path, file path and load status, and its three download callbacks switch the
 * indicator glyph and the spoken action on the icon. bindFileInfo and bindFromBundle draw the
 * icon, and the accessibility description is then rebuilt from sender, caption and display name.
 * The message source given at construction decides which path each bind takes.
 */
package app.drarario;

import files.DocumentType;

import logging.Logger;

import res.Drawables;
import res.Ids;
import res.Strings;

import ams.dialogs.ChatMessage;
import ams.dialogs.ChatMessage.ConsumerType;

import images.ImageLoader;

import app.chat.row.FileRowView;

import app.ui.util.AccessibilityUtils;

import preview.FileDownloadIndicator;
import preview.PreviewPlaceholder;

import media.Preview.PreviewStatus;

import com.squareup.picasso.RequestCreator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

import java.io.File;

public class AgentFileViewHolder extends BaseAgentViewHolder implements FileRowView {
   private final FileDownloadIndicator attachmentView;
   private final ImageView iconView;
   private final ConsumerType messageSource;
   private final ImageView thumbnailView;

   public AgentFileViewHolder(View view, ConsumerType messageSource) {
      super(view);
      this.messageSource = messageSource;
      this.iconView = (ImageView)view.findViewById(Ids.file_icon);
      this.thumbnailView = (ImageView)view.findViewById(Ids.file_thumbnail);
      // Starts with the download action; the indicator callbacks below swap it to the open action
      // once the file is downloaded.
      AccessibilityUtils.setAccessibilityAction(this.iconView, Strings.accessibility_download_file);
      AccessibilityUtils.hideContentDescription(this.iconView);
      this.attachmentView = new FileDownloadIndicator(view, messageSource) {
         @Override
         protected void onDownloaded() {
            this.hideProgress();
            // INVISIBLE, so the indicator keeps its space and the row does not shift.
            this.indicatorView.setVisibility(View.INVISIBLE);
            AccessibilityUtils.setAccessibilityAction(AgentFileViewHolder.this.iconView, Strings.accessibility_open_file);
         }

         @Override
         protected void onDownloadRequired() {
            this.hideProgress();
            // The download glyph replaces the progress hidden just above.
            this.indicatorView.setVisibility(View.VISIBLE);
            this.indicatorView.setImageResource(Drawables.file_download);
            AccessibilityUtils.setAccessibilityAction(AgentFileViewHolder.this.iconView, Strings.accessibility_download_file);
         }

         @Override
         protected void onDownloading() {
            this.indicatorView.setVisibility(View.VISIBLE);
            this.showProgress();
            AccessibilityUtils.setAccessibilityAction(AgentFileViewHolder.this.iconView, Strings.accessibility_download_file);
         }
      };
   }

   private void loadPreview(Uri uri, boolean withPlaceholder) {
      Context context = this.itemView.getContext();
      // The URI's path is read as a local file, and if loading fails the generic file icon is
      // shown instead.
      RequestCreator request = ImageLoader.with(context).load(new File(uri.getPath())).error(Drawables.file_generic);
      // Only preview images get a placeholder; the full file loads without one, and a null
      // placeholder leaves the request unchanged.
      if (withPlaceholder) {
         Drawable placeholder = PreviewPlaceholder.create(context);
         if (placeholder != null) {
            request.placeholder(placeholder);
         }
      } else {
         request.noPlaceholder();
      }

      request.fit().centerCrop().into(this.iconView);
   }

   private void showAgentDocument(String filePath, String previewPath, PreviewStatus status, String fileType) {
      // fileType must not be null since it is lowercased; lowercasing makes "PDF" and "pdf" give
      // the same type.
      DocumentType documentType = DocumentType.fromExtension(fileType.toLowerCase());
      // Agent documents never load an image here; the type icon stands in, and only the indicator
      // status follows the preview-first, then file, order below.
      this.showFileTypeIcon(documentType);
      this.updateDescriptionWithType(documentType);
      if (!TextUtils.isEmpty(previewPath)) {
         this.attachmentView.setPreviewStatus(status);
      } else if (!TextUtils.isEmpty(filePath)) {
         this.attachmentView.setFileStatus(status);
      } else {
         // With neither path known the indicator is put into the preview error state.
         this.attachmentView.setPreviewStatus(PreviewStatus.PREVIEW_ERROR);
      }

   }

   private void showFile(String filePath, String previewPath, PreviewStatus status) {
      // The preview takes precedence over the full file; with neither path the row falls back to
      // the error state and the generic icon.
      if (!TextUtils.isEmpty(previewPath)) {
         this.loadPreview(Uri.parse(previewPath), true);
         this.attachmentView.setPreviewStatus(status);
      } else if (!TextUtils.isEmpty(filePath)) {
         this.loadPreview(Uri.parse(filePath), false);
         this.attachmentView.setFileStatus(status);
      } else {
         this.attachmentView.setPreviewStatus(PreviewStatus.PREVIEW_ERROR);
         // Cancelling the pending load keeps an earlier request on this recycled view from
         // replacing the generic icon afterwards.
         ImageLoader.with(this.itemView.getContext()).cancelRequest(this.iconView);
         this.iconView.setImageResource(Drawables.file_generic);
      }

   }

   private void focusAccessibility() {
      this.iconView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
      // Logs whether the icon actually took accessibility focus.
      Logger.instance.debug("AmsAgentFileViewHolder", "moveFocusToLast. isFocused = " + this.iconView.isAccessibilityFocused());
   }

   @Override
   public void bindFileInfo(String filePath, String previewPath, PreviewStatus status, String fileType) {
      if (this.messageSource == ConsumerType.AGENT_DOCUMENT) {
         this.showAgentDocument(filePath, previewPath, status, fileType);
      } else {
         this.showFile(filePath, previewPath, status);
      }

   }

   @Override
   public void bindFromBundle(Bundle bundle, ChatMessage listener) {
      super.bindFromBundle(bundle, listener);
      this.attachmentView.readFromBundle(bundle);
      String previewPath = this.attachmentView.previewPath;
      String filePath = this.attachmentView.filePath;
      PreviewStatus status = this.attachmentView.getLoadStatus();
      Logger logger = Logger.instance;
      StringBuilder message = new StringBuilder();
      message.append("File: preview ");
      message.append(previewPath);
      message.append(" fullfile ");
      message.append(filePath);
      message.append(" load status ");
      message.append(status);
      message.append("");
      logger.debug("AmsAgentFileViewHolder", message.toString());
      if (this.messageSource != ConsumerType.AGENT_DOCUMENT && (!TextUtils.isEmpty(filePath) || !TextUtils.isEmpty(previewPath))) {
         this.showFile(filePath, previewPath, status);
      }

      this.onMessageBound();
   }

   @Override
   public void focusAfterDelay(long delayMillis) {
      // Posts to the icon's own message queue, so focus moves after the delay on the UI thread.
      if (this.iconView != null) {
         this.iconView.postDelayed(new Runnable() {
            public void run() {
               AgentFileViewHolder.this.focusAccessibility();
            }
         }, delayMillis);
      }
   }

   @Override
   public FileDownloadIndicator getFileActions() {
      return this.attachmentView;
   }

   @Override
   public void onDetach() {
      super.onDetach();
      this.iconView.setImageDrawable(null);
      this.setFileClickListener(null);
      this.setFileLongClickListener(null);
   }

   @Override
   public void onMessageBound() {
      // Document rows get a type-aware description only once the indicator knows the file type;
      // otherwise their description is left as it was.
      if (this.messageSource == ConsumerType.AGENT_DOCUMENT) {
         String fileType = this.attachmentView.fileType;
         if (!TextUtils.isEmpty(fileType)) {
            this.updateDescriptionWithType(DocumentType.fromExtension(fileType.toLowerCase()));
         }
      } else {
         this.updateDescription();
      }

   }

   @Override
   public void setFileClickListener(View.OnClickListener listener) {
      if (this.iconView != null) {
         this.iconView.setOnClickListener(listener);
      }

   }

   @Override
   public void setFileLongClickListener(View.OnLongClickListener listener) {
      if (this.iconView != null) {
         this.iconView.setOnLongClickListener(listener);
      }

   }

   @Override
   public void bindMessageText(String text) {
      super.bindMessageText(text);
      if (TextUtils.isEmpty(text)) {
         // GONE, so an empty caption takes no room.
         this.messageView.setVisibility(View.GONE);
      } else {
         this.messageView.setVisibility(View.VISIBLE);
      }

   }

   /**
    * PDF, DOCX, XLSX and PPTX get their own icon; every other type shows the generic file icon.
    */
   public void showFileTypeIcon(DocumentType documentType) {
      int iconRes;
      switch(documentType) {
      case PDF:
         iconRes = Drawables.file_pdf;
         break;
      case DOCX:
         iconRes = Drawables.file_docx;
         break;
      case XLSX:
         iconRes = Drawables.file_xlsx;
         break;
      case PPTX:
         iconRes = Drawables.file_pptx;
         break;
      default:
         iconRes = Drawables.file_generic;
      }

      this.iconView.setImageResource(iconRes);
   }

   /**
    * Builds the spoken description as agent label, space, sender name, ": ", image label, ", ",
    * then the caption and ", " when one exists, then the display name, e.g. "<agent> <sender>:
    * <image>, <caption>, <display name>". Nothing changes while the holder has no context.
    */
   public void updateDescription() {
      Context context = this.getViewContext();
      if (context != null) {
         String agentLabel = context.getString(Strings.lp_accessibility_agent);
         String imageLabel = context.getString(Strings.accessibility_image);
         StringBuilder description = new StringBuilder();
         description.append(agentLabel);
         description.append(" ");
         description.append(this.getSenderNameOrEmpty());
         description.append(": ");
         description.append(imageLabel);
         description.append(", ");
         String messageText = this.messageView.getText().toString();
         if (!TextUtils.isEmpty(messageText)) {
            StringBuilder textPart = new StringBuilder();
            textPart.append(messageText);
            textPart.append(", ");
            description.append(textPart.toString());
         }

         description.append(this.buildDisplayName());
         this.iconView.setContentDescription(description.toString());
      }

   }

   public void updateDescriptionWithType(DocumentType documentType) {
      Context context = this.getViewContext();
      if (context != null) {
         String agentLabel = context.getString(Strings.lp_accessibility_agent);
         String documentLabel = context.getString(Strings.accessibility_document);
         String typeLabel = AccessibilityUtils.getFileSharingTypeLabel(context, documentType);
         StringBuilder description = new StringBuilder();
         // append returns the same builder, so withAgent and withType are aliases of description
         // and all appends land in one string in call order.
         StringBuilder withAgent = description.append(agentLabel);
         StringBuilder spacePart = new StringBuilder();
         spacePart.append(" ");
         withAgent.append(spacePart.toString());
         withAgent.append(this.getSenderNameOrEmpty() + ": ");
         StringBuilder typePart = new StringBuilder();
         typePart.append(typeLabel);
         typePart.append(", ");
         StringBuilder withType = description.append(typePart.toString());
         StringBuilder documentPart = new StringBuilder();
         documentPart.append(documentLabel);
         documentPart.append(", ");
         withType.append(documentPart.toString());
         String messageText = this.messageView.getText().toString();
         if (!TextUtils.isEmpty(messageText)) {
            StringBuilder textPart = new StringBuilder();
            textPart.append(messageText);
            textPart.append(", ");
            description.append(textPart.toString());
         }

         description.append(this.buildDisplayName());
         this.iconView.setContentDescription(description.toString());
      }

   }
}
