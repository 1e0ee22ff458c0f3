/*
 * Binds a bot chat row that shows a shared file, either as a document with a type icon or as an
 * image thumbnail loaded from a local path. The consumer type given at construction picks the
 * mode: BOT_DOCUMENT takes the document route, any other type the image route. bindFileInfo, and
 * bindFromBundle for image rows, choose the preview path first, then the full file path, and hand
 * the load status to the download indicator. The indicator's callbacks switch the overlay and the
 * thumbnail's accessibility action. The thumbnail also carries the spoken description and takes
 * the click listeners.
 */
package chat.bot.holder;

import files.DocumentType;

import res.Drawables;
import res.Ids;
import res.Strings;

import ams.dialogs.ChatMessage;

import images.ImageLoader;

import logging.Logger;

import app.chat.row.FileRowView;

import app.ui.util.AccessibilityUtils;

import preview.FileDownloadIndicator;
import preview.PreviewPlaceholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

import java.io.File;

import media.Preview;

import com.squareup.picasso.RequestCreator;

public class BotFileViewHolder extends BotBaseViewHolder implements FileRowView {
	
	private final ImageView thumbnailView;
	private final ImageView iconView;
	/**
	 * Fixed for the holder's lifetime; bindFileInfo, updateAccessibility and bindFromBundle all
	 * branch on it.
	 */
	private final ChatMessage.ConsumerType type;
	/**
	 * Returned by getFileActions; its fileType, previewPath, filePath and load status are read
	 * back in updateAccessibility and bindFromBundle.
	 */
	private final FileDownloadIndicator previewHelper;

	public BotFileViewHolder(View itemView, ChatMessage.ConsumerType type) {
		super(itemView);
		this.type = type;
		thumbnailView = itemView.findViewById(Ids.file_thumbnail);
		iconView = itemView.findViewById(Ids.file_icon);
		AccessibilityUtils.setAccessibilityAction(this.thumbnailView, Strings.accessibility_open_file);
		AccessibilityUtils.hideContentDescription(this.thumbnailView);

		// Each callback sets both the indicator's visibility and the thumbnail's action, so moving
		// between stages leaves no action from the previous stage.
		previewHelper = new FileDownloadIndicator(itemView, type) {
			@Override
			protected void onDownloading() {
				showProgress();
				// INVISIBLE hides the indicator but keeps its layout space, so the row does not
				// shift while progress shows.
				indicatorView.setVisibility(View.INVISIBLE);
				AccessibilityUtils.setAccessibilityAction(thumbnailView, Strings.accessibility_download_file);
			}

			@Override
			protected void onDownloadRequired() {
				hideProgress();
				indicatorView.setVisibility(View.VISIBLE);
				indicatorView.setImageResource(Drawables.file_download);
				AccessibilityUtils.setAccessibilityAction(thumbnailView, Strings.accessibility_open_file);
			}

			@Override
			protected void onDownloaded() {
				// Unlike onDownloadRequired, no image is set here, so the indicator keeps whatever
				// drawable it already holds.
				indicatorView.setVisibility(View.VISIBLE);
				hideProgress();
				AccessibilityUtils.setAccessibilityAction(thumbnailView, Strings.accessibility_open_file);
			}
		};
	}

	private void loadPreview(Uri previewUri, boolean loadPlaceholder) {
		final Context context = itemView.getContext();

		final RequestCreator builder = ImageLoader.with(context).load(new File(previewUri.getPath())).error(Drawables.file_default);

		// A placeholder is used only when asked for and PreviewPlaceholder.create returns
		// non-null; otherwise no placeholder drawable is set.
		if(loadPlaceholder) {
			Drawable placeholder = PreviewPlaceholder.create(context);
			if(placeholder != null) {
				builder.placeholder(placeholder);
			}
		} else {
			builder.noPlaceholder();
		}

		// fit() defers the load until the view has been measured, then centerCrop fills its bounds
		// and crops the overflow.
		builder.fit().centerCrop().into(thumbnailView);
	}

	private void bindDocument(String filePath, String previewPath, Preview.PreviewStatus previewStatus, String extension) {
		// extension must be non-null here; lowercasing makes "PDF" and "pdf" reach fromExtension
		// as the same key.
		final DocumentType documentType = DocumentType.fromExtension(extension.toLowerCase());
		setFileIcon(documentType);
		updateDescriptionForDocument(documentType);

		// Documents load no image; the type icon stays, and only the status goes to the indicator,
		// as a preview status, a file status, or PREVIEW_ERROR when both paths are empty.
		if(!TextUtils.isEmpty(previewPath)) {
			previewHelper.setPreviewStatus(previewStatus);
		} else if(!TextUtils.isEmpty(filePath)) {
			previewHelper.setFileStatus(previewStatus);
		} else {
			previewHelper.setPreviewStatus(Preview.PreviewStatus.PREVIEW_ERROR);
		}
	}

	private void bindPreview(String filePath, String previewPath, Preview.PreviewStatus previewStatus) {
		if(!TextUtils.isEmpty(previewPath)) {
			loadPreview(Uri.parse(previewPath), true);
			previewHelper.setPreviewStatus(previewStatus);
		} else if(!TextUtils.isEmpty(filePath)) {
			loadPreview(Uri.parse(filePath), false);
			previewHelper.setFileStatus(previewStatus);
		} else {
			// With no path, the pending request on this recycled view is cancelled so a late load
			// from an earlier binding cannot replace the default image.
			previewHelper.setPreviewStatus(Preview.PreviewStatus.PREVIEW_ERROR);
			ImageLoader.with(itemView.getContext()).cancelRequest(thumbnailView);
			thumbnailView.setImageResource(Drawables.file_default);
		}

	}

