/*
 * Message element for an image, read from JSON. The url is required while caption and style are
 * optional, and callers dispatch on the element through accept.
 */
package app.ui.elements;

import element.Element;

import chat.callback.MessageCallbacks;

import app.style.PlainStyle;

import static app.style.StyleParser.plainStyle;
import static app.style.StyleParser.parsePlainStyle;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageElement extends Element {
  private String url;
  private String caption;
  /**
   * This default is kept unless the JSON carries a style object.
   */
  private PlainStyle style = plainStyle;

  public ImageElement(JSONObject obj) throws JSONException {
    super(obj);

    // getString throws JSONException when url is missing, which fails construction; optString does
    // not throw for a missing caption.
    url = obj.getString("url");
    caption = obj.optString("caption");

    JSONObject styleObj = obj.optJSONObject("style");

    if (styleObj != null) {
      style = parsePlainStyle(styleObj);
    }
  }

  @Override
  public void accept(MessageCallbacks callbacks) {
    callbacks.visitImage(this);
  }

  public PlainStyle getStyle() {
    return style;
  }

  public String getUrl() {
    return url;
  }

  @Override
  public String toString() {
    String result = getClass().getSimpleName() + " - Caption:" + caption + ", Url: " + url;
    return result;
  }
}
