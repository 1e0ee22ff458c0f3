/*
 * Turns JSON style objects into PlainStyle, TextStyle and PaddingSpec values, with a fallback for
 * each missing key. Missing paddings default to 0 per side, unknown size names to SMALL, and
 * unknown alignment names to UNSPECIFIED. parseTextStyle and parsePlainStyle call parsePaddings
 * only when a "padding" object is present, and otherwise leave the paddings null. The two shared
 * constants provide styles with no options set.
 */
package app.style;

import kotlin.jvm.internal.Intrinsics;

import app.accessibility.ColorParser;

import org.json.JSONObject;

public abstract class StyleParser {

    /**
     * A shared instance, so callers compare against or reuse it rather than allocating a new one.
     */
    public static final TextStyle defaultStyle =
            new TextStyle(
                    false,
                    false,
                    null,
                    TextSize.SMALL,
                    TextAlignment.UNSPECIFIED,
                    null,
                    null,
                    null,
                    null);

    public static final PlainStyle plainStyle =
            new PlainStyle(null);

    public static final PaddingSpec parsePaddings(JSONObject jsonObject) {
        Intrinsics.checkNotNullParameter(jsonObject, "<this>");
        // Arguments go in the order leading, top, bottom, trailing; {"top": 4} gives 0, 4, 0, 0.
        return new PaddingSpec(
                jsonObject.optInt("leading", 0),
                jsonObject.optInt("top", 0),
                jsonObject.optInt("bottom", 0),
                jsonObject.optInt("trailing", 0)
        );
    }

    public static final PlainStyle parsePlainStyle(JSONObject jsonObject) {
        Intrinsics.checkNotNullParameter(jsonObject, "<this>");
        JSONObject paddingsJson = jsonObject.optJSONObject("padding");
        PlainStyle topLevel = new PlainStyle(paddingsJson != null ? parsePaddings(paddingsJson) : null);
        return topLevel;
    }

    public static final TextAlignment parseTextAlignment(String value) {
        Intrinsics.checkNotNullParameter(value, "<this>");
        // Matching is exact and case-sensitive, so "Center" falls through to UNSPECIFIED.
        switch (value) {
            case "center":
                return TextAlignment.CENTER;
            case "leading":
                return TextAlignment.LEADING;
            case "trailing":
                return TextAlignment.TRAILING;
            default:
                return TextAlignment.UNSPECIFIED;
        }
    }

    public static final TextSize parseTextSize(String value) {
        Intrinsics.checkNotNullParameter(value, "<this>");
        // "small", an empty string and any unknown name all map to SMALL.
        switch (value) {
            case "medium":
                return TextSize.MEDIUM;
            case "large":
                return TextSize.LARGE;
            default:
                return TextSize.SMALL;
        }
    }

    public static final TextStyle parseTextStyle(JSONObject jsonObject) {
        Intrinsics.checkNotNullParameter(jsonObject, "<this>");
        // has() is checked first so that a missing radius stays null instead of becoming optInt's
        // 0.
        Integer borderRadius = jsonObject.has("border-radius") ?
                Integer.valueOf(jsonObject.optInt("border-radius")) : null;
        boolean isBold = jsonObject.optBoolean("bold", false);
        boolean isItalic = jsonObject.optBoolean("italic", false);
        // optString returns an empty string for a missing key, so ColorParser receives that empty
        // string rather than null when a colour is absent.
        Integer textColor = ColorParser.parseColor(jsonObject.optString("color"));
        Integer backgroundColor = ColorParser.parseColor(jsonObject.optString("background-color"));
        Integer borderColor = ColorParser.parseColor(jsonObject.optString("border-color"));
        String rawValue = jsonObject.optString("size");
        Intrinsics.checkNotNullExpressionValue(rawValue, "optString(ElementType.SIZE)");
        // A missing "size" or "text-alignment" key reads as an empty string, so the defaults SMALL
        // and UNSPECIFIED apply.
        TextSize textSize = parseTextSize(rawValue);
        rawValue = jsonObject.optString("text-alignment");
        Intrinsics.checkNotNullExpressionValue(rawValue, "optString(ElementType.TEXT_ALIGNMENT)");
        TextAlignment textAlignment = parseTextAlignment(rawValue);
        JSONObject paddingsJson = jsonObject.optJSONObject("padding");
        return new TextStyle(isBold, isItalic, textColor, textSize, textAlignment, backgroundColor, borderColor, borderRadius, paddingsJson != null
                ? parsePaddings(paddingsJson)
                : null
        );
    }
}
