package com.altarex;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.MessagingServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's agent and screen lines, and what it shows of the conversation screen. `agent post TEXT`
 * (`{page}` in it stands for the stand-in's link page), `agent post-json JSON` (structured content; `agent post-bot-json JSON` as a bot), `agent typing`
 * and `agent close` act at the stand-in;
 * `screen type TEXT`, `screen tap TEXT` (a view found by its text or content description), `screen longpress TEXT`
 * (a row), `screen menu TITLE` and `screen back` act on the open screen as a user would; `screen read` prints each row's
 * content description. After a JS call that opens
 * the screen and after each such line it prints the screen's rows (holder class and visible text), its quick replies, the dialog,
 * toasts, activities started and the clipboard, and what the stand-in keeps of the conversation; given -Dshot=DIR,
 * it also writes a PNG of the screen.
 */
final class StartScreen {

    private static MessagingServer server;
    private static ActivityController<? extends Activity> screen;
    private static int shots;
    private static String shown;
    private static String standIn;
    private static int toasts;
    private static CharSequence clip;

    private StartScreen() {
    }

    /** Starts showing with no screen open; the agent lines act at the server. */
    static void begin(MessagingServer server) {
        StartScreen.server = server;
        screen = null;
        shown = "";
        standIn = server.describeLatestConversation();
        toasts = 0;
        clip = "";
    }

    /** Plays the line when it is an agent or screen line (and then answers true). */
    static boolean play(String line, BlockingQueue<String> invoked) throws Exception {
        String[] parts = line.split("\\s+", 3);
        if (!parts[0].equals("agent") && !parts[0].equals("screen") && !parts[0].equals("host")) {
            return false;
        }
        System.out.println("> " + line);
        String given = parts.length > 2 ? parts[2] : "";
        try {
            act(parts[0] + " " + (parts.length > 1 ? parts[1] : ""), given);
        } catch (Exception | AssertionError e) {
            System.out.println("  failed: " + e);
        }
        settle(invoked);
        show(line);
        return true;
    }

    /** After a JS call: shows the screen if the call opened it. */
    static void afterCall(BlockingQueue<String> invoked) throws Exception {
        if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null && settle(invoked)) {
            show("startChat");
        }
    }

    private static void act(String action, String given) throws Exception {
        switch (action) {
            case "agent post":
                server.postAgentMessage(given.replace("{page}", server.getPageUrl()));
                return;
            case "agent post-json":
            case "agent post-bot-json":
                server.postAgentMessage(given.replace("{page}", server.getPageUrl()), "RichContentEvent",
                        action.endsWith("bot-json") ? "CONTROLLER" : "AGENT");
                return;
            case "agent typing":
                server.agentTyping(true);
                return;
            case "agent close":
                server.closeConversation();
                return;
            case "screen type":
                EditText input = find(screenRoots(), EditText.class, null);
                input.requestFocus();
                input.setText(given);
                return;
            case "screen tap":
                View found = find(screenRoots(), View.class, given);
                View tapped = found;
                while (!tapped.isClickable() && tapped.getParent() instanceof View && !(tapped.getParent() instanceof AdapterView)) {
                    tapped = (View) tapped.getParent();
                }
                if (found.isEnabled() && !tapped.isClickable() && tapped.getParent() instanceof AdapterView<?> list) {
                    int position = list.getPositionForView(tapped);
                    list.performItemClick(tapped, position, list.getItemIdAtPosition(position));
                } else {
                    tap(found.isEnabled() ? tapped : found, given);
                }
                return;
            case "screen longpress":
                View pressed = find(screenRoots(), View.class, given);
                while (!pressed.isLongClickable() && pressed.getParent() instanceof View) {
                    pressed = (View) pressed.getParent();
                }
                pressed.performLongClick();
                return;
            case "screen menu":
                Activity activity = open();
                Menu menu = new MenuBuilder(activity);
                activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (given.contentEquals(item.getTitle())) {
                        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                        return;
                    }
                }
                throw new IllegalArgumentException("no menu item " + given);
            case "screen read":
                RecyclerView read = find(screenRoots(), RecyclerView.class, null);
                for (int i = 0; i < read.getChildCount(); i++) {
                    System.out.println("    " + read.getChildViewHolder(read.getChildAt(i)).getClass().getSimpleName() + " read as: " + read.getChildAt(i).getContentDescription());
                }
                return;
            case "screen back":
                open().onBackPressed();
                if (screen.get().isFinishing()) {
                    screen.pause().stop().destroy();
                    screen = null;
                }
                return;
            default:
                if (StartFiles.act(action, given, server, screen == null ? null : screen.get())) {
                    return;
                }
                throw new IllegalArgumentException("unknown line");
        }
    }

    /**
     * Clicks the view as a person's tap would: only when it is enabled; else prints that the named control is not.
     */
    static boolean tap(View view, String name) {
        if (!view.isEnabled()) {
            System.out.println("  " + name + " is not enabled");
            return false;
        }
        view.performClick();
        return true;
    }

    static Activity open() {
        if (screen == null) {
            throw new IllegalStateException("the conversation screen is not open");
        }
        return screen.get();
    }

    /**
     * Runs the main looper until what is shown stays the same for a second (at most 15 s), opening the screen when
     * an activity start asks for it; answers whether it opened. Callbacks invoked meanwhile are printed.
     */
    static boolean settle(BlockingQueue<String> invoked) throws Exception {
        boolean opened = false;
        String last = null;
        long stable = System.currentTimeMillis();
        long end = stable + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (String callback; (callback = invoked.poll()) != null; ) {
                System.out.println(callback);
            }
            Application app = RuntimeEnvironment.getApplication();
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())
                        && !intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
                    screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class), intent).setup();
                    System.out.println("  opened " + screen.get().getClass().getSimpleName());
                    shown = "";
                    opened = true;
                } else if (intent.getComponent() == null) {
                    System.out.println("  activity started: " + intent.getAction() + " " + intent.getDataString());
                }
            }
            String now = describe() + server.describeLatestConversation();
            if (!now.equals(last)) {
                last = now;
                stable = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stable > 1000) {
                break;
            }
            Thread.sleep(20);
        }
        return opened;
    }

    /** Prints what changed on the screen, the dialog, toasts, clipboard and at the stand-in, and writes the shot. */
    static void show(String line) throws Exception {
        String rows = describe();
        if (!rows.equals(shown)) {
            System.out.print(rows);
            shown = rows;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + String.join(" | ", texts(dialog.getWindow().getDecorView())));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = clipboard.getPrimaryClip();
        CharSequence copied = data == null ? "" : data.getItemAt(0).getText();
        if (!copied.toString().contentEquals(clip)) {
            clip = copied;
            System.out.println("  clipboard: \"" + copied + "\"");
        }
        String kept = server.describeLatestConversation();
        if (!kept.equals(standIn)) {
            standIn = kept;
            System.out.println("  stand-in: " + kept);
        }
        String dir = System.getProperty("shot");
        if (dir != null && !dir.isEmpty() && screen != null) {
            String name = line.replaceAll("[^A-Za-z0-9]+", "-");
            shot(new File(dir, String.format("%02d-%s.png", ++shots, name.substring(0, Math.min(name.length(), 60)))), dialog);
        }
    }

    /** The screen's rows, each as its holder class and visible texts, and whether the typing indicator shows. */
    private static String describe() {
        if (screen == null) {
            return "  (no conversation screen)\n";
        }
        StringBuilder text = new StringBuilder("  screen \"" + screen.get().getTitle() + "\":\n");
        RecyclerView list;
        try {
            list = find(List.of(screen.get().getWindow().getDecorView()), RecyclerView.class, null);
        } catch (IllegalArgumentException noRows) {
            // A screen over the conversation (date picker): its texts.
            return text.append("    ").append(String.join(" | ", texts(screen.get().getWindow().getDecorView()))).append('\n').toString();
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            text.append("    ").append(list.getChildViewHolder(row).getClass().getSimpleName())
                    .append(row.isSelected() ? " (selected)" : "").append(": ")
                    .append(String.join(" | ", texts(row))).append('\n');
            Rect bounds = new Rect();
            list.getDecoratedBoundsWithMargins(row, bounds);
            if (i == list.getChildCount() - 1 && bounds.bottom > row.getBottom()) {
                text.append("    (typing indicator)\n");
            }
        }
        ViewGroup column = (ViewGroup) list.getParent();
        for (int i = 0; i < column.getChildCount(); i++) {
            if (column.getChildAt(i) instanceof ConstraintLayout && column.getChildAt(i).isShown()) {
                text.append("    quick replies: ").append(String.join(" | ", texts(column.getChildAt(i)))).append('\n');
            }
        }
        return text.toString();
    }

    /** The dialog's window (when one shows) and the screen's window, topmost first. */
    private static List<View> screenRoots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(open().getWindow().getDecorView());
        return roots;
    }

    /** The first shown view of the type whose text or content description is the given one (any for null). */
    private static <T extends View> T find(List<View> roots, Class<T> type, String text) {
        for (View root : roots) {
            List<View> pending = new ArrayList<>(List.of(root));
            while (!pending.isEmpty()) {
                View view = pending.remove(0);
                if (!view.isShown()) {
                    continue;
                }
                boolean named = text == null || text.contentEquals(String.valueOf(view.getContentDescription()))
                        || view instanceof TextView && text.contentEquals(((TextView) view).getText());
                if (type.isInstance(view) && named) {
                    return type.cast(view);
                }
                if (view instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        pending.add(((ViewGroup) view).getChildAt(i));
                    }
                }
            }
        }
        throw new IllegalArgumentException("nothing shown named \"" + text + "\"");
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        // A voice message's button as its icon shows it: Play, or Pause while it plays.
        if (view.getId() == R.id.voice_play) {
            texts.add(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == R.drawable.voice_pause ? "Pause" : "Play");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void shot(File file, Dialog dialog) throws Exception {
        View decor = screen.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  shot: " + file);
    }
}
