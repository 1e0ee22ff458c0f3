package app.drarario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.text.links.ClickableLinkSpan;
import app.text.links.LinkTextUtils;
import chat.viewholder.BaseViewHolder;
import com.altarex.R;
import core.AppContext;
import ui.selection.ActivityProvider;
import ui.selection.MultiSelectAdapter;
import ui.selection.SelectionListener;
import ui.selection.SelectionStateListener;

/**
 * The agent's rows as the conversation screen creates them: their text with links, the relative
 * time, and multi-select with copy.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentRowsTest {

    AppCompatActivity activity;
    FrameLayout list;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppContext.instance.initBrandContext(activity, "brand", "account");
        list = new FrameLayout(activity);
        activity.setContentView(list);
    }

    UrlMessageViewHolder row(String text, long timestamp) {
        View view = LayoutInflater.from(activity).inflate(R.layout.agent_text_row, list, false);
        list.addView(view);
        UrlMessageViewHolder holder = new UrlMessageViewHolder(view);
        holder.setMessageText2(text);
        holder.setTimestamp(timestamp);
        holder.onMessageBound();
        return holder;
    }

    @Test
    public void textShowsMarkdownLinksWebAddressesPhonesAndEmailsAsTappableLinks() {
        List<String> tapped = new ArrayList<>();
        UrlMessageViewHolder holder = row("Read #md#[the guide](https://example.com/guide)#/md#, call 212-555-0123,"
                + " see www.example.org or write to help@example.com", System.currentTimeMillis());
        holder.setLinkListener(url -> tapped.add(url) || true);
        TextView text = holder.itemView.findViewById(R.id.messageText);

        assertEquals("Read the guide, call 212-555-0123, see www.example.org or write to help@example.com", text.getText().toString());
        assertEquals(List.of("https://example.com/guide", "tel:212-555-0123", "http://www.example.org", "mailto:help@example.com"),
                LinkTextUtils.getViewUrlTexts(text));
        ClickableLinkSpan guide = ((Spanned) text.getText()).getSpans(5, 6, ClickableLinkSpan.class)[0];
        guide.onClick(text);
        assertEquals(List.of("https://example.com/guide"), tapped);
        assertTrue(text.getContentDescription().toString().startsWith(text.getText() + ", 4 links, "));
        assertEquals("the guide and more", LinkTextUtils.toPlainText("#md#[the guide](https://example.com/guide)#/md# and more"));
    }

    @Test
    public void timeIsRelativeForTwentyMinutesThenADate() {
        long now = System.currentTimeMillis();
        TextView justNow = row("a", now - 30_000).itemView.findViewById(R.id.messageTime);
        TextView minutes = row("b", now - 7 * 60_000).itemView.findViewById(R.id.messageTime);
        TextView date = row("c", now - 25 * 60_000).itemView.findViewById(R.id.messageTime);

        assertEquals("just now", justNow.getText().toString());
        assertEquals("7 min ago", minutes.getText().toString());
        assertEquals(app.util.TimeFormatter.formatDate("MMM d, HH:mm", 3, now - 25 * 60_000), date.getText().toString());
    }

    @Test
    public void longPressStartsMultiSelectAndCopyJoinsTheSelectedRowsInListOrder() {
        List<String> events = new ArrayList<>();
        MultiSelectAdapter selection = new MultiSelectAdapter(null, false);
        selection.setActivityProvider(() -> activity);
        selection.setItemListener(new SelectionStateListener() {
            @Override
            public void onSelectionStarted() {
                events.add("started");
            }

            @Override
            public void onSelectionEnded() {
                events.add("ended");
            }
        });
        selection.setSelectionListener(new SelectionListener() {
            @Override
            public void onFileChosen(String filePath, boolean checkExistence, BaseViewHolder.LinkType linkType) {
            }

            @Override
            public void onTextSelected(String selectedText) {
                events.add("copied " + selectedText);
            }

            @Override
            public void onFileShare(String filePath, ShareAction action) {
            }

            @Override
            public void onFileDelete(String filePath) {
            }
        });
        UrlMessageViewHolder first = row("first", 0);
        UrlMessageViewHolder second = row("second", 0);
        UrlMessageViewHolder third = row("third", 0);
        for (UrlMessageViewHolder holder : List.of(first, second, third)) {
            holder.setBehavior(selection);
            selection.bind(list.indexOfChild(holder.itemView), holder, null);
        }

        assertFalse(first.itemView.performClick() && selection.isInSelectionMode());
        assertTrue(third.itemView.performLongClick());
        assertTrue(selection.isInSelectionMode());
        first.itemView.performClick();
        second.itemView.performClick();
        second.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(2, 0), new ArrayList<>(selection.getItems()));

        find(activity.getWindow().getDecorView(), "Copy").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("started", "copied first\nthird", "ended"), events);
        assertFalse(selection.isInSelectionMode());
    }

    /** The view whose text is the given one (a menu item in the action-mode bar). */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
