package app.caption;

import files.DocumentType;
import logging.Logger;
import res.Colors;
import res.Drawables;
import res.FeatureFlags;
import res.Ids;
import res.LayoutIds;
import res.Strings;
import images.ImageLoader;
import app.extensions.MediaTypes;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;

import app.ui.util.AccessibilityUtils;

import messaging.core.AppContainer;

import config.ConfigReader;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * Fragment that displays a preview of a selected attachment and a caption input to be sent with the 
 * uploaded file. Supports image and document previews, handles keyboard editor actions,
 * attachment/send button behavior, and cleans up temporary camera files when needed.
 **/
public class CaptionPreviewFragment extends Fragment
{
	private @Nullable PreviewListener		listener;		// Callback listener, set while a related fragment implements PreviewListener
	private @Nullable String				imageUri;		// The image/document URI passed via arguments
	private @Nullable String				brandId;		// The brand identifier passed via arguments
	private			  int					imageOrientation;   // Orientation for loaded image
	private			  boolean				fromCamera; 	// True when the image/document was taken with the camera
	private @Nullable String				previewTitle;	// Title passed to the listener, depending on document or image preview
	private @Nullable DocumentType			documentType;	// Document type of the file at imageUri
	private 		  boolean				uploaded;		// Set once the upload has been started

	private @Nullable ImageView				previewImage;	// ImageView showing the image or document icon
	private @Nullable TextView				fileNameText;	// Text view for displaying filename of a document
	private @Nullable EditText				captionInput;	// Input for caption text
	private @Nullable Button				sendButton;		// Send button
	private @Nullable ImageButton			attachButton;	// Attach button (when enabled by ConfigReader feature flag)
	private @Nullable TextView				statusText; 	// Status text

	// --- [  Factory  ] ---------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Creates a {@code CaptionPreviewFragment} populated with the given arguments.
	 * @param brandId the associated brand identifier (used for uploads)
	 * @param imageUri the URI string pointing to the image or document to preview
	 * @param imageOrientation orientation value for displaying images correctly
	 * @param fromCamera true if the URI was produced by the camera (the file is deleted when it was not uploaded)
	 * @return a configured CaptionPreviewFragment instance
	 */
	public static @NonNull CaptionPreviewFragment newInstance(final @Nullable String brandId, final @Nullable String imageUri,
															  final  		  int imageOrientation, final 		  boolean fromCamera)
	{
		// These keys must match the ones read back in onCreate. If a key is renamed on only one side,
		// that field falls back to its default: null, 0 or false.
		Bundle bundle = new Bundle();
		bundle.putString("BRAND_ID", brandId);
		bundle.putString("IMAGE_URI", imageUri);
		bundle.putInt("IMAGE_ORIENTATION", imageOrientation);
		bundle.putBoolean("IMAGE_FROM_CAMERA", fromCamera);

		CaptionPreviewFragment fragment = new CaptionPreviewFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	// --- [  Attachments  ] -----------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Deletes the temporary file associated with the current `imageUri` if one exists.
	 * <p>
	 * Attempts to resolve a filesystem path from the content `Uri`, and, if a regular file is found, delete it. Logs success or
	 * failures via the application's logger.
	 */
	private void deleteImageFile()
	{
		File		file;
		String		path;

		// File.delete works on a filesystem path, not a URI, so a path is resolved from the
		// content URI first.
		path = Uri.parse(imageUri).getPath();
		file = new File(path);
		// isFile is false for directories and for paths that no longer exist, so in those cases
		// nothing is deleted and nothing is logged.
		if (file.isFile())
		{
			if (file.delete())
			{
				Logger.AppLog.info("CaptionPreviewFragment", "deleteImageFile: File deleted successfully (" + path + ")");
			} 
			else
			{
				Logger.AppLog.error("CaptionPreviewFragment", "deleteImageFile: Error deleting file (" + path + ")");
			}
		}
	}

	/**
	 * Shows the preview in `previewImage`.
	 * <p>
	 * Documents get a file-type icon and their file name; images are loaded with the {@link ImageLoader} using placeholder and
	 * orientation parameters, without storing in or reading from the caches.
	 */
	private void updatePreview()
	{
		int					imageId;
		ViewGroup.LayoutParams params;

		// documentType is only assigned in onCreate, so the same branch is taken every time the preview
		// is refreshed.
		if (MediaTypes.isDocumentType(documentType))
		{
			// Document types without a dedicated icon fall back to the generic file icon.
			imageId = switch (documentType)
			{
				case PDF	-> Drawables.pdfIcon;
				case DOCX	-> Drawables.docxIcon;
				case XLSX	-> Drawables.xlsxIcon;
				case PPTX	-> Drawables.pptxIcon;
				default		-> Drawables.genericFileIcon;
			};
			// Wrap content shows the icon at its own size; only the image branch is sized to the
			// view.
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
													ViewGroup.LayoutParams.WRAP_CONTENT);
			previewImage.setLayoutParams(params);
			previewImage.setImageResource(imageId);
			previewImage.setContentDescription(getResources().getString(Strings.fileIconDescription));
			{
				// fileNameText is only made visible when a display name is found for the URI.
				var fileName = getDisplayName(Uri.parse(imageUri));
				if (fileName != null)
				{
					fileNameText.setVisibility(View.VISIBLE);
					// Zero turns off link detection, so a file name that looks like a web address
					// or email is shown as plain text.
					fileNameText.setAutoLinkMask(0);
					fileNameText.setText(fileName);
				}
			}
		}
		else
		{
			ImageLoader.with(requireContext())
				.load(imageUri)
				.placeholder(Drawables.genericFileIcon)
				.rotate(imageOrientation)
				.fit()
				.centerInside()
				.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
				.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
				.into(previewImage);
		}
	}

