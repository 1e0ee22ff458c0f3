package ui.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ams.dialogs.ChatMessage;
import ams.dialogs.Participant;

import app.caption.ConversationViewCallback;
import app.caption.PreviewListener;


import com.altarex.R;

import logging.Logger;

import messaging.core.AppContainer;
import messaging.core.MessagingController;

import res.StringRes;

import tasks.TaskRunner;



import utils.BroadcastReceiverBuilder;

/**
 * The conversation: the current conversation's stored messages as rows, an input and a send
 * button, and the conversation actions in the menu. It follows the core's broadcasts (new and
 * updated messages, closed conversation or dialog, the agent typing), and it is the parent that
 * the child screens and the rows call. Leaving the screen tells the SDK's listener.
 */
public class ConversationFragment extends Fragment implements PreviewListener, ConversationViewCallback {

    private static final String TAG = "ConversationFragment";

    private final MessagingController controller = AppContainer.getInstance().getMessagingController();
    private String brandId;
    private ConversationAdapter adapter;
    private RecyclerView messages;
    private EditText input;
    private View inputBar;
    private BroadcastReceiverBuilder receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        brandId = controller.getBrandId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conversation_screen, container, false);
        messages = view.findViewById(R.id.conversation_messages);
        LinearLayoutManager layout = new LinearLayoutManager(getContext());
        layout.setStackFromEnd(true);
        messages.setLayoutManager(layout);
        adapter = new ConversationAdapter();
        messages.setAdapter(adapter);

        input = view.findViewById(R.id.conversation_input);
        inputBar = view.findViewById(R.id.conversation_input_bar);
        view.findViewById(R.id.conversation_send).setOnClickListener(v -> send());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        receiver = new BroadcastReceiverBuilder.Builder()
                .addAction("BROADCAST_UPDATE_NEW_DIALOG_MSG")
                .addAction("BROADCAST_UPDATE_MESSAGE")
                .addAction("BROADCAST_UPDATE_CONVERSATION")
                .addAction("BROADCAST_UPDATE_CONVERSATION_CLOSED")
                .addAction("BROADCAST_UPDATE_DIALOG_CLOSED")
                .addAction("agent_typing")
                .build((context, intent) -> onBroadcast(intent));
        reload();
    }

    @Override
    public void onStop() {
        receiver.unregister();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requireActivity().isFinishing()) {
            controller.consumerConversations.onConversationFragmentClosed();
        }
    }

    private void onBroadcast(Intent intent) {
        switch (intent.getAction()) {
            case "agent_typing":
                showTyping(intent.getBooleanExtra("is_typing", false));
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

    private void showTyping(boolean typing) {
        Logger.appLog.debug(TAG, "Agent typing: " + typing);
    }

    /**
     * Reads the conversation's messages and their senders off the main thread, then shows them.
     */
    private void reload() {
        TaskRunner.execute(() -> {
            List<String> rows = new ArrayList<>();
            for (ChatMessage message : controller.conversationManager.getConversationMessages(brandId)) {
                Participant sender = message.getConsumerName() == null ? null
                        : controller.messageStore.loadParticipant(message.getConsumerName()).get();
                // BRAND: the welcome message, or the clicked proactive message in its place.
                if (message.getMessageType() == ChatMessage.ConsumerType.CONSUMER || message.getMessageType() == ChatMessage.ConsumerType.AGENT
                        || message.getMessageType() == ChatMessage.ConsumerType.BRAND) {
                    rows.add((sender == null ? message.getMessageType().name() : sender.getName()) + ": " + message.getText());
                }
            }
            TaskRunner.runOnMainThread(() -> {
                if (adapter != null) {
                    adapter.setRows(rows);
                    messages.scrollToPosition(rows.size() - 1);
                }
            });
        });
    }

    private void send() {
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        controller.sendMessage(brandId, brandId, text, null);
        input.setText("");
    }

    //region PreviewListener: the child screens

    /**
     * A child screen shown over the conversation names it in the title while it is active.
     */
    @Override
    public void onActiveChanged(boolean active, String title) {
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
    }

    @Override
    public void onUploadSucceeded() {
    }

    @Override
    public void onUploadFailed(String reason, int httpStatusCode) {
        Logger.appLog.debug(TAG, "Upload failed: " + httpStatusCode + " " + reason);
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

    @Override
    public void onCountChanged(int current, int total) {
    }

    //endregion
}
