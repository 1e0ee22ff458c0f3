/*
 * Message element for a map location, read from JSON keys la and lo that hold the coordinates as
 * strings, plus an optional style. accept dispatches it to the location visit callback.
 */
package app.ui.elements;

import element.Element;

import static app.accessibility.NumberParser.parseFloat;

import chat.callback.MessageCallbacks;

import app.style.PlainStyle;

import static app.style.StyleParser.plainStyle;
import static app.style.StyleParser.parsePlainStyle;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationElement extends Element {
  /**
   * Stored as float, so each coordinate keeps about seven significant digits.
   */
  private float latitude;
  private float longitude;
  private PlainStyle style = plainStyle;

  public LocationElement(JSONObject obj) throws JSONException {
    super(obj);

    // Both keys are required and throw JSONException when missing. Their string values go to
    // parseFloat with 0f as the default argument.
    final String latStr = obj.getString("la");
    final String lonStr = obj.getString("lo");

    latitude = parseFloat(latStr, 0f);
    longitude = parseFloat(lonStr, 0f);

    JSONObject styleObj = obj.optJSONObject("style");

    if (styleObj != null) {
      style = parsePlainStyle(styleObj);
    }
  }

  @Override
  public void accept(MessageCallbacks callbacks) {
    callbacks.visitLocation(this);
  }

  public float getLatitude() {
    return latitude;
  }

  public float getLongitude() {
    return longitude;
  }

  public PlainStyle getStyle() {
    return style;
  }

  @Override
  public String toString() {
    String result = getClass().getSimpleName() + " - " + latitude + " : " + longitude + " \n";
    return result;
  }
}
