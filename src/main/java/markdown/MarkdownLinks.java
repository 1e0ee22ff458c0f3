/*
 * Rewrites link markers of the form shown below into HTML anchors, either plain or wrapped in a
 * font tag with a given colour.
 */
package markdown;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;

public abstract class MarkdownLinks {
    // Matches links written as #md#[text](link)#/md#
    private static final String MATCH_LINK = "#md#\\[(?<text>(?:(?!#/?md).)+)\\]\\((?<link>(?:(?!#/?md).)+)\\)#/md#";

    public static final String markdownLinksWithColor(String text, int color) {
        Matcher matcher = Pattern.compile(MATCH_LINK).matcher(text);
        // Masking keeps the low 24 bits and drops alpha, so 0xFF3366CC becomes "#3366CC".
        String colorHex = String.format("#%06X", 16777215 & color);
        String processed = text;
        // The matcher scans the original text while replacements build a new string.
        while (matcher.find()) {
            String format = String.format("<font color=\"%s\"><a href=\"%s\">%s</a></font>", colorHex, matcher.group(2), matcher.group(1));
            // The literal replace changes every copy of the matched marker at once, so a later
            // find of an identical marker changes nothing further.
            processed = StringsKt.replace(processed, matcher.group(0), format, false);
        }
        return processed;
    }

    public static final String markdownLinks(String text) {
        Matcher matcher = Pattern.compile(MATCH_LINK).matcher(text);
        String processed = text;
        while (matcher.find()) {
            String format = String.format("<a href=\"%s\">%s</a>", matcher.group(2), matcher.group(1));
            processed = StringsKt.replace(processed, matcher.group(0), format, false);
        }
        return processed;
    }
}
