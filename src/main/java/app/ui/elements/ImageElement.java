package app.ui.elements;

import element.ElementBase;

import chat.callback.MessageCallbacks;

import style.ShapeStyle;

import static style.StyleParser.DEFAULT_SHAPE_STYLE;
import static style.StyleParser.parseShapeStyle;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageElement extends ElementBase {
  private String url;
  private String caption;
  /**
   * Kept when "style" is absent.
   */
  private ShapeStyle style = DEFAULT_SHAPE_STYLE;

  public ImageElement(JSONObject obj) throws JSONException {
    super(obj);

    // "url" is required and getString throws without it; a missing caption becomes an empty
    // string.
    url = obj.getString("url");
    caption = obj.optString("caption");

    JSONObject styleObj = obj.optJSONObject("style");

    if (styleObj != null) {
      style = parseShapeStyle(styleObj);
    }
  }

  @Override
  public void accept(MessageCallbacks callbacks) {
    callbacks.onImage(this);
  }

  public ShapeStyle getStyle() {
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
