/*
 * Turns markdown message text either into plain text or into a SpannableString with clickable
 * phone, URL and email links, and reads link spans back out of text and TextViews. toPlainText and
 * linkify both hide newlines behind a placeholder character while the markdown step runs, then
 * restore them with length-preserving replacements so span offsets stay valid. linkify adds
 * URLSpans through LinkifyCompat, using patterns that resource strings can override.
 * replaceUrlSpans then swaps those URLSpans for ClickableLinkSpans bound to a LinkClickListener,
 * and hasUrlSpans and getUrlTexts look only for ClickableLinkSpans.
 */
package app.text.links;

import res.Strings;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.widget.TextView;

import androidx.core.text.util.LinkifyCompat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import markdown.MarkdownLinks;

import filters.EmailRegexFilter;
import filters.PhoneRegexFilter;
import filters.UrlRegexFilter;

import spans.SpanUtils;

import logging.Logger;

public abstract class LinkTextUtils {

    /**
     * The three filter objects are created once and shared by every call, and emailMatchFilter is
     * also handed to the phone and URL passes.
     */
    private static final PhoneRegexFilter phoneMatchFilter = new PhoneRegexFilter();
    private static final UrlRegexFilter urlMatchFilter = new UrlRegexFilter();
    private static final EmailRegexFilter emailMatchFilter = new EmailRegexFilter();


    public static final String toPlainText(String text) {
        Intrinsics.checkNotNullParameter(text, "<this>");
        // Blank text is returned untouched, without the markdown parse.
        if (StringsKt.isBlank(text)) {
            return text;
        }
        try {
            // Newlines are swapped for a placeholder while parsing and restored afterwards; every replacement keeps the length
            String parsed = SpanUtils.toSpannableString(MarkdownLinks.markdownLinks(StringsKt.replace(text, "\n", "\u2307", false))).toString();
            Intrinsics.checkNotNullExpressionValue(parsed, "it");
            // Worked example, assuming the markdown step leaves the letters unchanged: "hi\n" is
            // parsed as "hi" plus the placeholder and comes back as "hi\n". The trailing-newline
            // check below then turns it into "hi ", still three characters. A real "\n\n" in the
            // parsed output becomes " \n".
            String restored = StringsKt.replace(StringsKt.replace(StringsKt.replace(parsed, "\n\n", " \n", false), "\u2307\n", " \n", false),
                    "\u2307", "\n", false);
            // A final newline is replaced by a space rather than cut off, which keeps the length.
            if (StringsKt.endsWith(restored, '\n', false)) {
                String trimmed = restored.substring(0, StringsKt.getLastIndex(restored));
                Intrinsics.checkNotNullExpressionValue(trimmed, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                text = trimmed + " ";
            } else {
                text = restored;
            }
        } catch (Throwable th) {
            // On any failure the caller gets the original text, because text is reassigned only
            // after the whole parse succeeds.
            Logger.appLog.error("LPTextUtils", "Failed to parse content", th);
        }
        return text;
    }


    public static final boolean hasUrlSpans(Spanned spanned) {
        Intrinsics.checkNotNullParameter(spanned, "<this>");
        // Only ClickableLinkSpan instances count. Text that still holds the plain URLSpans added
        // by linkify reports false until replaceUrlSpans has run. An empty array also gives false.
        ClickableLinkSpan[] urlSpans = (ClickableLinkSpan[]) spanned.getSpans(0, spanned.length(), ClickableLinkSpan.class);
        return !(urlSpans == null || urlSpans.length == 0);
    }


    public static final boolean viewHasUrlSpans(TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "<this>");
        CharSequence text = textView.getText();
        // Text that is not Spanned, such as a plain String, gives false without any span lookup.
        Spanned spanned = text instanceof Spanned ? (Spanned) text : null;
        return spanned != null ? hasUrlSpans(spanned) : false;
    }


    public static final List getUrlTexts(Spanned spanned) {
        Intrinsics.checkNotNullParameter(spanned, "<this>");
        ClickableLinkSpan[] urlSpans = (ClickableLinkSpan[]) spanned.getSpans(0, spanned.length(), ClickableLinkSpan.class);
        Intrinsics.checkNotNullExpressionValue(urlSpans, "urlSpans");
        // There is one entry per span, in getSpans order, so two spans with the same URL give two
        // equal entries.
        List list = new ArrayList<>(urlSpans.length);
        for (ClickableLinkSpan clickableLinkSpan : urlSpans) {
            list.add(clickableLinkSpan.getUrl());
        }
        return list;
    }


    public static final List getViewUrlTexts(TextView textView) {
        List list;
        Intrinsics.checkNotNullParameter(textView, "<this>");
        CharSequence text = textView.getText();
        Spanned spanned = text instanceof Spanned ? (Spanned) text : null;
        // A view whose text is not Spanned gives an empty list rather than null.
        return (spanned == null || (list = getUrlTexts(spanned)) == null) ? CollectionsKt.emptyList() : list;
    }


