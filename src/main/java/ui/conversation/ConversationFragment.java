/*
 * Shows the current conversation as rows and wires the screen's input, menu, child screens and
 * file picking around them. reload reads the stored messages on a worker thread, turns file
 * messages into stored rows and the rest into rows with their sender, then hands them to the
 * adapter on the main thread; the broadcast and hybrid receivers registered in onStart call it
 * again, and both are unregistered in onStop. Child screens (caption and image previews, secure
 * form, survey) go into one container with a back stack, and the input bar is hidden while any of
 * them is open, while rows are selected, or while the host sets read-only mode. The fragment is
 * itself the callback of the adapter, the selection, the child screens and the host's actions.
 */
package ui.conversation;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ams.dialogs.ChatMessage;
import ams.dialogs.MessageRow;
import ams.dialogs.Participant;

import app.caption.CaptionPreviewFragment;
import app.caption.ConversationViewCallback;
import app.caption.FeedbackFragment;
import app.caption.FeedbackListener;
import app.caption.ImagePreviewFragment;
import app.caption.PreviewListener;
import app.caption.SecuredFormFragment;
import app.dialogs.ConversationDialogs;
import app.hybrid.actions.HybridActions;
import app.ui.util.ImageFileUtils;
import app.ui.util.PermissionUtils;
import app.ui.util.RequestUtils;
import app.util.AndroidUtils;

import chat.viewholder.BaseViewHolder;

import core.AppContext;

import files.DocumentType;

import listeners.HybridActionListener;

import permissions.PermissionType;

import preferences.PreferenceManager;

import com.altarex.R;

import events.EventBus;

import logging.Logger;

import messaging.core.AppContainer;
import messaging.core.MessagingController;

import model.AppointmentInfo;

import org.json.JSONException;
import org.json.JSONObject;

import requests.CsatRequest;

import res.StringRes;

import tasks.TaskRunner;

import typing.TypingIndicatorDecoration;

import ui.selection.ActivityProvider;
import ui.selection.ContextMenuHelper;
import ui.selection.MultiSelectAdapter;
import ui.selection.SelectionListener;
import ui.selection.SelectionStateListener;

import utils.BroadcastReceiverBuilder;
import crypto.VoicePlaybackListener;

/**
 * The conversation: the current conversation's stored messages as rows, an input and a send
 * button, and the conversation actions in the menu. It follows the core's broadcasts (new and
 * updated messages, closed conversation or dialog, the agent typing, a sender's profile that
 * arrived after its message), and it is the parent that
 * the child screens and the rows call. Leaving the screen tells the SDK's listener.
 */
