package app.text.links;

import app.resources.styles.TimeStrings;

import Nc.x_2;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.widget.TextView;

import androidx.core.text.util.LinkifyCompat;

import bd.q_2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import kotlin.Pair;

import markdown.MarkdownLinks;

import filters.EmailRegexFilter;
import filters.PhoneRegexFilter;
import filters.UrlRegexFilter;

import patterns.UrlPatterns;

import spans.SpanUtils;

import ue.l_2;

import ve.o_2;

import logging.Logger;

public abstract class LinkTextUtils {

    private static final PhoneRegexFilter phoneMatchFilter = new PhoneRegexFilter();
    private static final UrlRegexFilter urlMatchFilter = new UrlRegexFilter();
    private static final EmailRegexFilter emailMatchFilter = new EmailRegexFilter();


    public static final String toPlainText(String text) {
        q_2.g(text, "<this>");
        // Text for which o_2.e0 holds is returned untouched, without the markdown parse.
        if (o_2.e0(text)) {
            return text;
        }
        try {
            // Newlines are swapped for a placeholder while parsing and restored afterwards; every replacement keeps the length
            String parsed = SpanUtils.toSpannableString(MarkdownLinks.render(o_2.E(text, "\n", "\u2307", false, 4, null))).toString();
            q_2.f(parsed, "it");
            String restored = o_2.E(o_2.E(o_2.E(parsed, "\n\n", " \n", false, 4, null), "\u2307\n", " \n", false, 4, null),
                    "\u2307", "\n", false, 4, null);
            if (o_2.S(restored, '\n', false, 2, null)) {
                String trimmed = restored.substring(0, o_2.W(restored));
                q_2.f(trimmed, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                text = trimmed + " ";
            } else {
                text = restored;
            }
        } catch (Throwable th) {
            // On any failure the original input is returned unchanged.
            Logger.appLog.error("LPTextUtils", "Failed to parse content", th);
        }
        return text;
    }


    public static final boolean hasUrlSpans(Spanned spanned) {
        q_2.g(spanned, "<this>");
        // Counts only ClickableLinkSpan, so URLSpans added by linkify give false until
        // replaceUrlSpans has run.
        ClickableLinkSpan[] urlSpans = (ClickableLinkSpan[]) spanned.getSpans(0, spanned.length(), ClickableLinkSpan.class);
        return !(urlSpans == null || urlSpans.length == 0);
    }


    public static final boolean viewHasUrlSpans(TextView textView) {
        q_2.g(textView, "<this>");
        CharSequence text = textView.getText();
        // Text that is not Spanned is treated as having no link spans.
        Spanned spanned = text instanceof Spanned ? (Spanned) text : null;
        return spanned != null ? hasUrlSpans(spanned) : false;
    }


    public static final List getUrlTexts(Spanned spanned) {
        q_2.g(spanned, "<this>");
        ClickableLinkSpan[] urlSpans = (ClickableLinkSpan[]) spanned.getSpans(0, spanned.length(), ClickableLinkSpan.class);
        q_2.f(urlSpans, "urlSpans");
        List list = new ArrayList<>(urlSpans.length);
        for (ClickableLinkSpan clickableLinkSpan : urlSpans) {
            list.add(clickableLinkSpan.getUrl());
        }
        return list;
    }


    public static final List getViewUrlTexts(TextView textView) {
        List list;
        q_2.g(textView, "<this>");
        CharSequence text = textView.getText();
        Spanned spanned = text instanceof Spanned ? (Spanned) text : null;
        return (spanned == null || (list = getUrlTexts(spanned)) == null) ? Oc.o_2.k() : list;
    }


    private static final boolean linkifyEmails(Context context, SpannableString spannableString) {
        String emailLinksRegex = context.getString(TimeStrings.lp_bubble_email_links_regex);
        q_2.f(emailLinksRegex, "getString(R.string.lp_bubble_email_links_regex)");
        Pattern emailPattern;
        // An empty resource string selects the platform email pattern; otherwise the resource is
        // compiled on every call, and a malformed regex throws into linkify's catch.
        if (emailLinksRegex.length() == 0) {
            emailPattern = Patterns.EMAIL_ADDRESS;
            q_2.f(emailPattern, "{\n        Patterns.EMAIL_ADDRESS\n    }");
        } else {
            emailPattern = Pattern.compile(emailLinksRegex);
            q_2.f(emailPattern, "{\n        Pattern.compile(customEmailRegex)\n    }");
        }
        return LinkifyCompat.addLinks(spannableString, emailPattern, "mailto:", null, emailMatchFilter);
    }


    private static final boolean linkifyPhones(Context context, SpannableString spannableString) {
        Pair pair;
        String phoneLinksRegex = context.getString(TimeStrings.lp_bubble_phone_links_regex);
        q_2.f(phoneLinksRegex, "getString(R.string.lp_bubble_phone_links_regex)");
        if (phoneLinksRegex.length() == 0) {
            pair = x_2.a(Patterns.PHONE, phoneMatchFilter);
        } else {
            // A custom phone regex runs without phoneMatchFilter; only the platform pattern is
            // paired with it.
            pair = x_2.a(Pattern.compile(phoneLinksRegex), null);
        }
        Pattern pattern = (Pattern) pair.a();
        return LinkifyCompat.addLinks(spannableString, pattern, "tel:", (PhoneRegexFilter) pair.b(), emailMatchFilter);
    }


    /**
     * Linkifies phones, then URLs, then emails over markdown-rendered text; i reaches only
     * MarkdownLinks.renderWithOption.
     */
    public static final SpannableString linkify(Context context, String text, int i) {
        q_2.g(context, "<this>");
        q_2.g(text, "text");
        if (o_2.e0(text)) {
            return new SpannableString(text);
        }


        SpannableString result;
        try {
            // Each pass linkifies a copy and re-applies the spans collected before it
            SpannableString linkedText = SpanUtils.toSpannableString(MarkdownLinks.renderWithOption(o_2.E(text, "\n", "\u2307", false, 4, null), i));
            Object[] spans = linkedText.getSpans(0, linkedText.length(), Object.class);
            q_2.f(spans, "getSpans(0, length, Object::class.java)");
            ue.i_2 markdownSpans = Oc.i_2.t(spans);
            SpannableString withPhones = new SpannableString(linkedText);

            linkifyPhones(context, withPhones);
            for (Object span : l_2.s(markdownSpans)) {
                // Offsets taken from the previous copy fit here because every copy holds the same
                // text.
                withPhones.setSpan(span, linkedText.getSpanStart(span), linkedText.getSpanEnd(span), 0);
            }
            Object[] spans2 = linkedText.getSpans(0, linkedText.length(), Object.class);
            q_2.f(spans2, "getSpans(start, end, T::class.java)");
            for (Object span : spans2) {
                // The moved spans are then removed from the previous copy.
                linkedText.removeSpan(span);
            }
            Object[] spans3 = withPhones.getSpans(0, withPhones.length(), Object.class);
            q_2.f(spans3, "getSpans(0, length, Object::class.java)");
            ue.i_2 phoneSpans = Oc.i_2.t(spans3);
            SpannableString withUrls = new SpannableString(withPhones);

            linkifyUrls(context, withUrls);
            for (Object span : l_2.s(phoneSpans)) {
                withUrls.setSpan(span, withPhones.getSpanStart(span), withPhones.getSpanEnd(span), 0);
            }
            Object[] spans4 = withPhones.getSpans(0, withPhones.length(), Object.class);
            q_2.f(spans4, "getSpans(start, end, T::class.java)");
            for (Object span : spans4) {
                withPhones.removeSpan(span);
            }
            Object[] spans5 = withUrls.getSpans(0, withUrls.length(), Object.class);
            q_2.f(spans5, "getSpans(0, length, Object::class.java)");
            ue.i_2 urlSpans = Oc.i_2.t(spans5);
            SpannableString withEmails = new SpannableString(withUrls);

            linkifyEmails(context, withEmails);
            for (Object span : l_2.s(urlSpans)) {
                withEmails.setSpan(span, withUrls.getSpanStart(span), withUrls.getSpanEnd(span), 0);
            }
            Object[] spans6 = withUrls.getSpans(0, withUrls.length(), Object.class);
            q_2.f(spans6, "getSpans(start, end, T::class.java)");
            for (Object span : spans6) {
                withUrls.removeSpan(span);
            }
            Object[] spans7 = withEmails.getSpans(0, withEmails.length(), Object.class);
            q_2.f(spans7, "getSpans(0, length, Object::class.java)");
            ue.i_2 emailSpans = Oc.i_2.t(spans7);
            String plain = withEmails.toString();
            q_2.f(plain, "toString()");
            // Placeholders become newlines again; all replacements keep the length so span offsets stay valid
            String restored = o_2.E(o_2.E(o_2.E(plain, "\n\n", " \n", false, 4, null), "\u2307\n", " \n", false, 4, null),
                    "\u2307", "\n", false, 4, null);
            if (o_2.S(restored, '\n', false, 2, null)) {
                String trimmed = restored.substring(0, o_2.W(restored));
                q_2.f(trimmed, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                restored = trimmed + " ";
            }
            // The rebuilt string starts with no spans; the email-pass spans are copied over by
            // their offsets in withEmails.
            SpannableString finalText = new SpannableString(restored);
            for (Object span : l_2.s(emailSpans)) {
                finalText.setSpan(span, withEmails.getSpanStart(span), withEmails.getSpanEnd(span), 0);
            }
            Object[] spans8 = withEmails.getSpans(0, withEmails.length(), Object.class);
            q_2.f(spans8, "getSpans(start, end, T::class.java)");
            for (Object span : spans8) {
                withEmails.removeSpan(span);
            }
            result = finalText;
        } catch (Throwable th) {
            Logger.appLog.error("LPTextUtils", "Failed to parse content", th);
            // On failure the caller gets the input text with no spans at all.
            result = new SpannableString(text);
        }
        return result;
    }


    private static final boolean linkifyUrls(Context context, SpannableString spannableString) {
        String string = context.getString(TimeStrings.lp_bubble_url_links_regex);
        q_2.f(string, "getString(R.string.lp_bubble_url_links_regex)");
        return string.length() == 0 ? LinkifyCompat.addLinks(spannableString, UrlPatterns.WEB_URL, "http://", new String[]{"https://"}, urlMatchFilter, emailMatchFilter) : LinkifyCompat.addLinks(spannableString, Pattern.compile(string), null, urlMatchFilter, emailMatchFilter);
    }


    /**
     * Mutates and returns the same instance; each attached URLSpan is removed, and at most one
     * ClickableLinkSpan per range takes its place.
     */
    public static final SpannableString replaceUrlSpans(SpannableString spannableString, LinkClickListener listener) {
        q_2.g(spannableString, "<this>");
        q_2.g(listener, "listener");
        URLSpan[] urlSpans = (URLSpan[]) spannableString.getSpans(0, spannableString.length(), URLSpan.class);
        // Ranges are keyed by (start, end) pairs, so only the first URLSpan over a range gets a
        // ClickableLinkSpan and later ones at that range are dropped.
        Set handledRanges = new LinkedHashSet();
        if (urlSpans != null) {
            for (URLSpan urlSpan : urlSpans) {
                int spanStart = spannableString.getSpanStart(urlSpan);
                int spanEnd = spannableString.getSpanEnd(urlSpan);
                // A span reporting -1 is not attached and is left as it is.
                if (spanStart != -1 && spanEnd != -1) {
                    spannableString.removeSpan(urlSpan);
                    Pair spanPosition = x_2.a(spanStart, spanEnd);
                    if (!handledRanges.contains(spanPosition)) {
                        String url = urlSpan.getURL();
                        q_2.f(url, "span.url");
                        spannableString.setSpan(new ClickableLinkSpan(url, listener), spanStart, spanEnd, 33);
                        handledRanges.add(spanPosition);
                    }
                }
            }
        }
        return spannableString;
    }
}
