package ui.conversation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ams.dialogs.ChatMessage;
import ams.dialogs.FileRecord;
import ams.dialogs.MessageDetails;
import ams.dialogs.MessageRow;

import app.caption.ConversationViewCallback;
import app.chat.file.FileViewHolder;
import app.chat.file.VoiceMessageViewHolder;
import app.chat.row.ParticipantFileViewHolderUtils;
import app.drarario.AgentFileViewHolder;

import chat.viewholder.BaseViewHolder;

import com.altarex.R;

import files.DocumentType;

import preview.PreviewController;

import ui.selection.BaseSelectionAdapter;

/**
 * The conversation's rows: a message's sender and text, or a file message's row (a MessageRow).
 */
class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TEXT = 0;
    private static final int AGENT_DOCUMENT = 1;
    private static final int AGENT_IMAGE = 2;
    private static final int CONSUMER_IMAGE = 3;
    private static final int CONSUMER_DOCUMENT = 4;
    private static final int CONSUMER_VOICE = 5;

    private final List<Object> rows = new ArrayList<>();
    private final String brandId;
    private final BaseSelectionAdapter behavior;
    private final ConversationViewCallback viewCallback;

    static class TextRow extends RecyclerView.ViewHolder {
        TextRow(TextView view) {
            super(view);
        }
    }

    ConversationAdapter(String brandId, BaseSelectionAdapter behavior, ConversationViewCallback viewCallback) {
        this.brandId = brandId;
        this.behavior = behavior;
        this.viewCallback = viewCallback;
    }

    void setRows(List<?> rows) {
        this.rows.clear();
        this.rows.addAll(rows);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        if (!(row instanceof MessageRow)) {
            return TEXT;
        }
        MessageRow file = (MessageRow) row;
        ChatMessage.ConsumerType type = file.getMessagingChatMessage().getMessageType();
        if (type == ChatMessage.ConsumerType.CONSUMER_VOICE) {
            return CONSUMER_VOICE;
        }
        if (type == ChatMessage.ConsumerType.CONSUMER_IMAGE || type == ChatMessage.ConsumerType.CONSUMER_DOCUMENT) {
            return type == ChatMessage.ConsumerType.CONSUMER_IMAGE ? CONSUMER_IMAGE : CONSUMER_DOCUMENT;
        }
        boolean image = file.getFileMessage() != null && DocumentType.fromExtension(file.getFileMessage().getType()) == DocumentType.IMAGE;
        return image ? AGENT_IMAGE : AGENT_DOCUMENT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TEXT) {
            TextView view = new TextView(parent.getContext());
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding / 2, padding, padding / 2);
            return new TextRow(view);
        }
        if (viewType == CONSUMER_VOICE) {
            // The voice row reaches the connection and the download by the brand.
            return new VoiceMessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.consumer_voice_row, parent, false),
                    ChatMessage.ConsumerType.CONSUMER_VOICE, brandId);
        }
        if (viewType == CONSUMER_IMAGE || viewType == CONSUMER_DOCUMENT) {
            return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.consumer_file_row, parent, false),
                    viewType == CONSUMER_IMAGE ? ChatMessage.ConsumerType.CONSUMER_IMAGE : ChatMessage.ConsumerType.CONSUMER_DOCUMENT);
        }
        // An agent's image loads its preview into the row; a document shows its type's icon.
        return new AgentFileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.agent_file_row, parent, false),
                viewType == AGENT_IMAGE ? ChatMessage.ConsumerType.AGENT : ChatMessage.ConsumerType.AGENT_DOCUMENT);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (holder instanceof TextRow) {
            ((TextView) holder.itemView).setText((String) row);
            return;
        }
        if (holder instanceof VoiceMessageViewHolder) {
            MessageRow voice = (MessageRow) row;
            ((VoiceMessageViewHolder) holder).onBind(new Bundle(), voice.getMessagingChatMessage());
            if (voice.getFileMessage() != null) {
                ((VoiceMessageViewHolder) holder).bindMessage(voice.getFileMessage().getLocalUrl(), voice.getFileMessage().getLoadStatus(),
                        new MessageDetails(voice.getFileMessage()));
            }
            return;
        }
        if (holder instanceof FileViewHolder) {
            bindOwnFile((FileViewHolder) holder, (MessageRow) row);
            return;
        }
        BaseViewHolder fileRow = (BaseViewHolder) holder;
        ParticipantFileViewHolderUtils.bindMessage(fileRow, (MessageRow) row);
        ParticipantFileViewHolderUtils.registerListeners(fileRow, brandId, (MessageRow) row, behavior, viewCallback);
    }

    /**
     * The consumer's own file: its stored file's paths and load status, its message's caption,
     * time and state; a tap opens it.
     */
    private void bindOwnFile(FileViewHolder holder, MessageRow row) {
        FileRecord file = row.getFileMessage();
        Bundle model = new Bundle();
        if (file != null) {
            model.putString(PreviewController.EXTRA_PREVIEW_URL, file.getPreview());
            model.putString(PreviewController.EXTRA_FULL_FILE_URL, file.getLocalUrl());
            model.putString(PreviewController.EXTRA_FILE_EXTENSION, file.getType());
            model.putInt(PreviewController.EXTRA_STATUS, file.getLoadStatus().ordinal());
        }
        holder.onBind(model, row.getMessagingChatMessage());
        if (file == null) {
            return;
        }
        holder.showFile(file.getLocalUrl(), file.getPreview(), file.getLoadStatus(), file.getType());
        holder.setClickListener(v -> viewCallback.openFile(file.getLocalUrl(), DocumentType.fromExtension(file.getType())));
    }
}