    private static final boolean linkifyEmails(Context context, SpannableString spannableString) {
        // An empty resource string selects Patterns.EMAIL_ADDRESS. Any other value is compiled as
        // the pattern, and a malformed one throws, which linkify catches.
        String emailLinksRegex = context.getString(Strings.lp_bubble_email_links_regex);
        Intrinsics.checkNotNullExpressionValue(emailLinksRegex, "getString(R.string.lp_bubble_email_links_regex)");
        Pattern emailPattern;
        if (emailLinksRegex.length() == 0) {
            emailPattern = Patterns.EMAIL_ADDRESS;
            Intrinsics.checkNotNullExpressionValue(emailPattern, "{\n        Patterns.EMAIL_ADDRESS\n    }");
        } else {
            emailPattern = Pattern.compile(emailLinksRegex);
            Intrinsics.checkNotNullExpressionValue(emailPattern, "{\n        Pattern.compile(customEmailRegex)\n    }");
        }
        // Matches get the mailto: scheme. No match filter is applied, and the shared
        // emailMatchFilter goes in the transform-filter slot.
        return LinkifyCompat.addLinks(spannableString, emailPattern, "mailto:", null, emailMatchFilter);
    }


    private static final boolean linkifyPhones(Context context, SpannableString spannableString) {
        Pair pair;
        String phoneLinksRegex = context.getString(Strings.lp_bubble_phone_links_regex);
        Intrinsics.checkNotNullExpressionValue(phoneLinksRegex, "getString(R.string.lp_bubble_phone_links_regex)");
        // With no custom regex, Patterns.PHONE is paired with phoneMatchFilter. A custom regex is
        // paired with null, so every match it finds is linked.
        if (phoneLinksRegex.length() == 0) {
            pair = TuplesKt.to(Patterns.PHONE, phoneMatchFilter);
        } else {
            pair = TuplesKt.to(Pattern.compile(phoneLinksRegex), null);
        }
        Pattern pattern = (Pattern) pair.getFirst();
        // Matches get the tel: scheme, and emailMatchFilter is passed as the transform filter here
        // as well.
        return LinkifyCompat.addLinks(spannableString, pattern, "tel:", (PhoneRegexFilter) pair.getSecond(), emailMatchFilter);
    }


    /**
     * Linkifies phones, then URLs, then emails over markdown-rendered text; linkColor reaches only
     * MarkdownLinks.markdownLinksWithColor.
     */
    public static final SpannableString linkify(Context context, String text, int linkColor) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        Intrinsics.checkNotNullParameter(text, "text");
        // Blank input skips the markdown step and linkification and comes back as a
        // SpannableString with no spans.
        if (StringsKt.isBlank(text)) {
            return new SpannableString(text);
        }


