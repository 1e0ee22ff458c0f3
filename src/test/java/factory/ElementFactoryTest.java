/*
 * Checks that ElementFactory.create turns structured-content JSON into a tree of element objects:
 * layouts, text, buttons, images, maps and their style, actions and metadata. One large card
 * exercises most element kinds together, a second test covers quickReplies, and a third feeds
 * malformed input that must either throw or be dropped. The card string is public so other tests
 * can build views from the same JSON.
 */
package factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import actions.DatePickerAction;
import actions.LinkAction;
import actions.PublishTextAction;
import app.style.PaddingSpec;
import app.style.TextAlignment;
import app.style.TextSize;
import app.ui.elements.ImageElement;
import app.ui.elements.LocationElement;
import app.ui.elements.TextElement;
import app.ui.elements.TitledTextElement;
import datepicker.model.PickerInfo;
import layout.element.GridLayout;
import layout.element.GroupLayout;
import layout.element.PaddedLayoutElement;

/**
 * Structured-content JSON to the element tree.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ElementFactoryTest {

    /**
     * Shared fixture, also read by ChatWidgetFacadeTest. It mixes valid elements with deliberately
     * bad parts: an action of type bogus, a map longitude that is no number, an element of unknown
     * type, and a horizontal row that gives one percentage for three children.
     */
    public static final String CARD = "{\"type\":\"vertical\",\"border\":\"border\",\"elements\":["
            + "{\"type\":\"text\",\"text\":\"Hello\",\"tooltip\":\"greeting\",\"rtl\":true,"
            + "\"style\":{\"bold\":true,\"size\":\"large\",\"color\":\"#FF0000\",\"text-alignment\":\"center\","
            + "\"padding\":{\"leading\":1,\"top\":2,\"bottom\":3,\"trailing\":4}}},"
            + "{\"type\":\"button\",\"title\":\"Yes\",\"click\":{\"metadata\":[{\"type\":\"ExternalId\",\"id\":\"y\"}],"
            + "\"actions\":[{\"type\":\"publishText\",\"text\":\"yes please\"},{\"type\":\"bogus\"}]}},"
            + "{\"type\":\"image\",\"url\":\"http://127.0.0.1/cat.png\",\"click\":{\"actions\":[{\"type\":\"link\",\"name\":\"Open\",\"uri\":\"http://127.0.0.1/\"}]}},"
            + "{\"type\":\"map\",\"la\":\"32.5\",\"lo\":\"oops\"},"
            + "{\"type\":\"unknown\"},"
            + "{\"type\":\"horizontal\",\"percentages\":[30],\"separator\":{\"thickness\":2,\"style\":{\"color\":\"#00FF00\"}},"
            + "\"elements\":[{\"type\":\"text\",\"text\":\"a\"},{\"type\":\"text\",\"text\":\"b\"},{\"type\":\"text\",\"text\":\"c\"}]},"
            + "{\"type\":\"carousel\",\"padding\":10,\"elements\":[{\"type\":\"button\",\"title\":\"Pick\",\"class\":\"button\","
            + "\"click\":{\"actions\":[{\"type\":\"datePicker\",\"title\":\"When?\",\"minDate\":1000,\"maxDate\":2000,\"datePickerType\":\"range\"}]}}]}"
            + "]}";

    @Test
    public void cardBecomesElementTree() throws Exception {
        // create returns the generic element type, so each result is cast to the class the JSON
        // type should produce, and a wrong class shows up as a ClassCastException.
        GroupLayout root = (GroupLayout) ElementFactory.create(new JSONObject(CARD));
        assertTrue(root.isVertical());
        assertEquals("border", root.getBorder());
        List children = root.getChildren();
        assertEquals("the unknown type is skipped", 6, children.size());

        TextElement text = (TextElement) children.get(0);
        assertEquals("Hello", text.getText());
        assertEquals("greeting", text.getAriaLabel());
        assertEquals(Boolean.TRUE, text.getRtl());
        assertTrue(text.getStyle().isBold());
        assertEquals(TextSize.LARGE, text.getStyle().getTextSize());
        assertEquals(TextAlignment.CENTER, text.getStyle().getTextAlignment());
        // The six-digit color gains an opaque alpha byte, so #FF0000 is stored as the int
        // 0xFFFF0000.
        assertEquals(Integer.valueOf(0xFFFF0000), text.getStyle().getTextColor());
        assertEquals(new PaddingSpec(1, 2, 3, 4), text.getStyle().getPaddings());
        // Children keep a reference back to the layout that contains them.
        assertSame(root, text.getParent());

        TitledTextElement button = (TitledTextElement) children.get(1);
        assertEquals("Yes", button.getTitle());
        // This button gives no class, so its class name defaults to text; the carousel's button
        // sets class to button and keeps it.
        assertEquals("text", button.getClassName());
        assertFalse(button.isLinkAction());
        // Of the two actions given, the publishText one is kept; the bogus one is dropped without
        // discarding its neighbour.
        assertEquals("the unknown action is skipped", 1, button.getActions().size());
        assertEquals("yes please", ((PublishTextAction) button.getActions().get(0)).getText());
        // Metadata is kept as the JSON array given under click.metadata.
        assertEquals("y", button.getMetadata().getJSONObject(0).getString("id"));

        ImageElement image = (ImageElement) children.get(2);
        assertEquals("http://127.0.0.1/cat.png", image.getUrl());
        LinkAction link = (LinkAction) image.getActions().get(0);
        assertEquals("http://127.0.0.1/", link.getUrl());
        assertEquals("Open", link.getText());

        LocationElement map = (LocationElement) children.get(3);
        // Coordinates arrive as strings and are parsed to floats; 32.5 parses exactly, hence the
        // zero tolerance.
        assertEquals(32.5f, map.getLatitude(), 0f);
        assertEquals("unreadable coordinate falls back to 0", 0f, map.getLongitude(), 0f);

        // The unknown element sat fifth in the JSON, so once it is dropped this row is at index 4
        // and the carousel at 5.
        GroupLayout row = (GroupLayout) children.get(4);
        assertFalse(row.isVertical());
        // Worked case: one percentage, 30, for three children leaves 70, split evenly as 35 and 35
        // over the two children without one.
        assertEquals("the rest is split among the others", Arrays.asList(30, 35, 35), row.getPercentages());
        assertEquals(2, row.getSeparator().getThickness());
        assertEquals(Integer.valueOf(0xFF00FF00), row.getSeparator().getStyle().getColor());

        PaddedLayoutElement carousel = (PaddedLayoutElement) children.get(5);
        assertEquals(10, carousel.getPadding());
        TitledTextElement card = (TitledTextElement) carousel.getChildren().get(0);
        assertEquals("button", card.getClassName());
        PickerInfo picker = ((DatePickerAction) card.getActions().get(0)).getDate();
        assertEquals("When?", picker.getTitle());
        // minDate and maxDate are given in seconds and come back multiplied by 1000, as
        // milliseconds: 1000 becomes 1,000,000.
        assertEquals(1000_000L, picker.getMinDate());
        assertEquals(2000_000L, picker.getMaxDate());
        assertEquals(PickerInfo.PickerType.RANGE, picker.getType());
    }

    @Test
    public void quickRepliesAreAGridOfButtons() throws Exception {
        // quickReplies builds a GridLayout whose children come from the replies array rather than
        // from elements.
        GridLayout replies = (GridLayout) ElementFactory.create(new JSONObject("{\"type\":\"quickReplies\",\"itemsPerRow\":3,"
                + "\"replies\":[{\"type\":\"button\",\"title\":\"One\",\"click\":{\"actions\":[{\"type\":\"publishText\",\"text\":\"1\"}]}}]}"));
        assertEquals(3, replies.getItemsPerRow());
        assertEquals("One", ((TitledTextElement) replies.getChildren().get(0)).getTitle());
    }

    @Test
    public void malformedInputThrowsOrIsSkipped() throws Exception {
        for (String bad : new String[]{"{\"elements\":[]}", "{\"type\":\"vertical\"}", "{\"type\":\"text\"}",
                "{\"type\":\"image\"}", "{\"type\":\"vertical\",\"elements\":[{\"type\":\"button\",\"title\":7}]}"}) {
            // fail is inside the try, but the AssertionError it throws is neither caught type, so
            // an input that builds without error still fails the test.
            try {
                ElementFactory.create(new JSONObject(bad));
                fail("no exception for " + bad);
            } catch (JSONException | ClassCastException expected) {
                // a missing type, children, text or url, or a title that is no string
            }
        }
        // Unlike the five inputs above, these two do not throw: an unknown top-level type yields
        // null, and a percentage that is no number still yields a layout.
        assertNull(ElementFactory.create(new JSONObject("{\"type\":\"video\"}")));
        GroupLayout layout = (GroupLayout) ElementFactory.create(new JSONObject(
                "{\"type\":\"horizontal\",\"percentages\":[\"x\"],\"elements\":[],\"click\":{\"actions\":[{\"type\":\"link\",\"uri\":\"u\"}]}}"));
        assertTrue("a bad percentage drops the layout's actions", layout.getActions().isEmpty());
    }
}
