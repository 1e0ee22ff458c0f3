/*
 * Shows a chat file or document attachment in a list row, drawing either a per-extension document
 * icon or an image preview loaded from a local file path, depending on the consumer type. onBind
 * restores preview state from the message bundle into an anonymous PreviewController, whose hide,
 * placeholder and preview callbacks toggle the preview view and switch the icon's accessibility
 * action. showFile routes to the document or the consumer path. onPostBind then builds spoken
 * descriptions from captions, the current subtitle text and the timestamp. onRecycle clears
 * listeners and cancels pending image loads before the row is reused.
 */
package app.chat.file;

import files.DocumentType;

import images.ImageLoader;

import com.squareup.picasso.RequestCreator;

import preview.PreviewController;
import preview.PreviewPlaceholder;
import media.Preview;

import res.Drawables;
import res.Ids;
import res.Strings;

import app.ui.util.AccessibilityUtils;

import ams.dialogs.ChatMessage.ConsumerType;

import ams.dialogs.ChatMessage;
import messaging.core.AppContainer;

import logging.Logger;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * View holder to display file or document based on other information
 * in the message model, including
 * <ul>
 *     <li>file URL for a file preview, or alternatively</li>
 *     <li>filename extension for a document preview</li>
 * </ul>
 */
public class FileViewHolder extends BaseMessageViewHolder {

    /**
     * Icon view showing the document type icon or the loaded file preview.
     */
    private final ImageView iconView;
    private final ImageView thumbnailView;
    private final RelativeLayout previewContainer;
    private final ConsumerType consumerType;
    /**
     * Holds the preview URLs, file extension and status that onBind restores from the model; the
     * show paths, onPostBind and getPreviewFlags all read from it.
     */
    private final PreviewController previewController;

    public FileViewHolder(@NonNull final View itemView, ConsumerType consumerType) {
        super(itemView, consumerType);
        this.iconView = itemView.findViewById(Ids.icon_view);
        this.thumbnailView = itemView.findViewById(Ids.preview_view);
        this.previewContainer = itemView.findViewById(Ids.preview_container);
        this.consumerType = consumerType;

        // The icon starts with the open-link action and no content description; the controller
        // callbacks below change the action as the preview state changes.
        AccessibilityUtils.setAccessibilityAction(iconView, Strings.open_link_action);

        AccessibilityUtils.hideContentDescription(iconView);
        // Each callback sets the preview view's visibility and the icon's action together. Only
        // hidePreview, where no preview is visible, switches the action to open-attachment.
        previewController = new PreviewController(itemView, consumerType) {
            @Override
            protected void hidePreview() {
                clearPreviewImage();
                previewView.setVisibility(View.INVISIBLE);
                AccessibilityUtils.setAccessibilityAction(getIconView(FileViewHolder.this), Strings.open_attachment_action);
            }

            @Override
            protected void showPlaceholder() {
                clearPreviewImage();
                previewView.setVisibility(View.VISIBLE);
                previewView.setImageResource(Drawables.ic_ob_default_file_fullsize);
                AccessibilityUtils.setAccessibilityAction(getIconView(FileViewHolder.this), Strings.open_link_action);
            }

            @Override
            protected void showPreview() {
                previewView.setVisibility(View.VISIBLE);
                loadDefaultImage();
                AccessibilityUtils.setAccessibilityAction(getIconView(FileViewHolder.this), Strings.open_link_action);
            }
        };
    }

    /**
     * Used by the anonymous controller's callbacks to reach the icon view of the enclosing holder.
     */
    static ImageView getIconView(FileViewHolder b) {
        return b.iconView;
    }

    // Load preview image into the holder
    private void loadPreview(@NonNull Uri uri, boolean isPdf) {
        // Only the URI's path is used, so the image is read from a local file. A failed load falls
        // back to the generic file icon, and fit().centerInside() scales it to the icon's bounds
        // without cropping.
        Context c = itemView.getContext();
        RequestCreator builder = ImageLoader.with(c)
                .load(new File(uri.getPath()))
                .error(Drawables.ic_default_file);
        // PDF previews show a generated placeholder while loading, provided one can be created.
        // Other files show nothing until the image arrives.
        if (isPdf) {
            Drawable d = PreviewPlaceholder.create(c);
            if (d != null) {
                builder.placeholder(d);
            }
        } else {
            builder.noPlaceholder();
        }
        builder.fit().centerInside().into(iconView);
    }