        SpannableString result;
        try {
            // Each pass linkifies a copy and re-applies the spans collected before it
            SpannableString linkedText = SpanUtils.toSpannableString(MarkdownLinks.markdownLinksWithColor(StringsKt.replace(text, "\n", "\u2307", false), linkColor));
            // This snapshot of the markdown spans is taken before the phone pass, and the copy
            // made next already carries the same spans.
            Object[] spans = linkedText.getSpans(0, linkedText.length(), Object.class);
            Intrinsics.checkNotNullExpressionValue(spans, "getSpans(0, length, Object::class.java)");
            Sequence markdownSpans = ArraysKt.asSequence(spans);
            SpannableString withPhones = new SpannableString(linkedText);

            linkifyPhones(context, withPhones);
            for (Object span : SequencesKt.asIterable(markdownSpans)) {
                // Positions are read from linkedText, so this re-apply must run before linkedText
                // is stripped below. A removed span reports -1, and setSpan would then throw.
                withPhones.setSpan(span, linkedText.getSpanStart(span), linkedText.getSpanEnd(span), 0);
            }
            // Clearing every span from the finished stage leaves each span object attached only to
            // the newer copy.
            Object[] spans2 = linkedText.getSpans(0, linkedText.length(), Object.class);
            Intrinsics.checkNotNullExpressionValue(spans2, "getSpans(start, end, T::class.java)");
            for (Object span : spans2) {
                linkedText.removeSpan(span);
            }
            Object[] spans3 = withPhones.getSpans(0, withPhones.length(), Object.class);
            Intrinsics.checkNotNullExpressionValue(spans3, "getSpans(0, length, Object::class.java)");
            Sequence phoneSpans = ArraysKt.asSequence(spans3);
            SpannableString withUrls = new SpannableString(withPhones);

            // The URL pass repeats the copy, link, re-apply and strip steps of the phone stage,
            // reading positions from withPhones.
            linkifyUrls(context, withUrls);
            for (Object span : SequencesKt.asIterable(phoneSpans)) {
                withUrls.setSpan(span, withPhones.getSpanStart(span), withPhones.getSpanEnd(span), 0);
            }
            Object[] spans4 = withPhones.getSpans(0, withPhones.length(), Object.class);
            Intrinsics.checkNotNullExpressionValue(spans4, "getSpans(start, end, T::class.java)");
            for (Object span : spans4) {
                withPhones.removeSpan(span);
            }
            Object[] spans5 = withUrls.getSpans(0, withUrls.length(), Object.class);
            Intrinsics.checkNotNullExpressionValue(spans5, "getSpans(0, length, Object::class.java)");
            Sequence urlSpans = ArraysKt.asSequence(spans5);
            SpannableString withEmails = new SpannableString(withUrls);

            linkifyEmails(context, withEmails);
            for (Object span : SequencesKt.asIterable(urlSpans)) {
                withEmails.setSpan(span, withUrls.getSpanStart(span), withUrls.getSpanEnd(span), 0);
            }
            Object[] spans6 = withUrls.getSpans(0, withUrls.length(), Object.class);
            Intrinsics.checkNotNullExpressionValue(spans6, "getSpans(start, end, T::class.java)");
            for (Object span : spans6) {
                withUrls.removeSpan(span);
            }
            Object[] spans7 = withEmails.getSpans(0, withEmails.length(), Object.class);
            Intrinsics.checkNotNullExpressionValue(spans7, "getSpans(0, length, Object::class.java)");
            // emailSpans is taken from withEmails before it becomes a plain string, so it holds
            // the spans from the markdown step and all three link passes.
            Sequence emailSpans = ArraysKt.asSequence(spans7);
            String plain = withEmails.toString();
            Intrinsics.checkNotNullExpressionValue(plain, "toString()");
            // Placeholders become newlines again; all replacements keep the length so span offsets stay valid
            String restored = StringsKt.replace(StringsKt.replace(StringsKt.replace(plain, "\n\n", " \n", false), "\u2307\n", " \n", false),
                    "\u2307", "\n", false);
            // A trailing newline becomes a space, so "ok" plus the placeholder ends as "ok ", and
            // the length still matches withEmails.
            if (StringsKt.endsWith(restored, '\n', false)) {
                String trimmed = restored.substring(0, StringsKt.getLastIndex(restored));
                Intrinsics.checkNotNullExpressionValue(trimmed, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                restored = trimmed + " ";
            }
            // finalText starts with no spans. The loop copies each collected span onto it at its
            // withEmails offsets, which stay valid because restored has the same length.
            SpannableString finalText = new SpannableString(restored);
            for (Object span : SequencesKt.asIterable(emailSpans)) {
                finalText.setSpan(span, withEmails.getSpanStart(span), withEmails.getSpanEnd(span), 0);
            }
            Object[] spans8 = withEmails.getSpans(0, withEmails.length(), Object.class);
            Intrinsics.checkNotNullExpressionValue(spans8, "getSpans(start, end, T::class.java)");
            for (Object span : spans8) {
                withEmails.removeSpan(span);
            }
            result = finalText;
        } catch (Throwable th) {
            // Any failure, including a malformed custom regex, returns the raw input as a
            // SpannableString with no spans, no markdown rendering and no placeholder swap.
            Logger.appLog.error("LPTextUtils", "Failed to parse content", th);
            result = new SpannableString(text);
        }
        return result;
    }


    private static final boolean linkifyUrls(Context context, SpannableString spannableString) {
        String string = context.getString(Strings.lp_bubble_url_links_regex);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.lp_bubble_url_links_regex)");
        return string.length() == 0 ? LinkifyCompat.addLinks(spannableString, Patterns.WEB_URL, "http://", new String[]{"https://"}, urlMatchFilter, emailMatchFilter) : LinkifyCompat.addLinks(spannableString, Pattern.compile(string), null, urlMatchFilter, emailMatchFilter);
    }


    public static final SpannableString replaceUrlSpans(SpannableString spannableString, LinkClickListener listener) {
        Intrinsics.checkNotNullParameter(spannableString, "<this>");
        Intrinsics.checkNotNullParameter(listener, "listener");
        // Every URLSpan is removed. Unless its range was already handled, it is replaced by a
        // ClickableLinkSpan carrying the same URL and the listener.
        URLSpan[] urlSpans = (URLSpan[]) spannableString.getSpans(0, spannableString.length(), URLSpan.class);
        // Holds the (start, end) pairs already given a ClickableLinkSpan. Kotlin Pair compares by
        // value, so for two spans over 0..10 both are removed but only the first gets a
        // replacement.
        Set handledRanges = new LinkedHashSet();
        if (urlSpans != null) {
            for (URLSpan urlSpan : urlSpans) {
                int spanStart = spannableString.getSpanStart(urlSpan);
                int spanEnd = spannableString.getSpanEnd(urlSpan);
                // A span that reports -1 for either end is no longer attached and is skipped.
                if (spanStart != -1 && spanEnd != -1) {
                    spannableString.removeSpan(urlSpan);
                    Pair spanPosition = TuplesKt.to(spanStart, spanEnd);
                    if (!handledRanges.contains(spanPosition)) {
                        String url = urlSpan.getURL();
                        Intrinsics.checkNotNullExpressionValue(url, "span.url");
                        // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either
                        // edge is not pulled into the link.
                        spannableString.setSpan(new ClickableLinkSpan(url, listener), spanStart, spanEnd, 33);
                        handledRanges.add(spanPosition);
                    }
                }
            }
        }
        // The same object is changed in place and then returned.
        return spannableString;
    }
}
