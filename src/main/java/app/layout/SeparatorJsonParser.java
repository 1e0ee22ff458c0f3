/*
 * Builds a LayoutSeparator from JSON: it reads an integer thickness and an optional style object
 * holding colors and padding. parseStyle turns the style object into a SeparatorStyle.
 */
package app.layout;

import app.accessibility.ColorParser;

import app.style.PaddingSpec;
import app.style.StyleParser;
import app.style.SeparatorStyle;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public abstract class SeparatorJsonParser {
   /**
    * optInt gives 0 when "thickness" is missing or not a number. optJSONObject gives null when
    * "style" is missing or not an object.
    */
   public static final LayoutSeparator parseSeparator(JSONObject $this$parseSeparator) {
      Intrinsics.checkNotNullParameter($this$parseSeparator, "<this>");
      JSONObject styleOpt = $this$parseSeparator.optJSONObject("style");
      SeparatorStyle style = styleOpt != null ? parseStyle(styleOpt) : null;
      // parseStyle itself always returns a style, so this default only applies when the style
      // object is absent.
      if (style == null) {
         style = new SeparatorStyle(null, null, null);
      }

      return new LayoutSeparator($this$parseSeparator.optInt("thickness"), style);
   }

   /**
    * The color strings go to ColorParser as read. Padding stays null unless a "padding" object is
    * present.
    */
   public static final SeparatorStyle parseStyle(JSONObject $this$parseStyle) {
      Intrinsics.checkNotNullParameter($this$parseStyle, "<this>");
      var color = ColorParser.parseColor($this$parseStyle.optString("color"));
      var backgroundColor = ColorParser.parseColor($this$parseStyle.optString("background-color"));
      JSONObject paddingOpt = $this$parseStyle.optJSONObject("padding");
      PaddingSpec padding = paddingOpt != null ? StyleParser.parsePaddings(paddingOpt) : null;
      return new SeparatorStyle(color, backgroundColor, padding);
   }
}