	private void moveFocusToLast() {
		thumbnailView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
		Logger.appLog.debug("AmsBotFileViewHolder", "moveFocusToLast. isFocused = " + thumbnailView.isAccessibilityFocused());
	}

	@Override
	public void updateAccessibility() {
		// For documents an empty fileType leaves the current description unchanged.
		if(type == ChatMessage.ConsumerType.BOT_DOCUMENT) {
			final String extension = previewHelper.fileType;
			if (!TextUtils.isEmpty(extension)) {
				updateDescriptionForDocument(DocumentType.fromExtension(extension.toLowerCase()));
			}
		} else {
			updateDescriptionForText();
		}
	}

	@Override
	public void bindFileInfo(String filePath, String previewPath, Preview.PreviewStatus previewStatus, String extension) {
		if(type == ChatMessage.ConsumerType.BOT_DOCUMENT) {
			bindDocument(filePath, previewPath, previewStatus, extension);
		} else {
			bindPreview(filePath, previewPath, previewStatus);
		}
	}

	public void setFileIcon(DocumentType documentType) {
		// Any type other than the four listed keeps file_default; a null documentType throws from
		// the switch.
		int fileIcon = Drawables.file_default;
		switch(documentType) {
			case PDF:
				fileIcon = Drawables.file_pdf;
				break;
			case DOCX:
				fileIcon = Drawables.file_docx;
				break;
			case PPTX:
				fileIcon = Drawables.file_pptx;
				break;
			case XLSX:
				fileIcon = Drawables.file_xlsx;
				break;
		}
		thumbnailView.setImageResource(fileIcon);
	}

	@Override
	public void setFileClickListener(View.OnClickListener listener) {
		if(thumbnailView != null) {
			thumbnailView.setOnClickListener(listener);
		}
	}
	
	@Override
	public void bindFromBundle(Bundle savedState, ChatMessage listener) {
		super.bindFromBundle(savedState, listener);

		// readFromBundle must run before the paths and status are read back. Document rows are not
		// re-bound here, and image rows only when some path exists.
		previewHelper.readFromBundle(savedState);
		String previewUri = previewHelper.previewPath;
		String fileUri = previewHelper.filePath;
		Preview.PreviewStatus status = previewHelper.getLoadStatus();

		Logger.appLog.debug("AmsBotFileViewHolder", "File: preview " + previewUri + " fullfile " + fileUri + " load status " + status);
		if(type != ChatMessage.ConsumerType.BOT_DOCUMENT) {
			if(!TextUtils.isEmpty(fileUri) || !TextUtils.isEmpty(previewUri)) {
				bindPreview(fileUri, previewUri, status);
			}
		}

		updateAccessibility();
	}

	@Override
	public FileDownloadIndicator getFileActions() {
		return previewHelper;
	}

	public void updateDescriptionForDocument(DocumentType documentType) {
		final Context context = getViewContext();
		if(context != null) {

			String bot = context.getString(Strings.accessibility_bot);
			String file = context.getString(Strings.accessibility_document);
			String type = AccessibilityUtils.getFileSharingTypeLabel(context, documentType);
			StringBuilder description = new StringBuilder();
			description.append(bot + " ");
			description.append(getSenderNameOrEmpty() + ": ");
			description.append(type + ", ");
			description.append(file + ", ");
			String text = messageView.getText().toString();

			if(!TextUtils.isEmpty(text)) {
				description.append(text + ", ");
			}
			description.append(buildDisplayName());

			thumbnailView.setContentDescription(description.toString());
		}
	}

	/**
	 * The same format as the document description, but with the image label and no document word.
	 */
	public void updateDescriptionForText() {
		final Context context = getViewContext();
		if(context != null) {

			String bot = context.getString(Strings.accessibility_bot);
			String type = context.getString(Strings.accessibility_image);

			StringBuilder description = new StringBuilder();
			description.append(bot + " ");
			description.append(getSenderNameOrEmpty() + ": ");
			description.append(type + ", ");
			String text = messageView.getText().toString();

			if(!TextUtils.isEmpty(text)) {
				description.append(text + ", ");
			}
			description.append(buildDisplayName());

			thumbnailView.setContentDescription(description.toString());
		}
	}

	@Override
	public void setFileLongClickListener(View.OnLongClickListener listener) {
		if(thumbnailView != null) {
			thumbnailView.setOnLongClickListener(listener);
		}
	}

	@Override
	public void bindMessageText(String messageText) {
		super.bindMessageText(messageText);
		// GONE takes the empty message view out of the layout entirely, not just out of sight.
		if(TextUtils.isEmpty(messageText)) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void focusAfterDelay(long delayMs) {
		if(thumbnailView != null) {
			thumbnailView.postDelayed(this::moveFocusToLast, delayMs);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Clears the image and both listeners so the detached row keeps no drawable or listener
		// references.
		thumbnailView.setImageDrawable(null);

		setFileClickListener(null);
		setFileLongClickListener(null);
	}
}
