/*
 * Builds the shared structured-content card into Android views through ChatWidgetFacade inside a
 * Robolectric activity and checks what reaches the listeners. Both listeners append to the heard
 * list, so the test can see image loads, the finish call and dispatched actions in order. It then
 * turns the views off with setVisibility, checks which JSON handleJson accepts, and makes sure a
 * bad layout is logged as an error and adds nothing. find and first search the view tree depth
 * first.
 */
package ui.chat.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.evdedex.lp_structured_content.ui.viewpager.CustomViewPager;

import datepicker.model.PickerInfo;
import factory.ElementFactoryTest;
import listener.ActionListener;
import structured.view.ViewListener;

/**
 * A structured-content message built into views, its actions going to the listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatWidgetFacadeTest {

    /**
     * Each entry is prefixed with its kind, such as link, publish or image.
     */
    private final List<String> heard = new ArrayList<>();

    private final ActionListener actions = new ActionListener() {
        @Override
        public void onLinkAction(String url, JSONArray metadata) {
            heard.add("link " + url);
        }

        @Override
        public void onNavigateAction(String url, String target, JSONArray metadata) {
            heard.add("navigate " + url);
        }

        @Override
        public void onPublishTextAction(String text, String callbackKey) {
            heard.add("publish " + text);
        }

        @Override
        public void onDatePickerAction(PickerInfo date) {
            heard.add("date picker " + date.getTitle());
        }
    };

    /**
     * loadImage only records the URL and loads nothing.
     */
    private final ViewListener images = new ViewListener() {
        @Override
        public void loadImage(ImageView imageView, String imageUrl) {
            heard.add("image " + imageUrl);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int index, float progress, int total) {
        }

        @Override
        public void onFinish() {
            heard.add("finish");
        }
    };

    @Test
    public void cardIsBuiltAndItsActionsDispatched() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConstraintLayout layout = new ConstraintLayout(activity);
        activity.setContentView(layout);
        ChatWidgetFacade facade = new ChatWidgetFacade(activity, actions, null, images);
        List<String> logged = new ArrayList<>();
        // Each log line is level then message, so the last entry can be checked for an ERROR
        // prefix.
        facade.logStructuredContent((level, message) -> logged.add(level + " " + message));
        JSONObject card = new JSONObject(ElementFactoryTest.CARD);
        // handleJson gives false for this card but true for the quickReplies object further down.
        assertFalse(facade.handleJson(card));
        facade.attachLayout(layout);
        facade.sendJson(card, true, true);

        assertEquals(1, layout.getChildCount());
        // The text Hello must be found; the click below is then performed on the parent of the
        // text view that shows Yes, not on the text view itself.
        assertNotNull(find(layout, "Hello"));
        ((View) find(layout, "Yes").getParent()).performClick();
        assertTrue(heard.contains("image http://127.0.0.1/cat.png"));
        assertTrue(heard.contains("publish yes please"));
        // The entry just before the published text must be finish, so building ended before the
        // click was dispatched.
        assertEquals("finish", heard.get(heard.indexOf("publish yes please") - 1));
        CustomViewPager pager = first(layout, CustomViewPager.class);
        // The carousel holds one button, so its pager has one page.
        assertEquals(1, pager.getAdapter().getCount());

        facade.setVisibility(false, false);
        heard.clear();
        ((View) find(layout, "Yes").getParent()).performClick();
        assertTrue("not clickable, not focusable: nothing dispatched", heard.isEmpty());

        assertTrue(facade.handleJson(new JSONObject("{\"type\":\"quickReplies\",\"replies\":[]}")));
        try {
            // Only IllegalArgumentException is caught, so the facade must raise that type here,
            // where ElementFactory alone raised JSONException or ClassCastException for the same
            // JSON.
            facade.sendJson(new JSONObject("{\"type\":\"vertical\"}"), true, true);
            fail("a layout without elements was built");
        } catch (IllegalArgumentException expected) {
            assertTrue(logged.get(logged.size() - 1), logged.get(logged.size() - 1).startsWith("ERROR"));
        }
        assertEquals("nothing added", 1, layout.getChildCount());
    }

    /**
     * Returns the first TextView, in depth-first order, whose text equals the string;
     * contentEquals compares against any CharSequence, including styled text. Null if none
     * matches.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Pre-order search: the view itself is returned if it is of the type, else the first match
     * among its descendants, or null.
     */
    static <T> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
