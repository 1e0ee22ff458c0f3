package app.ui.elements;

import element.ElementBase;

import static app.accessibility.NumberParser.parseFloat;

import chat.callback.MessageCallbacks;

import style.ShapeStyle;

import static style.StyleParser.DEFAULT_SHAPE_STYLE;
import static style.StyleParser.parseShapeStyle;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationElement extends ElementBase {
  private float latitude;
  private float longitude;
  /**
   * Kept when "style" is absent.
   */
  private ShapeStyle style = DEFAULT_SHAPE_STYLE;

  public LocationElement(JSONObject obj) throws JSONException {
    super(obj);

    // Both keys are required and getString throws when either is missing.
    final String latStr = obj.getString("la");
    final String lonStr = obj.getString("lo");

    // Text is parsed with 0f passed as the fallback, so a bad value can show as coordinate 0.
    latitude = parseFloat(latStr, 0f);
    longitude = parseFloat(lonStr, 0f);

    JSONObject styleObj = obj.optJSONObject("style");

    if (styleObj != null) {
      style = parseShapeStyle(styleObj);
    }
  }

  @Override
  public void accept(MessageCallbacks callbacks) {
    callbacks.onLocation(this);
  }

  public float getLatitude() {
    return latitude;
  }

  public float getLongitude() {
    return longitude;
  }

  public ShapeStyle getStyle() {
    return style;
  }

  @Override
  public String toString() {
    String result = getClass().getSimpleName() + " - " + latitude + " : " + longitude + " \n";
    return result;
  }
}