    private void moveFocusToLast() {

        // The debug log that follows records whether the focus request took effect.
        iconView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        Logger.INSTANCE.debug("AmsConsumerFileViewHolder", "moveFocusToLast. isFocused = " + iconView.isAccessibilityFocused());
    }

    private void showDocumentPreview(String fullFileUrl, String previewUrl, Preview.PreviewStatus status, String fileExtension) {
        // Lowercasing lets "PDF" and "pdf" map to the same type. The extension must be non-null
        // here, because toLowerCase is called on it directly.
        DocumentType documentType = DocumentType.fromExtension(fileExtension.toLowerCase());
        setIconForFileType(documentType);
        setDescriptionForType(documentType);
        // A preview URL takes precedence and marks the preview loaded. With only a full-file URL
        // the status is downloading, and with neither it becomes PREVIEW_ERROR.
        if(!TextUtils.isEmpty(previewUrl)) {
            previewController.setLoaded(status);
        } else if(!TextUtils.isEmpty(fullFileUrl)) {
            previewController.setDownloading(status);
        } else {
            previewController.setLoaded(Preview.PreviewStatus.PREVIEW_ERROR);
        }
    }

    private void showConsumerPreview(String fullFileUrl, String previewUrl, Preview.PreviewStatus status) {
        // Same precedence as the document path, but the image is also loaded. For example, an
        // empty previewUrl with fullFileUrl "/data/a.jpg" calls loadPreview with no placeholder
        // and then setDownloading(status).
        if(!TextUtils.isEmpty(previewUrl)) {
            loadPreview(Uri.parse(previewUrl), true);
            previewController.setLoaded(status);
        } else if(!TextUtils.isEmpty(fullFileUrl)) {
            loadPreview(Uri.parse(fullFileUrl), false);
            previewController.setDownloading(status);
        } else {
            previewController.setLoaded(Preview.PreviewStatus.PREVIEW_ERROR);
            // With no URL at all, the generic icon is set directly, because loadPreview never runs
            // to supply its error drawable.
            iconView.setImageResource(Drawables.ic_default_file);
        }
    }

    private void updateContentDescription() {

        String fileType;
        Context context = itemView.getContext();
        // This sets the description on the whole message view, such as the attachment string plus
        // a space plus the document or file string. The icon gets its own longer description
        // separately.
        if (consumerType == ConsumerType.CONSUMER_DOCUMENT) {
            fileType = context.getResources().getString(Strings.document);
        } else {
            fileType = context.getResources().getString(Strings.file);
        }

        String contentDescription = context.getResources().getString(Strings.attachment) + " " + fileType;
        messageView.setContentDescription(contentDescription);
    }

    @Override
    public void onPostBind() {

        // For documents, the icon description is rebuilt only when the restored extension is
        // non-empty. Otherwise the icon keeps whatever description it had before.
        if (consumerType == ConsumerType.CONSUMER_DOCUMENT) {
            String fileExtension = previewController.fileExtension;
            if (!TextUtils.isEmpty(fileExtension)) {
                setDescriptionForType(DocumentType.fromExtension(fileExtension.toLowerCase()));
            }
        } else {
            setDefaultDescription();
        }

        updateContentDescription();
    }

    public void showFile(String fullFileUrl, String previewUrl, Preview.PreviewStatus status, String fileExtension) {
        // The extension is used only on the document path. The consumer path derives its image
        // from the URLs alone.
        if(consumerType == ConsumerType.CONSUMER_DOCUMENT) {
            showDocumentPreview(fullFileUrl, previewUrl, status, fileExtension);
        } else {
            showConsumerPreview(fullFileUrl, previewUrl, status);
        }
    }

    /**
     * Parses the message model and associates the message with the particular view in
     * this holder.
     */
    @Override
    public void onBind(Bundle model, ChatMessage chatListener) {
        // restore must run before the controller's previewUrl, fullFileUrl and status are read
        // below.
        super.onBind(model, chatListener);
        // Restore preview state from the model
        previewController.restore(model);
        String previewUrl = previewController.previewUrl;
        String fullFileUrl = previewController.fullFileUrl;
        Preview.PreviewStatus status = previewController.getStatus();
        Logger.INSTANCE.debug("AmsConsumerFileViewHolder", "File: preview " + previewUrl + " fullfile " + fullFileUrl + " load status " + status);

        // Document rows are not rendered here; their icon and preview come through showFile.
        // Non-document rows render only when at least one URL is present, and onPostBind runs in
        // every case.
        if(consumerType != ConsumerType.CONSUMER_DOCUMENT &&
                (!TextUtils.isEmpty(fullFileUrl) || !TextUtils.isEmpty(previewUrl))) {
            showConsumerPreview(fullFileUrl, previewUrl, status);
        }
        onPostBind();
    }

