/*
 * Maps each conversation row to a view type, builds the holder for that type and binds it by kind.
 * getItemViewType checks file kinds first, then forms and structured content, and sends every
 * other non-agent message to the consumer row; agent and brand text splits into loading, link and
 * plain rows. onBindViewHolder takes one of four paths: the consumer's own files and voice
 * messages through bindOwnFile, a form submission by its subtitle and time, the agent's and bot's
 * files through ParticipantFileViewHolderUtils, and every other row through MessageBinder followed
 * by the selection and row-menu binding. The rows are replaced whole by setRows, and the two
 * static filters decide which stored messages become rows at all.
 */
package ui.conversation;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ams.dialogs.ChatMessage;
import ams.dialogs.FileRecord;
import ams.dialogs.MessageDetails;
import ams.dialogs.MessageRow;

import app.caption.ConversationViewCallback;
import app.chat.file.BaseMessageViewHolder;
import app.chat.file.FileViewHolder;
import app.chat.file.FormSubmissionViewHolder;
import app.chat.file.VoiceMessageViewHolder;

import app.chat.row.ChatRowView;
import app.chat.row.MessageBinder;
import app.drarario.InvitationViewHolder;
import app.chat.row.ParticipantFileViewHolderUtils;
import app.drarario.AgentFileViewHolder;
import app.drarario.LoadingViewHolder;
import app.drarario.StructuredContentViewHolder;
import app.drarario.UrlMessageViewHolder;
import app.drarario.UrlViewHolder;

import chat.bot.holder.BotFileViewHolder;
import chat.bot.holder.BotStructuredContentViewHolder;
import chat.viewholder.BaseViewHolder;

import com.altarex.R;

import messaging.core.AppContainer;
import listener.ActionListener;
import files.DocumentType;

import preview.PreviewController;
import utils.AudioPlayer;

import ui.selection.BaseSelectionAdapter;

/**
 * The conversation's rows: a view holder by message kind (the consumer's text, the agent's text
 * with its links, a link alone as a preview card, an agent message whose text has not arrived as
 * the loading row, an agent's or a bot's structured content, the consumer's form submission), bound through MessageBinder, with the
 * selection behaviour on every row and the row menu for a long press that the selection leaves
 * (one while rows are selected); the structured content's actions go to the screen.
 */
class ConversationAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * RecyclerView keeps separate holder pools by these numbers, so each must stay distinct;
     * CONSUMER is also what the switch's default branch builds.
     */
    private static final int CONSUMER = 0;
    private static final int AGENT = 1;
    private static final int AGENT_LINK = 2;
    private static final int AGENT_LOADING = 3;
    private static final int AGENT_DOCUMENT = 4;
    private static final int AGENT_IMAGE = 5;
    private static final int CONSUMER_IMAGE = 6;
    private static final int CONSUMER_DOCUMENT = 7;
    private static final int CONSUMER_VOICE = 8;
    private static final int AGENT_STRUCTURED = 9;
    private static final int BOT_STRUCTURED = 10;
    private static final int AGENT_FORM = 11;
    private static final int CONSUMER_FORM = 12;
    private static final int BOT_DOCUMENT = 13;
    private static final int BOT_IMAGE = 14;

    /**
     * The selection is installed on every holder when it is created and bound again on each bind
     * of the general path; rowMenu is bound only on that path.
     */
    private final BaseSelectionAdapter selection;
    private final BaseSelectionAdapter rowMenu;
    /**
     * The adapter owns this copy; only setRows changes it.
     */
    private final List<MessageRow> rows = new ArrayList<>();
    private final ActionListener actions;
    /**
     * The brand is passed to voice rows and to the participant file rows' listeners.
     */
    private final String brandId;
    /**
     * Opens a row's file; the consumer's own file rows call it on a tap.
     */
    private final ConversationViewCallback viewCallback;

    ConversationAdapter(BaseSelectionAdapter selection, BaseSelectionAdapter rowMenu, ActionListener actions, String brandId,
                        ConversationViewCallback viewCallback) {
        this.selection = selection;
        this.rowMenu = rowMenu;
        this.actions = actions;
        this.brandId = brandId;
        this.viewCallback = viewCallback;
    }

    /**
     * Whether a file row shows the message: the agent's files, the consumer's images, documents
     * and voice messages.
     */
    static boolean showsFile(ChatMessage message) {
        // The agent and bot document types stand for both images and documents here; fileViewType
        // splits them later by the file's extension.
        return message.getMessageType() == ChatMessage.ConsumerType.AGENT_DOCUMENT
                || message.getMessageType() == ChatMessage.ConsumerType.BOT_DOCUMENT
                || message.getMessageType() == ChatMessage.ConsumerType.CONSUMER_IMAGE
                || message.getMessageType() == ChatMessage.ConsumerType.CONSUMER_DOCUMENT
                || message.getMessageType() == ChatMessage.ConsumerType.CONSUMER_VOICE;
    }

    /**
     * Whether a row shows the message: the consumer's and the agent's text, the brand's welcome
     * message as an agent row, form invitations and submissions and structured content (file rows are not among
     * these rows).
     */
    static boolean shows(ChatMessage message) {
        // A message type in neither this list nor showsFile gets no row when the screen loads its
        // messages.
        return message.getMessageType() == ChatMessage.ConsumerType.CONSUMER
                || message.getMessageType() == ChatMessage.ConsumerType.CONSUMER_MASKED
                || message.getMessageType() == ChatMessage.ConsumerType.CONSUMER_URL
                || message.getMessageType() == ChatMessage.ConsumerType.CONSUMER_URL_MASKED
                || message.getMessageType() == ChatMessage.ConsumerType.AGENT
                || message.getMessageType() == ChatMessage.ConsumerType.BRAND
                || message.getMessageType() == ChatMessage.ConsumerType.AGENT_FORM
                || message.getMessageType() == ChatMessage.ConsumerType.CONSUMER_FORM
                || message.getMessageType() == ChatMessage.ConsumerType.AGENT_STRUCTURED_CONTENT
                || message.getMessageType() == ChatMessage.ConsumerType.BOT_STRUCTURED_CONTENT;
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the adapter.
     */
    void setRows(List<MessageRow> rows) {
        this.rows.clear();
        this.rows.addAll(rows);
        // No per-row diff is kept, so every row is bound again.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The order of checks matters: file kinds come first, and anything not agent or brand that
        // is left, masked and link consumer messages included, falls to the consumer row.
        ChatMessage message = rows.get(position).getMessagingChatMessage();
        if (showsFile(message)) {
            return fileViewType(rows.get(position));
        }
        if (message.getMessageType() == ChatMessage.ConsumerType.AGENT_FORM) {
            return AGENT_FORM;
        }
        if (message.getMessageType() == ChatMessage.ConsumerType.CONSUMER_FORM) {
            return CONSUMER_FORM;
        }
        if (message.getMessageType() == ChatMessage.ConsumerType.AGENT_STRUCTURED_CONTENT) {
            return AGENT_STRUCTURED;
        }
        if (message.getMessageType() == ChatMessage.ConsumerType.BOT_STRUCTURED_CONTENT) {
            return BOT_STRUCTURED;
        }
        if (message.getMessageType() != ChatMessage.ConsumerType.AGENT && message.getMessageType() != ChatMessage.ConsumerType.BRAND) {
            return CONSUMER;
        }
        // Null text counts as empty, and text of only spaces trims to "", so both show the loading
        // row.
        String text = message.getText() == null ? "" : message.getText().trim();
        if (text.isEmpty()) {
            return AGENT_LOADING;
        }
        // The whole trimmed text must match the web address pattern: a text made of one web
        // address alone is a link card, while a sentence that contains one stays a plain agent
        // row.
        return Patterns.WEB_URL.matcher(text).matches() ? AGENT_LINK : AGENT;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The switch covers each constant; the default branch builds the consumer text row for
        // CONSUMER.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        BaseViewHolder holder;
        switch (viewType) {
            case AGENT_DOCUMENT:
            case AGENT_IMAGE:
                // An agent's image loads its preview into the row; a document shows its type's icon.
                holder = new AgentFileViewHolder(inflater.inflate(R.layout.agent_file_row, parent, false),
                        viewType == AGENT_IMAGE ? ChatMessage.ConsumerType.AGENT : ChatMessage.ConsumerType.AGENT_DOCUMENT);
                break;
            case BOT_DOCUMENT:
            case BOT_IMAGE:
                // The bot's file rows mirror the agent's: an image passes the AGENT type and a
                // document BOT_DOCUMENT.
                holder = new BotFileViewHolder(inflater.inflate(R.layout.bot_file_row, parent, false),
                        viewType == BOT_IMAGE ? ChatMessage.ConsumerType.AGENT : ChatMessage.ConsumerType.BOT_DOCUMENT);
                break;
            case CONSUMER_IMAGE:
            case CONSUMER_DOCUMENT:
                // The consumer's image and document rows share one layout and differ only by the
                // type passed.
                holder = new FileViewHolder(inflater.inflate(R.layout.consumer_file_row, parent, false),
                        viewType == CONSUMER_IMAGE ? ChatMessage.ConsumerType.CONSUMER_IMAGE : ChatMessage.ConsumerType.CONSUMER_DOCUMENT);
                break;
            case CONSUMER_VOICE:
                // The voice row reaches the connection and the download by the brand.
                holder = new VoiceMessageViewHolder(inflater.inflate(R.layout.consumer_voice_row, parent, false),
                        ChatMessage.ConsumerType.CONSUMER_VOICE, brandId);
                break;
            case AGENT_LINK:
                // The link card takes the selection when it is built, besides the behaviour set on
                // bind.
                holder = new UrlViewHolder(inflater.inflate(R.layout.agent_url_row, parent, false), selection);
                break;
            case AGENT_LOADING:
                holder = new LoadingViewHolder(inflater.inflate(R.layout.agent_loading_row, parent, false));
                break;
            case AGENT_FORM:
                // The invitation row reads the brand from the shared messaging controller when it
                // is created rather than from the adapter's brand field.
                holder = new InvitationViewHolder(inflater.inflate(R.layout.agent_form_row, parent, false),
                        AppContainer.getInstance().getMessagingController().getBrandId());
                break;
            case CONSUMER_FORM:
                holder = new FormSubmissionViewHolder(inflater.inflate(R.layout.consumer_form_submission_row, parent, false),
                        ChatMessage.ConsumerType.CONSUMER_FORM);
                break;
            case AGENT_STRUCTURED:
                // Agent and bot structured content share one layout; both are built with null as
                // their second argument.
                holder = new StructuredContentViewHolder(inflater.inflate(R.layout.structured_content_row, parent, false), null);
                break;
            case BOT_STRUCTURED:
                holder = new BotStructuredContentViewHolder(inflater.inflate(R.layout.structured_content_row, parent, false), null);
                break;
            case AGENT:
                holder = new UrlMessageViewHolder(inflater.inflate(R.layout.agent_text_row, parent, false));
                break;
            default:
                holder = new ConsumerViewHolder(inflater.inflate(R.layout.consumer_text_row, parent, false));
        }
        // Every row, whatever its kind, gets the same background and has the selection installed
        // once here, so a recycled holder keeps it.
        holder.itemView.setBackgroundResource(R.drawable.conversation_row);
        selection.setupViewHolder(holder);
        return holder;
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        // A voice row lets go of the playback it shows (the player plays on), a file row of its
        // image load and listeners.
        if (holder instanceof VoiceMessageViewHolder || holder instanceof FileViewHolder) {
            ((BaseMessageViewHolder) holder).recycle();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The consumer's file and voice rows are bound wholly by bindOwnFile and skip the
        // behaviour and the selection and row-menu binding below.
        if (holder instanceof FileViewHolder || holder instanceof VoiceMessageViewHolder) {
            bindOwnFile(holder, rows.get(position));
            return;
        }
        // The form submission row also returns early, with only its subtitle and time.
        if (holder instanceof FormSubmissionViewHolder) {
            // The row shows the submitted form's title from the message's JSON, not the JSON.
            ChatMessage message = rows.get(position).getMessagingChatMessage();
            ((FormSubmissionViewHolder) holder).setSubtitle(message.getText());
            holder.setTimestamp(message.getTimestamp());
            return;
        }
        // The participant file rows take the selection behaviour but return before the selection
        // and row-menu binding at the end.
        if (holder instanceof AgentFileViewHolder || holder instanceof BotFileViewHolder) {
            ((ChatRowView) holder).setBehavior(selection);
            ParticipantFileViewHolderUtils.bindMessage(holder, rows.get(position));
            ParticipantFileViewHolderUtils.registerListeners(holder, brandId, rows.get(position), selection, viewCallback);
            return;
        }
        ((ChatRowView) holder).setBehavior(selection);
        MessageBinder.bindRowMessage(holder, rows.get(position));
        // The invitation row shows the message's state, which is read from the message at each
        // bind.
        if (holder instanceof InvitationViewHolder) {
            ((InvitationViewHolder) holder).applyState(rows.get(position).getMessagingChatMessage().getMessageState());
        }
        // Loading rows start their indicator, and each kind of structured row shows its message's
        // content with the screen's action listener.
        if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).showLoading();
        } else if (holder instanceof BotStructuredContentViewHolder) {
            ((BotStructuredContentViewHolder) holder).showFileMenu(rows.get(position).getMessagingChatMessage(), actions, null, true, true);
        } else if (holder instanceof StructuredContentViewHolder) {
            ((StructuredContentViewHolder) holder).showFileMenu(rows.get(position).getMessagingChatMessage(), actions, null, true, true);
        }
        // The selection and row menu are bound last, after the content, by the row's position.
        selection.bind(position, holder, null);
        rowMenu.bind(position, holder, null);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
        // Attach and detach are passed on to the holder as the row enters and leaves the window.
        holder.onAttach();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        holder.onDetach();
    }

    /**
     * Splits file messages into view types: a voice message is always the voice row, consumer
     * images and documents keep their kind, and agent or bot documents become image rows only when
     * the file's extension maps to IMAGE.
     */
    private static int fileViewType(MessageRow row) {
        ChatMessage.ConsumerType type = row.getMessagingChatMessage().getMessageType();
        if (type == ChatMessage.ConsumerType.CONSUMER_VOICE) {
            return CONSUMER_VOICE;
        }
        // Only the consumer image and document types reach this test besides the two document
        // types, since showsFile gates the call; anything else falls to the consumer document row.
        if (type != ChatMessage.ConsumerType.AGENT_DOCUMENT && type != ChatMessage.ConsumerType.BOT_DOCUMENT) {
            return type == ChatMessage.ConsumerType.CONSUMER_IMAGE ? CONSUMER_IMAGE : CONSUMER_DOCUMENT;
        }
        // With no file record the row is a document: an agent document without a file gives
        // AGENT_DOCUMENT, one whose extension maps to IMAGE gives AGENT_IMAGE.
        boolean image = row.getFileMessage() != null && DocumentType.fromExtension(row.getFileMessage().getType()) == DocumentType.IMAGE;
        if (type == ChatMessage.ConsumerType.BOT_DOCUMENT) {
            return image ? BOT_IMAGE : BOT_DOCUMENT;
        }
        return image ? AGENT_IMAGE : AGENT_DOCUMENT;
    }

    /**
     * The consumer's own file: its stored file's paths and load status, its message's caption,
     * time and state; a tap opens it. A voice message plays from its local copy.
     */
    private void bindOwnFile(BaseViewHolder holder, MessageRow row) {
        // The file record can be null; the model bundle then stays empty and the file-specific
        // binding below is skipped.
        FileRecord file = row.getFileMessage();
        Bundle model = new Bundle();
        if (file != null) {
            model.putString(PreviewController.EXTRA_PREVIEW_URL, file.getPreview());
            model.putString(PreviewController.EXTRA_FULL_FILE_URL, file.getLocalUrl());
            model.putString(PreviewController.EXTRA_FILE_EXTENSION, file.getType());
            // The load status travels as its enum ordinal, so a reader must map it back through
            // the same enum order.
            model.putInt(PreviewController.EXTRA_STATUS, file.getLoadStatus().ordinal());
        }
        if (holder instanceof VoiceMessageViewHolder) {
            VoiceMessageViewHolder voice = (VoiceMessageViewHolder) holder;
            voice.onBind(model, row.getMessagingChatMessage());
            if (file != null) {
                voice.bindMessage(file.getLocalUrl(), file.getLoadStatus(), new MessageDetails(file));
                // A row bound again while the shared player plays its file follows that playback.
                AudioPlayer player = AppContainer.getInstance().getMessagingController().getAudioPlayer();
                // A duration above zero is taken as the player holding this file; otherwise the
                // row stays at rest.
                int duration = player.getDuration(file.getLocalUrl());
                if (duration > 0) {
                    voice.setCurrentPlaying(file.getLocalUrl(), player.getCurrentLocation(), duration);
                }
            }
            return;
        }
        // Any holder here is a FileViewHolder, as onBindViewHolder calls this method only for file
        // and voice rows.
        FileViewHolder own = (FileViewHolder) holder;
        own.onBind(model, row.getMessagingChatMessage());
        if (file != null) {
            own.showFile(file.getLocalUrl(), file.getPreview(), file.getLoadStatus(), file.getType());
            // The listener keeps the file record, so a tap opens the path and type it had when
            // bound.
            own.setClickListener(v -> viewCallback.openFile(file.getLocalUrl(), DocumentType.fromExtension(file.getType())));
        }
    }
}