	/**
	 * The name the provider gives the content, or the last path segment of a file; null when
	 * there is none.
	 */
	private @Nullable String getDisplayName(final @NonNull Uri uri)
	{
		if (!"content".equals(uri.getScheme()))
		{
			return uri.getLastPathSegment();
		}
		try (Cursor cursor = requireContext().getContentResolver().query(uri, null, null, null, null))
		{
			return cursor != null && cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_display_name")) : null;
		}
	}

	// --- [  Listeners  ] -------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Handle click events from the send (or attach) button by clearing the accessibility focus and starting the file upload.
	 * @param v the view that generated the click event
	 */
	private void onSendClicked(final @NonNull View v)
	{
		// Accessibility focus is cleared from the tapped view before uploadFile runs and notifies
		// the listener.
		v.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
		uploadFile();
	}

	/**
	 * Handles the editor action from the caption EditText. When the IME action is {@link EditorInfo#IME_ACTION_SEND},
	 * the file upload is started.
	 * @param view the TextView that received the editor action
	 * @param actionId the IME action identifier (e.g., {@link EditorInfo#IME_ACTION_SEND})
	 * @param event the associated KeyEvent if available, or {@code null} for IME-generated actions
	 * @return {@code true} if the action was handled and consumed, {@code false} otherwise
	 */
	private boolean onEditorAction(final @NonNull TextView view, final 		  int actionId, final @Nullable KeyEvent event)
	{
		boolean handled;

		// Only the send action starts an upload. The KeyEvent is not inspected, so it makes no
		// difference whether the action came from a key or the keyboard.
		if (actionId == EditorInfo.IME_ACTION_SEND)
		{
			uploadFile();
			handled = true;
		}
		else
		{
			// Returning false leaves every other action to the editor's default handling.
			handled = false;
		}
		return handled;
	}

