package ui.conversation;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation's rows, each a message's sender and text.
 */
class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.TextRow> {

    private final List<String> rows = new ArrayList<>();

    static class TextRow extends RecyclerView.ViewHolder {
        TextRow(TextView view) {
            super(view);
        }
    }

    void setRows(List<String> rows) {
        this.rows.clear();
        this.rows.addAll(rows);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public TextRow onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        return new TextRow(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TextRow holder, int position) {
        ((TextView) holder.itemView).setText(rows.get(position));
    }
}