    @Override
    protected int getPreviewFlags(ChatMessage chatListener, ConsumerType consumerType) {
        // Delegates to the app services, passing the message's dialog and event ids, the restored
        // preview URL, the consumer type and a fixed false.
        return AppContainer.getInstance().services().computePreviewFlags(chatListener.getDialogId(),
                chatListener.getEventId(), previewController.getPreviewUrl(), consumerType, false);
    }

    @Override
    public void setSubtitle(String subtitle) {
        super.setSubtitle(subtitle);
        // An empty subtitle hides the view with GONE, so it takes no layout space.
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
        }
    }

    public PreviewController getPreviewController() {
        return previewController;
    }

    public void setIconForFileType(DocumentType type) {
        int id;
        // Any type without its own case, including unrecognised extensions, falls back to the
        // generic file icon.
        switch (type) {
            case PDF: id = Drawables.ic_ob_default_pdf;break;
            case PPTX: id = Drawables.ic_ob_default_powerpoint;break;
            case XLSX: id = Drawables.ic_ob_default_sheet;break;
            case DOCX: id = Drawables.ic_default_word;break;
            default:
                id = Drawables.ic_default_file;break;
        }
        iconView.setImageResource(id);
    }

    public void setClickListener(View.OnClickListener listener) {
        // The null checks allow layouts that lack either view. Passing null clears the listeners,
        // which is how onRecycle detaches them.
        if (iconView != null) {
            iconView.setOnClickListener(listener);
        }
        if (previewContainer != null) {
            previewContainer.setOnClickListener(listener);
        }
    }
    
    public void setLongClickListener(View.OnLongClickListener listener) {
        if (iconView != null) {
            iconView.setOnLongClickListener(listener);
        }
        if (previewContainer != null) {
            previewContainer.setOnLongClickListener(listener);
        }
    }

    @Override
    public void requestFocusDelayed(long timeMillis) {
        if (iconView != null) {
            // The focus move is posted to the icon's message queue and runs after the given delay.
            iconView.postDelayed(() -> moveFocusToLast(), timeMillis);
        }
    }

    public void setDescriptionForType(DocumentType documentType) {

        Context context = getViewContext();
        // The description reads as "file caption: type, document caption, subtitle, timestamp",
        // with the subtitle part left out when it is empty. Nothing is set when there is no
        // context.
        if (context != null) {

            String fileCaption = context.getString(Strings.file_caption);
            String documentCaption = context.getString(Strings.document_caption);
            String fileType = AccessibilityUtils.getFileSharingTypeLabel(context, documentType);
            StringBuilder contentDescription = new StringBuilder();
            contentDescription.append(fileCaption + ": ");
            contentDescription.append(fileType + ", ");
            contentDescription.append(documentCaption + ", ");

            // This reads the subtitle text currently in the view, so it reflects the last
            // setSubtitle call.
            String subtitle = subtitleView.getText().toString();
            if (!TextUtils.isEmpty(subtitle)) {
                contentDescription.append(subtitle + ", ");
            }

            contentDescription.append(getTimestampText());
            iconView.setContentDescription(contentDescription.toString());
        }
    }

    public void setDefaultDescription() {

        // Built like setDescriptionForType, but with the generic file label and no document
        // caption, giving "file caption: file, subtitle, timestamp".
        Context context = getViewContext();
        if (context != null) {

            String fileCaption = context.getString(Strings.file_caption);
            String fileType = context.getString(Strings.file);

            StringBuilder contentDescription = new StringBuilder();
            contentDescription.append(fileCaption + ": ");
            contentDescription.append(fileType + ", ");

            String subtitle = subtitleView.getText().toString();
            if (!TextUtils.isEmpty(subtitle)) {
                contentDescription.append(subtitle + ", ");
            }

            contentDescription.append(getTimestampText());
            iconView.setContentDescription(contentDescription.toString());
        }
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        setClickListener(null);
        setLongClickListener(null);
        // The pending load is cancelled before the drawable is cleared, so a late-finishing
        // request for the previous message cannot fill the reused view.
        ImageLoader.with(itemView.getContext()).cancelRequest(iconView);
        iconView.setImageDrawable(null);
    }
}