public class ConversationFragment extends Fragment implements PreviewListener, ConversationViewCallback,
        SelectionListener, SelectionStateListener, ActivityProvider, HybridActionListener {

    private static final String TAG = "ConversationFragment";

    /**
     * The controller is read from the shared container when the fragment is constructed, so the
     * container must be set up before then.
     */
    private final MessagingController controller = AppContainer.getInstance().getMessagingController();
    /**
     * Typing is drawn as a decoration of the list rather than as a row.
     */
    private final TypingIndicatorDecoration typingIndicator = new TypingIndicatorDecoration();
    /**
     * Both selection helpers are made without their listeners; onCreate wires them to this
     * fragment.
     */
    private final MultiSelectAdapter selection = new MultiSelectAdapter(null, false);
    private final ContextMenuHelper rowMenu = new ContextMenuHelper(null, false);
    private String brandId;
    private ConversationAdapter adapter;
    private RecyclerView messages;
    private EditText input;
    private View inputBar;
    private BroadcastReceiverBuilder receiver;
    /**
     * Made in onCreateView and released in onDestroy.
     */
    private StructuredContentHost structuredContent;
    private BroadcastReceiver hybridActions;
    /**
     * Set in openCamera and read back when the camera returns, to name the photo taken.
     */
    private File cameraFile;
    /**
     * Set by the host; showInput reads it together with the child back stack.
     */
    private boolean readOnly;
    /**
     * Activity result launchers must be registered before the fragment is created, which field
     * initializers satisfy; the photo picker and the file chooser share onPicked.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> photoPicker =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> onPicked(uri));
    private final ActivityResultLauncher<String[]> fileChooser =
            registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> onPicked(uri));
    private final ActivityResultLauncher<Uri> camera =
            registerForActivityResult(new ActivityResultContracts.TakePicture(), taken -> onPhotoTaken(taken));
    private final ActivityResultLauncher<String> cameraPermission =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> onCameraPermission(granted));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        brandId = controller.getBrandId();
        // The same fragment serves as activity provider and selection listener for both helpers,
        // and as the item listener of the selection.
        selection.setActivityProvider(this);
        selection.setSelectionListener(this);
        selection.setItemListener(this);
        rowMenu.setActivityProvider(this);
        rowMenu.setSelectionListener(this);
        // Back over the survey skips it; over another child screen it closes that screen.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Child screens live in this container, so a non-null child means one is on the
                // back stack.
                Fragment child = getChildFragmentManager().findFragmentById(R.id.conversation_child);
                if (child instanceof FeedbackListener) {
                    ((FeedbackListener) child).skipFeedback();
                } else if (child != null) {
                    getChildFragmentManager().popBackStack();
                } else {
                    // The callback is disabled while Back is dispatched again so the next handler,
                    // not this one, takes it; without that the dispatch would call this callback
                    // again. It is enabled afterwards to catch the next Back.
                    setEnabled(false);
                    requireActivity().getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conversation_screen, container, false);
        messages = view.findViewById(R.id.conversation_messages);
        LinearLayoutManager layout = new LinearLayoutManager(getContext());
        // Stacking from the end keeps a short conversation at the bottom, next to the input.
        layout.setStackFromEnd(true);
        messages.setLayoutManager(layout);
        input = view.findViewById(R.id.conversation_input);
        inputBar = view.findViewById(R.id.conversation_input_bar);
        // The structured-content host gets the list and the input bar, and the adapter sends
        // structured actions to it.
        structuredContent = new StructuredContentHost(this, controller, brandId, messages, inputBar);
        adapter = new ConversationAdapter(selection, rowMenu, structuredContent, brandId, this);
        messages.setAdapter(adapter);
        messages.addItemDecoration(typingIndicator);
        view.findViewById(R.id.conversation_send).setOnClickListener(v -> send());
        // The attach button opens the photo picker; the document chooser is reached only through
        // the host's actions.
        view.findViewById(R.id.conversation_attach).setOnClickListener(v -> openPhotoPicker());
        // The input gives way to a screen opened over the conversation until it closes.
        getChildFragmentManager().addOnBackStackChangedListener(this::showInput);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is built anew at each start and unregistered in onStop, so broadcasts reach
        // the screen only while it is started.
        receiver = new BroadcastReceiverBuilder.Builder()
                .addAction("BROADCAST_UPDATE_NEW_DIALOG_MSG")
                .addAction("BROADCAST_UPDATE_MESSAGE")
                .addAction("BROADCAST_UPDATE_CONVERSATION")
                .addAction("BROADCAST_UPDATE_CONVERSATION_CLOSED")
                .addAction("BROADCAST_UPDATE_DIALOG_CLOSED")
                .addAction("agent_typing")
                .addAction("BROADCAST_UPDATE_FORM_URL")
                .addAction("BROADCAST_UPDATE_CSAT_CONVERSATION")
                .addAction("BROADCAST_UPDATE_CSAT_DIALOG")
                .addAction("BROADCAST_FILE_UPDATED")
                .addAction("BROADCAST_PARTICIPANT_ADDED")
                .build((context, intent) -> onBroadcast(intent));
        // The hybrid actions receiver follows the same start and stop pairing.
        hybridActions = HybridActions.createReceiver(this);
        HybridActions.registerReceiver(requireContext(), hybridActions);
        // Messages that arrived while the screen was stopped sent broadcasts nobody heard, so the
        // rows are read again at each start.
        reload();
    }

    @Override
    public void onStop() {
        // Leaving the screen stops a voice message that plays, through the row that shows it.
        for (VoicePlaybackListener row : controller.getAudioPlayer().getListeners()) {
            row.stopPlaying();
        }
        // Both receivers come from onStart, so onStop relies on onStart having run first.
        receiver.unregister();
        requireContext().unregisterReceiver(hybridActions);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The structured-content host is made in onCreateView, so this needs the view to have been
        // created.
        structuredContent.release();
        // The SDK's listener hears of the close only when the activity finishes, not when it is
        // recreated, for example on rotation.
        if (requireActivity().isFinishing()) {
            controller.consumerConversations.onConversationFragmentClosed();
        }
    }

    /**
     * Typing, form and survey broadcasts update the screen directly; a closed conversation or
     * dialog also clears the typing indicator; every other action only reloads the rows.
     */
    private void onBroadcast(Intent intent) {
        switch (intent.getAction()) {
            case "agent_typing":
                showTyping(intent.getBooleanExtra("is_typing", false));
                return;
            case "BROADCAST_UPDATE_FORM_URL":
                SecuredFormFragment form = new SecuredFormFragment();
                // The secure form screen takes the broadcast's extras as its arguments.
                form.setArguments(intent.getExtras());
                showChild(form);
                return;
            case "BROADCAST_UPDATE_CSAT_CONVERSATION":
                showSurvey(intent.getStringExtra("CONVERSATION_ID"));
                return;
            case "BROADCAST_UPDATE_CSAT_DIALOG":
                // An unknown dialog gives a null conversation, and showSurvey then does nothing.
                ams.dialogs.Dialog dialog = controller.dialogManager.find(intent.getStringExtra("DIALOG_ID"));
                showSurvey(dialog != null ? dialog.getConversationId() : null);
                return;
            case "BROADCAST_UPDATE_CONVERSATION_CLOSED":
            case "BROADCAST_UPDATE_DIALOG_CLOSED":
                showTyping(false);
                reload();
                return;
            default:
                reload();
        }
    }

    /**
     * The satisfaction survey of a closed conversation, once while it is on screen.
     */
    private void showSurvey(String conversationId) {
        // The feedback store decides whether the survey is shown; when it answers false nothing is
        // marked or shown.
        if (conversationId == null || !AppContainer.getInstance().services().feedbackStore.show(conversationId)) {
            return;
        }
        // The conversation is marked as surveyed before the survey screen opens.
        controller.consumerConversations.markCsatShownFor(brandId, conversationId);
        showChild(FeedbackFragment.newInstance(null, null, conversationId));
    }

    private void showTyping(boolean typing) {
        typingIndicator.setTyping(typing, "");
        // Decorations are not redrawn with the rows, so they are invalidated for the indicator to
        // change.
        messages.invalidateItemDecorations();
    }

    /**
     * Reads the conversation's messages and their senders off the main thread, then shows them.
     */
    private void reload() {
        // Reading messages and participants is blocking store work, so it runs on a worker thread.
        TaskRunner.execute(() -> {
            List<MessageRow> rows = new ArrayList<>();
            // The brand id is the key the manager reads the conversation's messages by.
            for (ChatMessage message : controller.conversationManager.getConversationMessages(brandId)) {
                if (ConversationAdapter.showsFile(message)) {
                    // File rows come whole from the conversation manager, with their file record,
                    // by the message's id.
                    rows.add(controller.conversationManager.getMessageRow(message.getId()));
                } else if (ConversationAdapter.shows(message)) {
                    // A message without a consumer name gets no sender; otherwise the participant
                    // is loaded and waited for on this worker thread.
                    Participant sender = message.getConsumerName() == null ? null
                            : controller.messageStore.loadParticipant(message.getConsumerName()).get();
                    rows.add(new MessageRow(message, sender));
                }
            }
            TaskRunner.runOnMainThread(() -> {
                // A null adapter means no view was ever made, and the rows are dropped.
                if (adapter != null) {
                    adapter.setRows(rows);
                    // After each reload the list scrolls to the last row.
                    messages.scrollToPosition(rows.size() - 1);
                    // The structured-content host gets the same rows the adapter shows.
                    structuredContent.onRows(rows);
                }
            });
        });
    }

    private void send() {
        // Text of only spaces sends nothing and leaves the input as it is.
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        // The brand id fills both of the first two arguments; the input clears only after the text
        // is handed to the controller.
        controller.sendMessage(brandId, brandId, text, null);
        input.setText("");
    }

    @Override
    public void showAppointmentScheduler(AppointmentInfo info) {
        // The scheduler is shown by the structured-content host.
        structuredContent.showAppointmentScheduler(info);
    }

    //region menu: the conversation actions

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.conversation_actions, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Urgent opens the second confirmation, normal the confirmation and close the titled
        // dialog; other items go to the superclass, and true marks the item handled.
        ConversationDialogs dialogs = new ConversationDialogs(controller);
        if (item.getItemId() == R.id.conversation_mark_urgent) {
            dialogs.showSecondConfirmDialog(requireContext(), brandId, brandId);
        } else if (item.getItemId() == R.id.conversation_mark_normal) {
            dialogs.showConfirmDialog(requireContext(), brandId, brandId);
        } else if (item.getItemId() == R.id.conversation_close) {
            dialogs.showTitledDialog(requireContext(), brandId);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    //endregion

    //region SelectionListener, SelectionStateListener: the rows' selection

    /**
     * A link of a row opens where the platform opens it.
     */
    @Override
    public void onFileChosen(String filePath, boolean checkExistence, BaseViewHolder.LinkType linkType) {
        // The path is parsed as a URI and opened with the view action.
        openView(this, new Intent(Intent.ACTION_VIEW, Uri.parse(filePath)));
    }

    /**
     * Opens a link or file in the app that handles it; where none does, nothing opens.
     */
    static void openView(Fragment fragment, Intent intent) {
        try {
            // startActivity throws ActivityNotFoundException when no app takes the intent; it is
            // logged and the screen stays as it is.
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.appLog.warn(TAG, "No app opens " + intent.getData(), e);
        }
    }

    /**
     * The selected rows' text is copied.
     */
    @Override
    public void onTextSelected(String selectedText) {
        ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is the copied text itself.
        clipboard.setPrimaryClip(ClipData.newPlainText(selectedText, selectedText));
        Toast.makeText(requireContext(), R.string.conversation_text_copied, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFileShare(String filePath, ShareAction action) {
        // The FileProvider authority is the app's prefix plus its package name, and it must match
        // the provider the app declares.
        Uri uri = FileProvider.getUriForFile(requireContext(), AppContext.getAuthorityPrefix() + requireContext().getPackageName(), new File(filePath));
        // The type comes from the content resolver, and the read grant lets the chosen app open
        // the file.
        Intent share = new Intent(Intent.ACTION_SEND).setType(requireContext().getContentResolver().getType(uri))
                .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, null));
    }

    /**
     * The file leaves the device: its row asks for a download again.
     */
    @Override
    public void onFileDelete(String filePath) {
        // The screen showing the file closes first; the file is then deleted and its stored local
        // path cleared on a worker thread.
        getChildFragmentManager().popBackStack();
        TaskRunner.execute(() -> {
            new File(filePath).delete();
            // The worker waits for the store to finish clearing the path.
            controller.fileStore.clearLocalUrlAsync(filePath).get();
        });
    }

    /**
     * While rows are selected the selection's actions replace the input; when the selection ends
     * the rows are bound again, unselected.
     */
    @Override
    public void onSelectionStarted() {
        // Hiding the input leaves the selection's actions on screen.
        inputBar.setVisibility(View.GONE);
    }

    @Override
    public void onSelectionEnded() {
        inputBar.setVisibility(View.VISIBLE);
        // Every row is bound again so none stays marked as selected.
        adapter.notifyDataSetChanged();
    }

    //endregion

    //region PreviewListener: the child screens

    /**
     * A child screen shown over the conversation names it in the title while it is active.
     */
    @Override
    public void onActiveChanged(boolean active, String title) {
        // An inactive screen, or one without a title, puts back the default title.
        requireActivity().setTitle(active && title != null ? title : getString(StringRes.defaultTitle));
    }

    @Override
    public void onDone() {
        getChildFragmentManager().popBackStack();
    }

    @Override
    public void onFinished() {
        getChildFragmentManager().popBackStack();
    }

    /**
     * Uploads, themes and counts of the child screens change nothing on the conversation itself.
     */
    @Override
    public void onUploadStarted() {
        // The child screen on top closes as soon as an upload starts.
        getChildFragmentManager().popBackStack();
    }

    @Override
    public void onUploadSucceeded() {
    }

    /**
     * The survey's submit: its conversation and rating, sent as the conversation's CSAT (of five
     * stars).
     */
    @Override
    public void onUploadFailed(String conversationId, int rating) {
        // The rating travels as a CSAT request on the event bus, on a scale of five.
        EventBus.getDefault().post(new CsatRequest(brandId, conversationId, rating, 5));
    }

    @Override
    public void onThemeChanged(int mode) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onUploadStatus(boolean inProgress, String message) {
    }

    /**
     * The survey's answers (-1 for none; both -1 when skipped), sent for the conversation on
     * screen.
     */
    @Override
    public void onCountChanged(int rating, int answer) {
        try {
            // The conversation comes from the feedback store rather than from an argument; the
            // answers are sent as one JSON text.
            JSONObject answers = new JSONObject().put("conversationId", AppContainer.getInstance().services().feedbackStore.getConversationId())
                    .put("rating", rating).put("answer", answer);
            controller.sendSurvey(brandId, answers.toString(), controller.brandManager.getAccountId(brandId), true, null);
        } catch (JSONException e) {
            // JSONException can come only from building the object, and the answers are then not
            // sent.
            Logger.appLog.warn(TAG, "Survey answers not sent", e);
        }
    }

    /**
     * The survey is done: it goes.
     */
    @Override
    public void slideOut() {
        // The store is reset before the survey closes, so a later survey starts fresh.
        AppContainer.getInstance().services().feedbackStore.reset();
        getChildFragmentManager().popBackStack();
    }

    @Override
    public void setTitle(int titleRes) {
        requireActivity().setTitle(titleRes);
    }

    @Override
    public void closePreview() {
        getChildFragmentManager().popBackStack();
    }

    //endregion

    //region Files: picking, the caption preview, opening a row's file

    /**
     * Shows a screen over the conversation (caption or image preview, secure form, survey); Back
     * closes it.
     */
    private void showChild(Fragment child) {
        // The child replaces whatever is in the container and joins the back stack, so Back or
        // popBackStack removes it and the back stack listener shows the input again.
        getChildFragmentManager().beginTransaction().replace(R.id.conversation_child, child).addToBackStack(null).commit();
    }

    /**
     * Picked content is copied into the app's files, then shown with a caption to send.
     */
    private void onPicked(Uri uri) {
        // The picker and the chooser give null when nothing was picked.
        if (uri == null) {
            return;
        }
        // The copy may be reported off the main thread, so the caption screen is shown through the
        // main thread.
        ImageFileUtils.saveToFile(requireContext(), uri, file -> {
            TaskRunner.runOnMainThread(() -> showChild(CaptionPreviewFragment.newInstance(brandId, file.toString(), 0, false)));
            // The callback is a Kotlin function and must return Unit.
            return kotlin.Unit.INSTANCE;
        });
    }

    private void onPhotoTaken(boolean taken) {
        // taken is false when the camera was cancelled, and cameraFile is null when openCamera
        // could not make a file.
        if (taken && cameraFile != null) {
            // The camera's photo opens the caption screen with true as its last argument, where
            // picked content passes false.
            showChild(CaptionPreviewFragment.newInstance(brandId, Uri.fromFile(cameraFile).toString(), 0, true));
        }
    }

    private void onCameraPermission(boolean granted) {
        if (granted) {
            openCamera();
            return;
        }
        // The stored flag tells whether the camera permission dialog was already shown for this
        // brand; PermissionUtils decides what to show from it.
        boolean dialogShown = PreferenceManager.getInstance().getBoolean("pref_camera_permission_dialog_status", brandId, false);
        PermissionUtils.handleNotGrantedPermission(brandId, 2, Manifest.permission.CAMERA, PermissionType.PHOTO_SHARING, dialogShown, requireActivity());
    }

    @Override
    public void openFile(String localPath, DocumentType type) {
        // Images open in the in-app preview; other files go to an outside app through a
        // FileProvider URI with a read grant.
        if (type == DocumentType.IMAGE) {
            showChild(ImagePreviewFragment.newInstance(localPath));
            return;
        }
        Uri uri = FileProvider.getUriForFile(requireContext(), AppContext.getAuthorityPrefix() + requireContext().getPackageName(), new File(localPath));
        openView(this, new Intent(Intent.ACTION_VIEW).setDataAndType(uri, requireContext().getContentResolver().getType(uri))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    //endregion

    //region HybridActionListener: the host's actions

    @Override
    public void changeViewMode(boolean readOnly) {
        // Read-only mode hides the input at once, and showInput keeps it hidden until the host
        // clears the mode.
        this.readOnly = readOnly;
        showInput();
    }

    private void showInput() {
        // The input shows only when the screen is not read-only and no child screen is on the back
        // stack.
        inputBar.setVisibility(readOnly || getChildFragmentManager().getBackStackEntryCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void openCamera() {
        // Without the camera permission the request is launched, and a grant comes back through
        // onCameraPermission, which calls this method again.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            cameraPermission.launch(Manifest.permission.CAMERA);
            return;
        }
        try {
            // The photo's URI is made in the temporary images folder.
            Uri uri = AndroidUtils.createImageUri(requireContext(), ImageFileUtils.getTempImagesDir(requireContext()));
            // The file is rebuilt from the URI's last path segment, which must therefore be the
            // file's name in that folder.
            cameraFile = new File(ImageFileUtils.getTempImagesDir(requireContext()), uri.getLastPathSegment());
            camera.launch(uri);
        } catch (IOException e) {
            // An IOException leaves the camera unopened and is only logged.
            Logger.appLog.warn(TAG, "No file for the camera", e);
        }
    }

    @Override
    public void openPhotoPicker() {
        // The picker request goes out through RequestUtils.
        RequestUtils.sendRequest(photoPicker);
    }

    @Override
    public void showFileChooser() {
        // The chooser accepts images, PDF and the Office Open XML word processing, spreadsheet and
        // presentation types.
        fileChooser.launch(new String[]{"image/*", "application/pdf",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation"});
    }

    //endregion
}
