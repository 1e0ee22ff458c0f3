package app.ui.elements;

import element.TextBaseElement;

import chat.callback.MessageCallbacks;

import style.BorderStyle;

import static style.StyleParser.DEFAULT_BORDER_STYLE;
import static style.StyleParser.parseBorderStyle;

import org.json.JSONException;
import org.json.JSONObject;

public class TextElement extends TextBaseElement {
  private String text;

  private BorderStyle style = DEFAULT_BORDER_STYLE;
  /**
   * Boxed so null means the "rtl" key was absent, unlike an explicit false.
   */
  private Boolean rtl;

  public TextElement(JSONObject obj) throws JSONException {
    super(obj);

    // "text" is required and getString throws without it.
    text = obj.getString("text");

    JSONObject styleObj = obj.optJSONObject("style");

    if (styleObj != null) {
      style = parseBorderStyle(styleObj);
    }

    if (obj.has("rtl")) {
      // A present value that is not a boolean becomes false.
      rtl = obj.optBoolean("rtl", false);
    }
  }

  @Override
  public void accept(MessageCallbacks callbacks) {
    callbacks.onText(this);
  }

  public BorderStyle getStyle() {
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
