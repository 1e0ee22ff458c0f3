/*
 * Robolectric tests of agent message rows. row() inflates agent_text_row into a FrameLayout shown
 * by a fresh activity and binds a ChatMessage through MessageBinder. Tests cover link spans and
 * their descriptions, relative time, multi-select with copy through a MultiSelectAdapter, the link
 * preview card fetched from a MockWebServer, the typing indicator's decoration, and how link taps
 * are routed. setUp recreates the activity and list for each test. The helpers tap() and find()
 * send touch events and search the view tree.
 */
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
    /**
     * Rows are added to this parent so they sit in a window and get laid out. Their index in it is
     * their list position.
     */
    FrameLayout list;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppContext.instance.initBrandContext(activity, "brand", "account");
        list = new FrameLayout(activity);
        activity.setContentView(list);
    }

    UrlMessageViewHolder row(String text, long timestamp) {
        // attachToRoot is false, so the row takes its layout params from list but is added only by
        // the next line, in call order.
        View view = LayoutInflater.from(activity).inflate(R.layout.agent_text_row, list, false);
        list.addView(view);
        UrlMessageViewHolder holder = new UrlMessageViewHolder(view);
        // The event id includes the text, so rows with different texts have different ids.
        ams.dialogs.ChatMessage message = new ams.dialogs.ChatMessage("agent-1", text, timestamp, "dialog-1", "event-" + text,
                ams.dialogs.ChatMessage.ConsumerType.AGENT, ams.dialogs.ChatMessage.MessageState.RECEIVED, encoding.EncodingVersion.NONE);
        app.chat.row.MessageBinder.bindRowMessage(holder, new ams.dialogs.MessageRow(message,
                new ams.dialogs.Participant("Ann", "", model.MessageParams.ParticipantRole.AGENT)));
        return holder;
    }

    @Test
    public void textShowsMarkdownLinksWebAddressesPhonesAndEmailsAsTappableLinks() {
        List<String> tapped = new ArrayList<>();
        UrlMessageViewHolder holder = row("Read #md#[the guide](https://example.com/guide)#/md#, call 212-555-0123,"
                + " see www.example.org or write to help@example.com", System.currentTimeMillis());
        // The listener must return a boolean; ArrayList.add already returns true.
        holder.setLinkListener(url -> tapped.add(url) || true);
        TextView text = holder.itemView.findViewById(R.id.messageText);

        // The markdown markers and the link target are removed, and only the label "the guide"
        // stays in the visible text.
        assertEquals("Read the guide, call 212-555-0123, see www.example.org or write to help@example.com", text.getText().toString());
        assertEquals(List.of("https://example.com/guide", "tel:212-555-0123", "http://www.example.org", "mailto:help@example.com"),
                LinkTextUtils.getViewUrlTexts(text));
        // After "Read " the label starts at index 5, so the span over 5 to 6 is the markdown link.
        ClickableLinkSpan guide = ((Spanned) text.getText()).getSpans(5, 6, ClickableLinkSpan.class)[0];
        guide.onClick(text);
        assertEquals(List.of("https://example.com/guide"), tapped);
        // The text's description appends the link count, here ", 4 links, ".
        assertTrue(text.getContentDescription().toString().startsWith(text.getText() + ", 4 links, "));
        // The row's description starts with the role and the participant name from row(), "Agent
        // Ann : ".
        assertTrue(holder.itemView.getContentDescription().toString().startsWith("Agent Ann : Read the guide"));
        assertEquals("the guide and more", LinkTextUtils.toPlainText("#md#[the guide](https://example.com/guide)#/md# and more"));
    }

    @Test
    public void timeIsRelativeForTwentyMinutesThenADate() {
        // One reference time for all three ages: 30 seconds, 7 minutes and 25 minutes.
        long now = System.currentTimeMillis();
        TextView justNow = row("a", now - 30_000).itemView.findViewById(R.id.messageTime);
        TextView minutes = row("b", now - 7 * 60_000).itemView.findViewById(R.id.messageTime);
        TextView date = row("c", now - 25 * 60_000).itemView.findViewById(R.id.messageTime);

        assertEquals("just now", justNow.getText().toString());
        assertEquals("7 min ago", minutes.getText().toString());
        // At 25 minutes the row is past the twenty-minute window, so it shows the date in the "MMM
        // d, HH:mm" pattern.
        assertEquals(app.util.TimeFormatter.formatDate("MMM d, HH:mm", 3, now - 25 * 60_000), date.getText().toString());
    }

    @Test
    public void longPressStartsMultiSelectAndCopyJoinsTheSelectedRowsInListOrder() {
        List<String> events = new ArrayList<>();
        MultiSelectAdapter selection = new MultiSelectAdapter(null, false);
        // The adapter starts its action mode on this activity, which is where find() later looks
        // for "Copy".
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
            // Binds each row at its index in list, so first, second and third are positions 0, 1
            // and 2.
            selection.bind(list.indexOfChild(holder.itemView), holder, null);
        }

        // A plain click before any long press does not start selection. The && makes this hold
        // whatever performClick returns.
        assertFalse(first.itemView.performClick() && selection.isInSelectionMode());
        // A long press on the third row starts selection with position 2.
        assertTrue(third.itemView.performLongClick());
        assertTrue(selection.isInSelectionMode());
        first.itemView.performClick();
        second.itemView.performClick();
        // The second click on the same row unselects it again.
        second.itemView.performClick();
        // Runs posted main-thread work so the selection reflects every click.
        shadowOf(Looper.getMainLooper()).idle();
        // Items keep the order they were selected in, 2 then 0, not list order.
        assertEquals(List.of(2, 0), new ArrayList<>(selection.getItems()));

        find(activity.getWindow().getDecorView(), "Copy").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The copy is in list order, "first" then "third" joined by a newline, even though the
        // third row was selected first. Copying then ends selection.
        assertEquals(List.of("started", "copied first\nthird", "ended"), events);
        assertFalse(selection.isInSelectionMode());
    }

    @Test
    public void linkPreviewCardShowsThePageItsLinkNamesOrFallsBackToTheText() throws Exception {
        // The server answers in enqueue order: the page, its image, then a 404 for the third
        // request.
        okhttp3.mockwebserver.MockWebServer pages = new okhttp3.mockwebserver.MockWebServer();
        // The card should show og:title with "&amp;" decoded rather than the plain title. The
        // image path "/shoe.png" is relative to the page's host.
        pages.enqueue(new okhttp3.mockwebserver.MockResponse().setBody("<html><head><title>Plain</title>"
                + "<meta property=\"og:title\" content=\"Spring &amp; sale\"><meta name=\"description\" content=\"All shoes half off\">"
                + "<meta property=\"og:site_name\" content=\"Shoe shop\"><meta property=\"og:image\" content=\"/shoe.png\"></head></html>"));
        okio.Buffer png = new okio.Buffer();
        // An 8 by 8 bitmap compressed to PNG becomes the image response's body.
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png.outputStream());
        pages.enqueue(new okhttp3.mockwebserver.MockResponse().setBody(png));
        pages.enqueue(new okhttp3.mockwebserver.MockResponse().setResponseCode(404));
        pages.start();
        String site = "http://127.0.0.1:" + pages.getPort();

        UrlViewHolder card = urlRow("See " + site + "/sale");
        TextView title = card.itemView.findViewById(R.id.urlTitle);
        assertEquals("Spring & sale", title.getText().toString());
        assertEquals("All shoes half off", ((TextView) card.itemView.findViewById(R.id.urlDescription)).getText().toString());
        assertEquals("Shoe shop", ((TextView) card.itemView.findViewById(R.id.urlSiteName)).getText().toString());
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.urlPreviewContainer).getVisibility());
        View image = card.itemView.findViewById(R.id.urlPreviewImage);
        // Bounded at 100 rounds of about 50 ms, so an image that never loads ends at the assert
        // below.
        for (int i = 0; i < 100 && image.getVisibility() != View.VISIBLE; i++) {
            // Picasso delivers in batches on a delay of the (paused) clock
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertEquals(View.VISIBLE, image.getVisibility());
        // takeRequest returns requests in arrival order: first the page, then the image resolved
        // to "/shoe.png".
        assertEquals("/sale", pages.takeRequest().getPath());
        assertEquals("/shoe.png", pages.takeRequest().getPath());

        UrlViewHolder missing = urlRow("Gone: " + site + "/gone");
        // The 404 hides the preview container, and the message text stays exactly as bound.
        assertEquals(View.GONE, missing.itemView.findViewById(R.id.urlPreviewContainer).getVisibility());
        assertEquals("Gone: " + site + "/gone", ((TextView) missing.itemView.findViewById(R.id.messageText)).getText().toString());
        pages.shutdown();
    }

    /**
     * Binds the text to a URL row, then waits while the progress bar is visible, up to 100 rounds
     * of 50 ms, idling the main looper so the fetch result is applied.
     */
    UrlViewHolder urlRow(String text) throws InterruptedException {
        View view = LayoutInflater.from(activity).inflate(R.layout.agent_url_row, list, false);
        list.addView(view);
        UrlViewHolder holder = new UrlViewHolder(view, new MultiSelectAdapter(null, false));
        holder.bindMessageText(text);
        for (int i = 0; i < 100 && holder.itemView.findViewById(R.id.urlProgressBar).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return holder;
    }

    @Test
    public void typingIndicatorTakesRoomUnderTheLastRowWhileTheAgentTypes() {
        androidx.recyclerview.widget.RecyclerView rows = new androidx.recyclerview.widget.RecyclerView(activity);
        rows.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(activity));
        // A RecyclerView with two text rows, so the decoration can be measured on the last one.
        rows.setAdapter(new androidx.recyclerview.widget.RecyclerView.Adapter<UrlMessageViewHolder>() {
            @Override
            public UrlMessageViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
                return new UrlMessageViewHolder(LayoutInflater.from(activity).inflate(R.layout.agent_text_row, parent, false));
            }

            @Override
            public void onBindViewHolder(UrlMessageViewHolder holder, int position) {
                holder.bindMessageText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        typing.TypingIndicatorDecoration indicator = new typing.TypingIndicatorDecoration();
        rows.addItemDecoration(indicator);
        // Typing is turned on before the first layout, so the first pass already includes the
        // indicator's room.
        indicator.setTyping(true, "");
        activity.setContentView(rows);
        shadowOf(Looper.getMainLooper()).idle();

        View last = rows.getChildAt(1);
        android.graphics.Rect room = new android.graphics.Rect();
        rows.getDecoratedBoundsWithMargins(last, room);
        // The decorated bounds extend more than 2 px below the last row, which is the indicator's
        // room.
        assertTrue(room.bottom - last.getBottom() > 2);
        indicator.setTyping(false, "");
        // Decorations are invalidated so the offsets are measured again after typing stops.
        rows.invalidateItemDecorations();
        shadowOf(Looper.getMainLooper()).idle();
        rows.getDecoratedBoundsWithMargins(rows.getChildAt(1), room);
        // With typing off, the decorated bottom equals the row's own bottom: no extra room.
        assertEquals(rows.getChildAt(1).getBottom(), room.bottom);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void linkTapReachesTheRowsListenerUnlessSelectingOrBesideTheText() {
        List<String> tapped = new ArrayList<>();
        MultiSelectAdapter selection = new MultiSelectAdapter(null, false);
        selection.setActivityProvider(() -> activity);
        selection.setItemListener(new SelectionStateListener() {
            @Override
            public void onSelectionStarted() {
            }

            @Override
            public void onSelectionEnded() {
            }
        });
        UrlMessageViewHolder holder = row("", 0);
        holder.setLinkListener(url -> tapped.add(url));
        holder.setBehavior(selection);
        // The empty text from row() is replaced, so the address starts at index 6, after "Go to ".
        holder.bindMessageText("Go to www.example.org");
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = holder.itemView.findViewById(R.id.messageText);
        android.text.Layout layout = text.getLayout();
        float onLink = text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(8) + 1;
        // Vertically, the tap lands in the middle of the first line.
        float y = text.getTotalPaddingTop() + layout.getLineBottom(0) / 2f;

        // A tap 20 px past the end of the line's text hits no link, so nothing is heard.
        tap(text, text.getTotalPaddingLeft() + layout.getLineWidth(0) + 20, y);
        assertEquals(List.of(), tapped);
        tap(text, onLink, y);
        assertEquals(List.of("http://www.example.org"), tapped);
        assertTrue(text.performLongClick() && selection.isInSelectionMode());
        tap(text, onLink, y);
        // While selecting, a tap on the same link does not reach the listener, so the count stays
        // 1.
        assertEquals(1, tapped.size());
    }

    /**
     * Sends a down then an up event straight to the text's movement method at the given point,
     * recycling each event after use.
     */
    static void tap(TextView text, float x, float y) {
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(0, 0, action, x, y, 0);
            text.getMovementMethod().onTouchEvent(text, (android.text.Spannable) text.getText(), event);
            event.recycle();
        }
    }

    /** The view whose text is the given one (a menu item in the action-mode bar). */
    static View find(View view, String text) {
        // contentEquals compares the text as a CharSequence, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // A depth-first search that returns the first match, or null if no view in the
                // tree has the text.
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
