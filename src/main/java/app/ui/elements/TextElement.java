/*
 * Message element for a run of text read from JSON. text is required, style falls back to the
 * default, and rtl stays null unless its key is present.
 */
package app.ui.elements;

import element.Element;

import chat.callback.MessageCallbacks;

import app.style.TextStyle;

import static app.style.StyleParser.defaultStyle;
import static app.style.StyleParser.parseTextStyle;

import org.json.JSONException;
import org.json.JSONObject;

public class TextElement extends Element {
  private String text;

  private TextStyle style = defaultStyle;
  /**
   * Has three states: null when the key is absent, otherwise the boolean that was given.
   */
  private Boolean rtl;

  public TextElement(JSONObject obj) throws JSONException {
    super(obj);

    text = obj.getString("text");

    JSONObject styleObj = obj.optJSONObject("style");

    if (styleObj != null) {
      style = parseTextStyle(styleObj);
    }

    // has is checked first, so a missing key leaves rtl null rather than false. A value that
    // optBoolean cannot read as a boolean becomes false.
    if (obj.has("rtl")) {
      rtl = obj.optBoolean("rtl", false);
    }
  }

  @Override
  public void accept(MessageCallbacks callbacks) {
    callbacks.visitText(this);
  }

  public TextStyle getStyle() {
    return style;
  }

  public String getText() {
    return text;
  }

  public Boolean getRtl() {
    return rtl;
  }

  @Override
  public String toString() {
    String result = getClass().getSimpleName() + " - " + text + "\n";
    return result;
  }
}
