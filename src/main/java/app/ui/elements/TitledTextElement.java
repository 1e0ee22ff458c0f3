/*
 * Message element for a titled text block read from JSON. It has an optional class name that
 * defaults to text, an optional style, and a flag set when any click action is a link.
 */
package app.ui.elements;

import element.Element;

import chat.callback.MessageCallbacks;

import app.style.TextStyle;

import static app.style.StyleParser.defaultStyle;
import static app.style.StyleParser.parseTextStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitledTextElement extends Element {
  private String title;

  private TextStyle style = defaultStyle;

  private String className = "text";

  private boolean linkAction;

  public TitledTextElement(JSONObject obj) throws JSONException {
    super(obj);
    // get throws JSONException when title is missing, and the cast throws ClassCastException when
    // title is not a string.
    title = (String) obj.get("title");

    if (obj.has("class")) {
      className = obj.getString("class");
    }

    JSONObject styleObj = obj.optJSONObject("style");

    if (styleObj != null) {
      style = parseTextStyle(styleObj);
    }

    JSONObject clickObj = obj.optJSONObject("click");
    if (clickObj != null) {
      JSONArray actionsArray = clickObj.optJSONArray("actions");

      if (actionsArray != null) {
        // Every action is scanned, and one action of type link is enough to set the flag; later
        // actions never reset it. getJSONObject throws when an entry is not an object.
        for (int i = 0; i < actionsArray.length(); i++) {
          JSONObject actionObj = actionsArray.getJSONObject(i);

          if ("link".equals(actionObj.optString("type"))) {
            linkAction = true;
          }
        }
      }
    }
  }

  @Override
  public void accept(MessageCallbacks callbacks) {
    callbacks.visitTitledText(this);
  }

  public String getClassName() {
    return className;
  }

  public TextStyle getStyle() {
    return style;
  }

  public String getTitle() {
    return title;
  }

  public boolean isLinkAction() {
    return linkAction;
  }

  @Override
  public String toString() {
    String result = getClass().getSimpleName() + " - " + title + "\n";
    return result;
  }
}