	// --- [  Internals  ] -------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Configure interactive elements (buttons, text, colors, hints) for the preview UI.
	 * <p>
	 * Sets visibility, text, hints, and click/editor listeners based on feature flags.
	 */
	private void setupViews()
	{
		// Both buttons are enabled and tinted, even though only one of them is made visible below.
		sendButton.setEnabled(true);
		attachButton.setEnabled(true);

		sendButton.setTextColor(ContextCompat.getColor(requireContext(), Colors.accentColor));
		attachButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), Colors.accentColor)));

		View.OnClickListener sendListener = v -> onSendClicked(v);
		// The flag decides which single button is visible and gets the send listener; the hidden
		// one gets no click listener here.
		if (ConfigReader.isEnabled(FeatureFlags.ATTACH_BUTTON))
		{
			attachButton.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);

			attachButton.setOnClickListener(sendListener);
		}
		else
		{
			attachButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);

			sendButton.setOnClickListener(sendListener);
		}
		captionInput.setHint(Strings.captionHint);
		if (ConfigReader.isEnabled(FeatureFlags.SEND_ON_ENTER))
		{
			// IME_MULTI_LINE lets the caption wrap while the keyboard can still offer the send
			// key. The plain MULTI_LINE flag in the other branch makes Enter insert a newline, and
			// no editor listener is set there.
			captionInput.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | InputType.TYPE_CLASS_TEXT |
									  InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			captionInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
			captionInput.setOnEditorActionListener((view, actionId, event) -> onEditorAction(view, actionId, event));
		}
		else
		{
			captionInput.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT |
									  InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		}
		captionInput.setTextColor(ContextCompat.getColor(requireContext(), Colors.captionTextColor));
		captionInput.setHintTextColor(ContextCompat.getColor(requireContext(), Colors.captionHintColor));
		statusText.setText(Strings.statusPrompt);

		if (getView() != null)
		{
			getView().getRootView().clearFocus();
		}
		// Only sendButton is limited, so the attach button keeps its own width.
		limitButtonWidth();
	}

	/**
	 * Limits the send button's maximum width to half the display width.
	 */
	private void limitButtonWidth()
	{
		DisplayMetrics  displayMetrics;
		WindowManager   wm;

		displayMetrics = new DisplayMetrics();
		wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		// Integer division in pixels: a 1080-pixel-wide display gives a 540-pixel maximum, and odd
		// widths round down (1081 gives 540).
		sendButton.setMaxWidth(displayMetrics.widthPixels / 2);
	}

	/**
	 * Starts uploading the attached document or image and updates state accordingly.
	 * <p>
	 * Requests the messaging controller to upload the attachment and notifies the listener that an upload has begun.
	 */
	private void uploadFile()
	{
		if (uploaded)
		{
			return;
		}
		Logger.AppLog.info("CaptionPreviewFragment", "startFileUpload: uploading file...");
		// The caption is read at the moment of sending, so an empty input is passed on as an empty
		// string. fromCamera is passed along with the file.
		AppContainer.getInstance().getMessagingController().startUploadPhoto(documentType, brandId, brandId,
																			 imageUri, captionInput.getText().toString(), fromCamera);
		// Set only after the controller call returns. onDestroy reads this flag and skips deleting the
		// camera file once an upload has started.
		uploaded = true;
		if (listener != null)
		{
			listener.onUploadStarted();
		}
	}

	// --- [  Lifecycle  ] --------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Notifies the listener that this preview is no longer active and releases it, then delegates to the superclass implementation.
	 */
	@Override public void onPause()
	{
		// The listener is cleared after notifying it, so whichever of onPause and onDestroy runs first sends
		// the inactive notice and the other one skips it.
		if (listener != null)
		{
			listener.onActiveChanged(false, previewTitle);
			listener = null;
		}
		super.onPause();
	}

	/**
	 * Registers the related fragment as the preview listener when it implements {@link PreviewListener} and notifies it that
	 * this preview is active.
	 */
	@Override public void onResume()
	{
		Fragment parent;

		super.onResume();
		// The listener is looked up again on every onResume call because onPause and onDestroy clear it. If getParentFragment() is
		// not a PreviewListener, listener keeps its current value, which is null after either of
		// those has run.
		parent = getParentFragment();
		if (parent instanceof PreviewListener)
		{
			listener = (PreviewListener) parent;
		}
		if (listener != null)
		{
			listener.onActiveChanged(true, previewTitle);
		}
	}

	/**
	 * Requests delayed accessibility focus on the preview image.
	 */
	@Override public void onStart()
	{
		super.onStart();
		// previewImage is only assigned in onViewCreated, so it can still be null here.
		if (previewImage != null)
		{
			AccessibilityUtils.requestFocusDelayed(previewImage);
		}
	}

	/**
	 * Wire the preview UI after the view hierarchy is created.
	 * <p>
	 * Finds and caches view references (preview image, file name, caption input, send/attach buttons, status text), hides the
	 * image switcher, configures the initial UI state, and updates the image/preview content.
	 * @param view the newly created root view for this fragment
	 * @param savedInstanceState the previously saved instance state, or {@code null} if none
	 */
	@Override public void onViewCreated(final @NonNull  View view, final @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Detect our views
		{
			previewImage = view.findViewById(Ids.previewImageId);
			fileNameText = view.findViewById(Ids.fileNameTextId);
			captionInput = view.findViewById(Ids.captionInputId);
			((ImageSwitcher) view.findViewById(Ids.imageSwitcherId)).setVisibility(View.GONE);
			sendButton = view.findViewById(Ids.sendButtonId);
			attachButton = view.findViewById(Ids.attachButtonId);
			statusText = view.findViewById(Ids.statusTextId);
		}
		// setupViews and updatePreview both use the view fields, so they must run after all the
		// lookups above.
		setupViews();
		updatePreview();
	}

	/**
	 * Initializes the fragment by reading arguments, extracting preview parameters, and determining the preview title.
	 * @param savedInstanceState previous saved instance state, or {@code null} if none
	 */
	@Override public void onCreate(final @Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without arguments the fields keep their defaults: null URI and brand, orientation 0 and
		// fromCamera false. The same defaults apply when a single key is missing.
		if (getArguments() != null)
		{
			brandId = getArguments().getString("BRAND_ID");
			imageUri = getArguments().getString("IMAGE_URI");
			imageOrientation = getArguments().getInt("IMAGE_ORIENTATION", 0);
			fromCamera = getArguments().getBoolean("IMAGE_FROM_CAMERA", false);
			Logger.AppLog.info("CaptionPreviewFragment", "onCreate: Displaying preview image with URI: " + imageUri);
		}
		// This runs even without arguments, so getDocumentType can receive a null imageUri.
		documentType = MediaTypes.getFileSharingType(imageUri, getActivity());
		// The title is picked once here, and the same string is sent with both the active and the
		// inactive notices.
		previewTitle = getString(MediaTypes.isDocumentType(documentType) ? Strings.previewTitleDocument : Strings.previewTitleImage);
	}

	/**
	 * Inflates the fragment layout used for the caption preview UI.
	 * @param inflater the LayoutInflater used to inflate the view hierarchy
	 * @param parent the parent ViewGroup that will contain the fragment view
	 * @param savedInstanceState previously saved fragment state (usually null)
	 * @return the root View for the fragment's layout
	 */
	@Override public @NonNull View onCreateView(final @NonNull LayoutInflater inflater, final @Nullable ViewGroup parent, final @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(LayoutIds.captionPreview, parent, false);
	}

	/**
	 * Cleans up the listener reference and the temporary file.
	 * <p>
	 * Notifies and clears the listener if present, deletes the temporary capture file when the image was taken by the camera and was not uploaded, and then defers to
	 * the superclass cleanup.
	 */
	@Override public void onDestroy()
	{
		// Same notice as in onPause. Clearing the listener keeps the inactive notice from being sent
		// twice.
		if (listener != null)
		{
			listener.onActiveChanged(false, previewTitle);
			listener = null;
		}
		// Delete the camera image when it was not uploaded
		if (fromCamera && !uploaded && (getActivity() == null || !getActivity().isChangingConfigurations()))
		{
			// A camera file is only removed while no upload has started. A file that was not taken
			// with the camera is never deleted here.
			deleteImageFile();
		}
		super.onDestroy();
	}

	/**
	 * Clears view-related listeners.
	 * <p>
	 * Removes the attach button click listener and the caption editor action listener.
	 */
	@Override public void onDestroyView()
	{
		// Only the attach button and caption listeners are removed here; sendButton keeps its
		// click listener.
		attachButton.setOnClickListener(null);
		captionInput.setOnEditorActionListener(null);
		super.onDestroyView();
	}
}
