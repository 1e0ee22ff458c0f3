package app.accessibility

import android.content.Context
import android.view.accessibility.AccessibilityManager
import androidx.core.content.ContextCompat
import org.json.JSONArray
import org.json.JSONObject
import ui.chat.widget.ColorIds
import ui.chat.widget.StyleIds

/**
 * Element types that still get a description when none of their text fields is set.
 */
private val mapAndImageTypes = listOf("map", "image")

/**
 * Combines the accessible labels of this element and its children into a single comma-separated string.
 * Blank entries are filtered out before joining.
 */
fun JSONObject.combineLabels(
    context: Context
): String = collectLabels(context)
    .filter { it.isNotBlank() }
    .joinToString()

/**
 * Exposes the entries of this [JSONArray] as a lazy [Sequence].
 * Use `filterIsInstance<JSONObject>()` to keep only the JSON objects.
 */
fun JSONArray.actionSequence(): Sequence<Any?> = sequence {
    for (i in 0 until this@actionSequence.length()) {
        yield(this@actionSequence.opt(i))
    }
}

/**
 * Builds a description string for this element based on its `type` field.
 * Falls back to an empty string for unsupported types.
 */
fun JSONObject.describeElement(
    context: Context,
    accessibilityTitle: String
): String = when (optString("type")) {
    "button" -> context.buttonLabel(
        title = accessibilityTitle,
        hasLink = hasLinkAction()
    )

    "map" -> context.composeLabel(
        typeId = StyleIds.mapLabel,
        title = accessibilityTitle,
        hasLink = hasLinkAction()
    )

    "image" -> {
        // A link action makes the image announce as a link instead of an image.
        val typeId = if (hasLinkAction()) {
            StyleIds.linkLabel
        } else {
            StyleIds.imageLabel
        }
        // This is the first JSON object among the click actions, whatever its type, so a non-link
        // action still moves the type label to the end.
        val navigate = findNavigateAction()
        context.imageLabel(
            typeId = typeId,
            tooltip = accessibilityTitle,
            navigateAction = navigate
        )
    }

    "link", "navigate" -> "$accessibilityTitle, ${context.getString(StyleIds.linkLabel)}"
    "text" -> "${context.getString(StyleIds.textLabel)}, $accessibilityTitle"
    else -> ""
}

/**
 * A link action replaces the button label rather than adding to it.
 */
fun Context.buttonLabel(
    title: String,
    hasLink: Boolean
) = buildString {
    append(title)
    append(", ")
    append(
        if (hasLink) {
            getString(StyleIds.linkLabel)
        } else {
            getString(StyleIds.buttonLabel)
        }
    )
}

fun Context.composeLabel(
    typeId: Int,
    title: String,
    hasLink: Boolean
) = buildString {
    append(getString(typeId))
    // Skipping a blank title avoids an empty item between commas.
    if (title.isNotBlank()) {
        append(", ")
        append(title)
    }
    if (hasLink) {
        append(", ")
        append(getString(StyleIds.linkLabel))
    }
}

/**
 * Order depends on whether a click action exists: without one, "<type>, Cat"; with one named
 * "Open", "Cat, Open, <type>". The action name is dropped when blank or equal to the tooltip.
 */
fun Context.imageLabel(
    typeId: Int,
    tooltip: String,
    navigateAction: JSONObject?
) = listOfNotNull(
    getString(typeId).takeIf { navigateAction == null },
    tooltip.takeIf(String::isNotBlank),
    navigateAction?.optString("name")?.takeIf { it.isNotBlank() && it != tooltip },
    getString(typeId).takeIf { navigateAction != null }
)
    .joinToString(", ")

/**
 * Returns the number of child elements inside this element's `elements` array.
 * Returns 0 when the array is absent.
 */
fun JSONObject.childElementCount() = optJSONArray("elements")?.length() ?: 0

/**
 * Returns true when any action in this element's click actions has
 * type `"link"` or `"navigate"`.
 */
fun JSONObject.hasLinkAction(): Boolean = optJSONObject("click")
    ?.optJSONArray("actions")
    ?.actionSequence()
    ?.filterIsInstance<JSONObject>()
    ?.map { it.optString("type") }
    ?.any { it == "link" || it == "navigate" } == true

/**
 * Returns the first action inside this element's click actions,
 * or null if none is present.
 */
fun JSONObject.findNavigateAction(): JSONObject? = optJSONObject("click")
    ?.optJSONArray("actions")
    ?.actionSequence()
    ?.filterIsInstance<JSONObject>()
    ?.firstOrNull()

/**
 * Builds a human-readable description for this element.
 *
 * If [context] 's resources disable element descriptions (see [ColorIds.elementDescriptionsEnabled]),
 * [StyleIds.noDescription] is returned. For elements that are not carousels, and for carousels
 * without child elements, all labels from [collectLabels] are inlined via [StyleIds.describedAs].
 * Otherwise the number of child elements is announced via [StyleIds.elementCount].
 */
fun JSONObject.describeElements(
    context: Context
): String {
    val count = childElementCount()

    return when {
        // When the resource flag is off, this wins over every other case.
        !context.resources.getBoolean(ColorIds.elementDescriptionsEnabled) -> context.getString(StyleIds.noDescription)
        !isCarousel() -> context.getString(StyleIds.describedAs, combineLabels(context))
        // A carousel with no children inlines its labels instead of announcing a count of zero.
        count < 1 -> context.getString(StyleIds.describedAs, combineLabels(context))
        else -> context.getString(StyleIds.elementCount, count)
    }
}

/**
 * Returns true when a screen reader (e.g. TalkBack) is currently active, as reported
 * by the system [AccessibilityManager].
 */
fun Context.isScreenReaderActive(): Boolean =
    ContextCompat.getSystemService(this, AccessibilityManager::class.java)?.isTouchExplorationActive() == true

/**
 * Touch exploration only counts while the accessibility manager is also enabled.
 */
fun AccessibilityManager.isTouchExplorationActive() =
    isEnabled && isTouchExplorationEnabled

/**
 * Returns true when this element declares the `"carousel"` type.
 */
fun JSONObject.isCarousel(): Boolean = optString("type") == "carousel"

/**
 * Produces the complete list of description strings for this element and all
 * of its descendants.
 *
 * Collection rules:
 * 1. Candidates are the first non-blank value among `tooltip` > `title` > `text`.
 * 2. If this element's type is in [mapAndImageTypes], a label is always collected
 *    even when all text fields are blank.
 * 3. Children are processed recursively and appended in order.
 */
fun JSONObject.collectLabels(
    context: Context
): List<String> {
    // Only the first non-blank field is used: with a blank tooltip, title "Menu" and text "Open",
    // the element's own label comes from "Menu" alone.
    val labels = listOf(
        optString("tooltip"),
        optString("title"),
        optString("text")
    ).filter { it.isNotBlank() }.take(1).map { describeElement(context, it) }.toMutableList()

    // Maps and images are still announced by their type when they have no text; their label
    // builders skip the blank title.
    if (labels.isEmpty() && optString("type") in mapAndImageTypes) {
        labels += describeElement(context, "")
    }

    // The element's own label comes before its descendants' labels, depth first, in array order.
    return labels + (optJSONArray("elements")?.actionSequence()
        ?.filterIsInstance<JSONObject>()
        ?.map { it.collectLabels(context) }
        ?.flatten()
        ?.toList()
        .orEmpty())
}
