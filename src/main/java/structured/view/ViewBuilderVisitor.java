/*
 * Builds an Android view hierarchy from a tree of structured-content elements by visiting each
 * element kind (text, titled text, image, map location, group layout, carousel, quick replies) and
 * adding the matching inflated view to the `container` field. The `container` field is shared
 * state: the first element either creates a default vertical root through ensureContainer or
 * becomes the root itself. A nested group layout temporarily swaps in its own view group so its
 * children land inside it, then restores the outer one and attaches itself to it. After a group's
 * children are built, further passes add separators, weights and extra separators. Each visit also
 * sets corner radii, padding, enabled state and accessibility labels, and attaches click handling
 * through inherited helpers.
 */
package structured.view;

import ui.chat.widget.ColorIds;
import ui.chat.widget.DimenIds;
import ui.chat.widget.DrawableIds;
import ui.chat.widget.IntegerIds;
import ui.chat.widget.LayoutIds;
import ui.chat.widget.StringIds;
import ui.chat.widget.StyleIds;
import ui.chat.widget.ViewIds;

import app.style.PaddingSpec;
import app.style.TextStyle;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evdedex.lp_structured_content.ui.customlayout.RoundedCornersLayout;
import com.evdedex.lp_structured_content.ui.quickreplies.QuickRepliesControl;
import com.evdedex.lp_structured_content.ui.viewpager.CustomViewPager;

import a11y.ContentDescriptions;
import actions.Action;
import capability.ActionProvider;
import app.accessibility.AccessibilityLabelsKt;
import app.accessibility.PagerAccessibility;
import app.layout.LayoutSeparator;
import app.pager.CarouselAdapter;
import app.pager.ImageListener;
import app.pager.PageChangeForwarder;
import app.pager.PageIndicatorListener;
import app.ui.elements.ImageElement;
import app.ui.elements.LocationElement;
import app.ui.elements.TextElement;
import app.ui.elements.TitledTextElement;
import element.Element;
import layout.element.GridLayout;
import layout.element.GroupLayout;
import layout.element.PaddedLayoutElement;
import listener.ActionListener;
import logging.Logger;
import maps.RatioView;
import padding.PaddingResolver;
import padding.Paddings;
import style.ElementFlags;
import style.FeatureFlags;
import style.ViewStyles;

import java.util.List;

public class ViewBuilderVisitor extends BaseViewBuilder {

    /**
     * View group that visits currently add into; null until the first visit, swapped to a nested
     * layout or carousel while its children are built, and returned by getContainer as the
     * finished root.
     */
    private ViewGroup container = null;
    /**
     * Optional image loader set through setImageListener; when present, visitImage uses it instead
     * of the inherited imageLoader.
     */
    private ImageListener imageListener;

    public ViewBuilderVisitor(Context context,
                              ActionListener actionListener,
                              ViewListener viewListener,
                              StyleHelper styleHelper,
                              boolean isClickable,
                              boolean isFocusable) {
        super(context, actionListener, viewListener, styleHelper, isClickable, isFocusable);
    }

    /**
     * Returns the index the caller's loop should continue from. If a separator was inserted at index +
     * 1, it returns index + 1, so the loop's own i++ steps past the separator. The last child has a
     * null next view and never gets a separator after it.
     */
    private int insertSeparator(LayoutInflater layoutInflater, int index, boolean isHorizontal) {

        // Horizontal groups use a horizontal separator layout and vertical groups a vertical one,
        // chosen by the caller's flag.
        int separatorId = isHorizontal ? LayoutIds.horizontalLayoutSeparator : LayoutIds.verticalLayoutSeparator;

        // getChildAt returns null past the end, so for the last child nextView is null and the
        // checks below treat it as a plain non-text neighbour.
        View currentView = container.getChildAt(index);
        View nextView = container.getChildAt(index + 1);

        // A separator is always inserted before an action container, Button, RatioView, ImageView
        // or LinearLayout; the checks above also cover Button before the TextView case below, even
        // though Button is a TextView.
        if ((nextView == null || nextView.getId() != ViewIds.actionContainer) && !(nextView instanceof Button) && !(nextView instanceof RatioView) && !(nextView instanceof ImageView) && !(nextView instanceof LinearLayout)) {
            boolean nextIsText = nextView instanceof TextView;
            // Without a separator when the next view is not text (including null), or when both
            // views are text in a vertical group. With a text next view, a separator is still
            // added in a horizontal group, or in a vertical group whose current view is not text.
            if ((!nextIsText || !isHorizontal) && (currentView instanceof TextView || !nextIsText)) {
                return index;
            }
        }

        // Inflated with the container as parent so it gets matching layout params, but not
        // attached, so it can be placed at an exact index.
        View separatorView = layoutInflater.inflate(separatorId, container, false);
        separatorView.findViewById(ViewIds.separatorDivider);

        // Placed directly after the current child; the caller's later indexes shift by one, which
        // is why the incremented index is returned.
        container.addView(separatorView, index + 1);

        return ++index;
    }

    private void setAccessibilityText(View view, String controlName, String controlLabel, String description, String text) {
        // The description comes from the inherited buildContentDescription and is then set on the
        // current container field.
        String contentDescription = buildContentDescription(view, controlName,  controlLabel, description, text);
        container.setContentDescription(contentDescription);
    }

    private void addToContainer(View view) {
        // Only LinearLayout containers get computed layout params; any other view group receives
        // the view with its own params.
        if (container instanceof LinearLayout) {
            LinearLayout containerLayout = (LinearLayout) container;
            LinearLayout.LayoutParams layoutParams;
            // Orientation 1 is LinearLayout.VERTICAL, where each child fills the width and wraps
            // its height; in a horizontal container each child fills both ways with weight 1, so
            // siblings share the width evenly until visitLayout reassigns weights.
            if (containerLayout.getOrientation() == 1) {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
            }

            containerLayout.addView(view, layoutParams);

        } else {
            container.addView(view);
        }
    }

    private void applyBorderStyle(GroupLayout element, ViewGroup layout, Paddings paddings) {
        // Replaces any background with the border drawable, then pads by at least the border width
        // and adds margins when nested.
        layout.setBackground(ContextCompat.getDrawable(context, DrawableIds.layoutBorder));

        applyPadding(layout, paddings);
        applyMargins(element, layout);
    }

    private void applyStroke(TextView textView, TextStyle buttonStyle, int colorInt) {
        // A boolean resource decides tablet behaviour, which together with useDefaultButtonColors
        // forces the fallback colour below.
        boolean isTablet = textView.getResources().getBoolean(ColorIds.isTablet);
        // The cast requires the text view's background to be a GradientDrawable; mutate keeps the
        // stroke change from leaking into other views sharing the same drawable state.
        GradientDrawable bgDrawable =
                (GradientDrawable) textView.getBackground();
        bgDrawable.mutate();
        // Dimension resource converted to pixels and truncated to int for setStroke.
        int strokeSize = (int) context.getResources().getDimension(DimenIds.buttonStrokeWidth);
        // Stroke colour precedence: the tablet default override, then the style's border colour,
        // then its text colour, then the colour resource passed in as colorInt.
        if (isTablet && textView.getResources().getBoolean(ColorIds.useDefaultButtonColors)) {
            bgDrawable.setStroke(strokeSize, ContextCompat.getColor(context, colorInt));
        } else if (buttonStyle.getBorderColor() != null) {
            bgDrawable.setStroke(strokeSize, buttonStyle.getBorderColor());
        } else if (buttonStyle.getTextColor() != null) {
            bgDrawable.setStroke(strokeSize, buttonStyle.getTextColor());
        } else {
            bgDrawable.setStroke(strokeSize, ContextCompat.getColor(context, colorInt));
        }

        // Corner radius is only overridden when the style provides one; otherwise the drawable
        // keeps its existing radius.
        if (buttonStyle.getBorderRadius() != null) {
            bgDrawable.setCornerRadius(buttonStyle.getBorderRadius());
        }
    }

    /**
     * Sets the four corner flags of a child from its position: the first child, the last child and
     * the middle children each get a fixed pattern that differs by orientation.
     */
    private void applyCornerRounding(int index, boolean isVertical, int total, Element layoutElement) {
        // Example: in a vertical group of three, index 0 gets (false, true, true, true), index 2
        // gets (true, true, false, true) and index 1 gets (false, true, false, true). Callers
        // handle total == 1 before this, since index 0 would otherwise take the first-child
        // pattern.
        if (index == 0) {
            if (isVertical) {
                layoutElement.setCorners(false, true,true, true);
            } else {
                layoutElement.setCorners(true, true, true, false);
            }
        } else if (index == total - 1) {
            if (isVertical) {
                layoutElement.setCorners(true, true, false, true);
            } else {
                layoutElement.setCorners(true, false, true, true);
            }
        } else {
            if (isVertical) {
                layoutElement.setCorners(false, true, false, true);
            } else {
                layoutElement.setCorners(true, false, true, false);
            }
        }
    }

    private void applyPadding(ViewGroup container, Paddings paddings) {
        // Border width from resources, in pixels, truncated to int and used as a base padding on
        // all four sides.
        int dimensionInDp = (int) (context.getResources().getDimension(DimenIds.borderWidth));
        Paddings tempPaddings = new Paddings(dimensionInDp, dimensionInDp, dimensionInDp, dimensionInDp);
        // The base and the element's own paddings are combined through PaddingResolver.merge
        // before being applied.
        Paddings mergedPadding = PaddingResolver.merge(tempPaddings, paddings);
        ViewStyles.setPadding(container, mergedPadding);
    }

    private void applyCornersForChild(GroupLayout group,
                                      Element layoutElement,
                                      int i,
                                      int size) {
        // Defaults to this group's own orientation and the child's own index and count.
        boolean focas;
        focas = group.isVertical();

        if (group.getParent() != null && group.getParent() instanceof GroupLayout) {
            GroupLayout containingElement = (GroupLayout) group.getParent();
            // getBorder is called on the parent with equalsIgnoreCase, so the parent's border
            // string must be non-null here.
            boolean isContainingFocas = containingElement.isBorderLine() && containingElement.isVertical() && !containingElement.getBorder().equalsIgnoreCase("borderLess");
            // A horizontal group inside a bordered parent, or inside a vertical bordered-line
            // parent that is not borderLess, rounds its children by the group's own position among
            // the parent's children and the parent's orientation.
            if ((!group.isVertical()) && ((containingElement.getBorder().equalsIgnoreCase("border")) || isContainingFocas)) {
                List siblings = containingElement.getChildren();
                // Example: a horizontal group that is the second of three children in a vertical
                // bordered parent gives its children i = 1, size = 3 and vertical orientation, so
                // they all get the middle-child pattern.
                i = siblings.indexOf(group);
                size = siblings.size();
                focas = ((GroupLayout) group.getParent()).isVertical();
            }
        }

        // A single child has all four flags set, whatever the orientation.
        if (size == 1) {
            layoutElement.setCorners(true, true, true, true);
        } else {
            applyCornerRounding(i, focas, size, layoutElement);
        }
    }

    private void ensureContainer() {
        // Lazy creation of a default root: a vertical LinearLayout with the border background. It
        // only happens when no earlier visit has set a container, so nested visits reuse the
        // existing one.
        if (container == null) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackground(ContextCompat.getDrawable(context, DrawableIds.layoutBorder));
            container = linearLayout;
            // Pushes the layout radius into the style helper once, when the root is created.
            applyRadiusResource(DimenIds.layoutRadius);
        }
    }

    private String getFirstText(ActionProvider element, Resources res) {
        List options = element.getActions();
        // Text of the first action, or an empty string when there are no actions or the list is
        // null.
        return options != null && !options.isEmpty() ? ((Action) options.get(0)).getText() : "";
    }

    private float adjustForPadding(Element element, float dp) {
        // Nested elements sit inside a border, so their corner radius is reduced by the border
        // width to follow the inner edge. Example: radius 16 px and border 2 px give 14 px;
        // top-level elements keep 16 px.
        if (element.getParent() != null) {
            float padding = context.getResources().getDimension(DimenIds.borderWidth);
            return dp - padding;
        }
        return dp;
    }

    private float getSpacing(Element element) {
        // Children of a bordered-line group get no border of their own, so the group's border
        // isn't drawn twice.
        if (element.getParent() instanceof GroupLayout && ((GroupLayout) element.getParent()).isBorderLine()) {
            return 0;
        }
        return container.getResources().getDimension(DimenIds.borderWidth);
    }

    private static void goToPreviousPage(CustomViewPager viewPager, View arrow) {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) return;
        // Wraps around: from the first page it jumps to the last. Example: with 4 pages and
        // current item 0 it moves to item 3.
        int lastPage = adapter.getCount() - 1;
        int currentItem = viewPager.getCurrentItem();
        if (currentItem > 0)
            viewPager.setCurrentItem(currentItem - 1, true);
        else
            viewPager.setCurrentItem(lastPage, true);
    }

    private static void goToNextPage(CustomViewPager viewPager, View arrow) {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) return;
        int lastPage = adapter.getCount() - 1;
        int currentItem = viewPager.getCurrentItem();
        // Wraps around the other way: from the last page it returns to page 0. Example: with 4
        // pages and current item 3 it moves to item 0.
        if (currentItem < lastPage)
            viewPager.setCurrentItem(currentItem + 1, true);
        else
            viewPager.setCurrentItem(0, true);
    }

    private static void updateFocus(ImageView leftArrow, View container, boolean hasFocus) {
        // When the carousel container gains focus it hands focus to the left arrow, so keyboard
        // and switch navigation start on a usable control.
        if (hasFocus) {
            container.clearFocus();
            leftArrow.requestFocus();
        }
    }

    private boolean handleMarkerClick(LocationElement element, List options, Marker marker) {
        // With the element hidden from accessibility and a screen reader running, marker taps do
        // not dispatch actions.
        if (ElementFlags.isAccessibilityHidden(element) && AccessibilityLabelsKt.isScreenReaderActive(context)) {
            return false;
        }
        dispatchActions(options, element);
        // Returning false lets the map's default marker behaviour run after the actions are
        // dispatched.
        return false;
    }

    /**
     * Runs as the getMapAsync callback once the map is ready, so it executes after visitLocation
     * has already added the view.
     */
    private void setupMapView(LocationElement element, RatioView mapView, String description, GoogleMap mapController) {
        // Map type 1 is the normal road map in the Google Maps API.
        mapController.setMapType(1);
        mapController.getUiSettings().setMapToolbarEnabled(false);
        LatLng latLng = new LatLng(element.getLatitude(), element.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
        // Adds a single marker at the element's coordinates, with a title from resources.
        mapController.addMarker(markerOptions).setTitle(mapView.getResources().getString(StyleIds.mapMarkerTitle));

        // Zoom level comes from an integer resource; the camera is moved without animation so the
        // map opens centred on the marker.
        int zoom = container.getResources().getInteger(IntegerIds.mapZoom);
        mapController.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));

        List options = element.getActions();
        // Click handling is only wired when the element has actions; getActions must therefore
        // return a non-null list.
        if (!options.isEmpty()) {
            setupClickListener(element, mapView);
            mapController.setOnMarkerClickListener(marker -> handleMarkerClick(element, options, marker));
        }

        String accessibilityLabel = context.getString(StyleIds.mapLabel);
        setAccessibilityText(mapView, accessibilityLabel, "", description, element.getAriaLabel());

        // The map view's current content description, or an empty string when it has none, is
        // copied to the map controller.
        CharSequence contentDescription = mapView.getContentDescription();

        String descriptionToUse = contentDescription == null
                ? ""
                : contentDescription.toString();
        mapController.setContentDescription(descriptionToUse);

        // A hidden element under an active screen reader gets neither clicks nor focus, and the
        // map view is left out of the accessibility tree.
        if (ElementFlags.isAccessibilityHidden(element) && AccessibilityLabelsKt.isScreenReaderActive(context)) {
            mapView.setClickable(false);
            mapView.setFocusable(false);
            ViewCompat.setImportantForAccessibility(mapView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    private void applyDisabledStyle(TextView title, LinearLayout root, TextStyle style) {
        // The root is disabled first; the title is styled as a button, stroked with the disabled
        // border colour when borders are on, and then disabled.
        root.setEnabled(false);
        applyButtonStyle(title, style);
        if (container.getResources().getBoolean(ColorIds.showButtonBorder)) {
            applyStroke(title, style, StringIds.disabledButtonBorder);
        }
        title.setEnabled(false);
    }

    private void applyEnabledStyle(TextView title, TextStyle style, boolean disableEvenWithoutRippleOrImpressed) {
        applyStyle(title, style, true);
        // Link actions never get a stroke, even when button borders are enabled.
        if (!disableEvenWithoutRippleOrImpressed && container.getResources().getBoolean(ColorIds.showButtonBorder)) {
            applyStroke(title, style, StringIds.enabledButtonBorder);
        }
        title.setEnabled(true);
    }
    private void applyBackgroundColor(LinearLayout root, TextStyle style) {
        boolean isTablet = root.getResources().getBoolean(ColorIds.isTablet);

        // The button layout's first child must have a GradientDrawable background; mutate stops
        // the colour change from affecting other views using the same drawable.
        GradientDrawable bgButton =
                (GradientDrawable) root.getChildAt(0).getBackground();

        bgButton.mutate();

        // Fill colour precedence: the tablet default override, then the style's background colour,
        // then the default button background resource.
        if (isTablet && root.getResources().getBoolean(ColorIds.useDefaultButtonColors)) {
            bgButton.setColor(ContextCompat.getColor(context, StringIds.buttonBackground));
        } else if (style.getBackgroundColor() != null) {
            bgButton.setColor(style.getBackgroundColor());
        } else {
            bgButton.setColor(ContextCompat.getColor(context, StringIds.buttonBackground)); // default color
        }
    }

    private void applyMargins(Element element, View view) {
        // Only children of a GroupLayout get margins, and the view must already hold LinearLayout
        // params; the margins are a fixed 2 pixels on each side.
        if (element.getParent() != null && element.getParent() instanceof GroupLayout && (GroupLayout) element.getParent() != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.setMargins(2, 2, 2, 2);
            view.setLayoutParams(layoutParams);
        }
    }

    private void applyRadiusResource(int dimenId) {
        if (styleHelper != null) {
            TypedValue typedValue = new TypedValue();
            // The resource is read as a raw float value, not through getDimension, so no density
            // scaling is applied before the radius reaches the style helper.
            context.getResources().getValue(dimenId, typedValue, true);
            float dimensionPx = typedValue.getFloat();
            styleHelper.setRadius(dimensionPx);
        }
    }

    private void bindCarouselArrows(CustomViewPager viewPager, LinearLayout container) {
        // The carousel layout must contain both arrow views and the page indicator; the arrows are
        // made visible and wrap around at either end of the pager.
        View indicator = container.findViewById(ViewIds.pageIndicator);
        ImageView leftArrow = container.findViewById(ViewIds.arrowLeft);
        leftArrow.setVisibility(View.VISIBLE);
        leftArrow.setOnClickListener(v -> goToPreviousPage(viewPager, v));

        ImageView rightArrow = container.findViewById(ViewIds.arrowRight);
        rightArrow.setVisibility(View.VISIBLE);
        rightArrow.setOnClickListener(v -> goToNextPage(viewPager, v));

        // Keeps the page indicator in step with the current page.
        viewPager.addOnPageChangeListener(new PageIndicatorListener(viewPager, indicator));

        // Listens on the carousel container, not on the pager, and redirects its focus to the left
        // arrow.
        container.setOnFocusChangeListener((v, hasFocus) -> updateFocus(leftArrow, v, hasFocus));
    }

    /**
     * Root built by the visits so far; null if nothing has been visited.
     */
    public ViewGroup getContainer() {
        return container;
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    @Override
    public void visitLocation(LocationElement element) {
        // A map is always placed in a container, so the default root is created if this is the
        // first element.
        ensureContainer();

        // Inflated with the container as parent so it gets matching layout params; added later
        // only if the map view is found.
        RoundedCornersLayout root = (RoundedCornersLayout) LayoutInflater.from(context).inflate(LayoutIds.map, container, false);
        RatioView mapView = root.findViewById(ViewIds.mapView);

        boolean topLeft = element.topLeft;
        boolean topRight = element.topRight;
        boolean bottomRight = element.bottomRight;
        boolean bottomLeft = element.bottomLeft;

        // A corner is rounded only when its own flag is set; the radius is reduced by the border
        // width when the element is nested.
        float tlRadius = topLeft ? adjustForPadding(element, context.getResources().getDimension(DimenIds.radiusTopLeft)) : 0f;
        float trRadius = topRight ? adjustForPadding(element, context.getResources().getDimension(DimenIds.radiusTopRight)) : 0f;
        float brRadius = bottomRight ? adjustForPadding(element, context.getResources().getDimension(DimenIds.radiusBottomRight)) : 0f;
        float blRadius = bottomLeft ? adjustForPadding(element, context.getResources().getDimension(DimenIds.radiusBottomLeft)) : 0f;

        // Zero when the parent is a bordered-line group, otherwise the border width from
        // resources.
        float borderWidth = getSpacing(element);
        int c = container.getResources().getColor(StringIds.imageBorder);

        root.setRadii(tlRadius, trRadius, brRadius, blRadius);
        root.setCorners(topLeft, topRight, bottomRight, bottomLeft);
        root.setBorderColor(c);
        root.setBorderWidth(borderWidth);

        PaddingSpec paddingSpec = element.getStyle().getPaddings();
        // Padding goes on the rounded root, not the map view; without a padding spec no padding is
        // used.
        ViewStyles.setPadding(root, paddingSpec == null ? Paddings.NONE : PaddingResolver.fromSpec(context, paddingSpec));

        // The root is only added when the layout contains the map view, so a layout without one
        // adds nothing.
        if (mapView != null) {
            // The map view is started with no saved state before the map is requested, and the map
            // is configured later in setupMapView.
            mapView.onCreate(null);
            String description = ContentDescriptions.from(element);

            mapView.getMapAsync(mapController -> setupMapView(element, mapView, description, mapController));

            container.addView(root);
        }
    }

    @Override
    public void visitText(TextElement element) {
        ensureContainer();

        TextView textView = (TextView) LayoutInflater.from(context).inflate(LayoutIds.text, container, false);
        textView.setText(element.getText());

        boolean topLeft = element.topLeft;
        boolean topRight = element.topRight;
        boolean bottomRight = element.bottomRight;
        boolean bottomLeft = element.bottomLeft;

        // Each radius depends on whether two neighbouring flags agree, not on its own flag.
        // Example: flags (true, true, false, false) give radii for top-left and bottom-right and
        // zero for top-right and bottom-left; all false or all true round every corner.
        float tlRadius = topLeft == topRight ? adjustForPadding(element, context.getResources().getDimension(DimenIds.radiusTopLeft)) : 0f;
        float trRadius = topRight == bottomRight ? adjustForPadding(element, context.getResources().getDimension(DimenIds.radiusTopRight)) : 0f;
        float brRadius = bottomRight == bottomLeft ? adjustForPadding(element, context.getResources().getDimension(DimenIds.radiusBottomRight)) : 0f;
        float blRadius = bottomLeft == topLeft ? adjustForPadding(element, context.getResources().getDimension(DimenIds.radiusBottomLeft)) : 0f;

        // A fresh drawable per view, with the text background colour, no stroke, and the four
        // radii each repeated for x and y as setCornerRadii expects.
        GradientDrawable gradientDrawable = new GradientDrawable();

        gradientDrawable.mutate();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(context.getResources().getColor(StringIds.textBackground));
        gradientDrawable.setStroke(0, 0);
        gradientDrawable.setCornerRadii(new float[]{tlRadius, tlRadius, trRadius, trRadius, brRadius, brRadius, blRadius, blRadius});
        textView.setBackground(gradientDrawable);

        TextStyle style = element.getStyle();
        ViewStyles.applyTextStyle(textView, style.getTextAlignment(), Gravity.START);
        applyStyle(textView, style, false);

        ViewGroup parent = container;
        parent.getChildAt(parent.getChildCount() - 1);

        PaddingSpec paddingSpec = style.getPaddings();
        // Without a padding spec the resolver's default text padding is used.
        Paddings paddings = paddingSpec == null ? PaddingResolver.defaultText(context) : PaddingResolver.fromSpec(context, paddingSpec);
        ViewStyles.setPadding(textView, paddings);

        String ariaLabel = element.getAriaLabel();
        // The accessibility label falls back to the visible text when no aria label is set.
        String finalAriaLabel = TextUtils.isEmpty(ariaLabel)
                ? element.getText()
                : ariaLabel;
        Boolean textAlignRight = element.getRtl();

        // A null rtl flag follows the locale; true forces right-to-left and false left-to-right.
        if (textAlignRight == null) {
            textView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        } else {
            if (textAlignRight) {
                textView.setTextDirection(View.TEXT_DIRECTION_RTL);
            } else {
                textView.setTextDirection(View.TEXT_DIRECTION_LTR);
            }
        }

        // Text with neither an aria label nor any text is left out of accessibility, and so is
        // text flagged as hidden.
        if (TextUtils.isEmpty(finalAriaLabel)) {

            textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else if (ElementFlags.isAccessibilityHidden(element)) {
            textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            String accessibilityLabel = context.getString(StyleIds.textLabel);
            setAccessibilityText(textView, accessibilityLabel, "", "", finalAriaLabel);
        }

        // Added with computed layout params: full width in a vertical container, an equal weighted
        // share in a horizontal one.
        addToContainer(textView);
    }

    @Override
    public void visitTitledText(TitledTextElement element) {
        ensureContainer();

        // This local shadows the field: container is the inflated button layout, while
        // this.container is still the view group it will be added to.
        LinearLayout container = (LinearLayout) LayoutInflater.from(context).inflate(LayoutIds.button, this.container, false);
        TextView title = container.findViewById(ViewIds.buttonText);

        // handle text max lines when size is set by config
        int maxLines = context.getResources().getInteger(IntegerIds.buttonMaxLines);
        // A positive configured value fixes the title to exactly that many lines; zero or below
        // keeps the layout's own setting.
        if (maxLines > 0) {
            title.setLines(maxLines);
        }

        boolean topLeft = element.topLeft;
        boolean topRight = element.topRight;
        boolean bottomRight = element.bottomRight;
        boolean bottomLeft = element.bottomLeft;

        // Same neighbour-agreement rule as visitText: a corner gets a radius when its flag equals
        // the next flag clockwise.
        float tlRadius = topLeft == topRight ? adjustForPadding(element, context.getResources().getDimension(DimenIds.radiusTopLeft)) : 0f;
        float trRadius = topRight == bottomRight ? adjustForPadding(element, context.getResources().getDimension(DimenIds.radiusTopRight)) : 0f;
        float brRadius = bottomRight == bottomLeft ? adjustForPadding(element, context.getResources().getDimension(DimenIds.radiusBottomRight)) : 0f;
        float blRadius = bottomLeft == topLeft ? adjustForPadding(element, context.getResources().getDimension(DimenIds.radiusBottomLeft)) : 0f;

        GradientDrawable gradientDrawable = new GradientDrawable();

        gradientDrawable.mutate();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(ContextCompat.getColor(context, StringIds.textBackground));
        gradientDrawable.setStroke(0, 0);
        gradientDrawable.setCornerRadii(new float[]{tlRadius, tlRadius, trRadius, trRadius, brRadius, brRadius, blRadius, blRadius});

        container.setBackground(gradientDrawable);
        title.setText(element.getTitle());

        GradientDrawable gradientDrawable1 = new GradientDrawable();
        Paddings paddings;
        // Links must be of type "text" to get an underline. getClassName() must be non-null, because
        // equals is called on it.
        if (element.isLinkAction() && element.getClassName().equals("text")) {
            title.setPaintFlags(title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            title.setBackground(gradientDrawable1);
            paddings = PaddingResolver.defaultLink(context);
        } else if (this.container.getResources().getBoolean(ColorIds.showButtonBorder) || element.getClassName().equals("button")) {
            title.setBackground(ContextCompat.getDrawable(context, DrawableIds.buttonBackground));
            paddings = PaddingResolver.defaultButton(context);
        } else {
            title.setBackground(gradientDrawable1);
            paddings = PaddingResolver.defaultLink(context);
        }
        ViewStyles.setPadding(title, paddings);

        TextStyle style = element.getStyle();
        PaddingSpec paddingSpec = style.getPaddings();
        // Without a padding spec the resolver's default button-container padding is used.
        Paddings contPadding = paddingSpec == null ? PaddingResolver.defaultButtonContainer(context) : PaddingResolver.fromSpec(context, paddingSpec);
        ViewStyles.setPadding(container, contPadding);

        ViewStyles.applyTextStyle(title, style.getTextAlignment(), Gravity.CENTER_HORIZONTAL);

        // Elements of class "button" keep the background from the button drawable; all others get
        // the fill colour from applyBackgroundColor.
        if (!(element.getClassName().equals("button"))) {
            applyBackgroundColor(container, style);
        }

        boolean isDisabled = ElementFlags.isDisabled(element);
        Boolean isSelected = ElementFlags.getSelected(element);

        // Selected state, style and disabled flag are stored as view tags so they can be read back
        // later from the view.
        title.setTag(ViewIds.tagSelected, isSelected);
        title.setTag(ViewIds.tagStyle, style);
        title.setTag(ViewIds.tagDisabled, isDisabled);

        // True when explicitly selected, or when the builder is not focusable and selection is not
        // explicitly false. Example: isSelected null with isFocusable() false gives true;
        // isSelected false always gives false.
        boolean onClickEnabled = Boolean.TRUE.equals(isSelected) || (!isFocusable() && !Boolean.FALSE.equals(isSelected));

        // Disabled styling needs all three: the element is disabled, the builder is not clickable,
        // and onClickEnabled holds; every other case is styled as enabled.
        if (isDisabled && !isClickable() && onClickEnabled) {
            applyDisabledStyle(title, container, style);
        } else {
            applyEnabledStyle(title, style, element.isLinkAction());
        }

        setupClickListener(element, container);

        String ariaLabel = element.getAriaLabel();
        String finalAriaLabel = TextUtils.isEmpty(ariaLabel)
                ? element.getTitle()
                : ariaLabel;

        String description = ContentDescriptions.from(element);
        // Hidden elements only lose click, focus and accessibility while a screen reader is
        // running; visible ones get a description built from the content description and the
        // label.
        if (ElementFlags.isAccessibilityHidden(element)) {
            if (AccessibilityLabelsKt.isScreenReaderActive(context)) {
                container.setClickable(false);
                container.setFocusable(false);
                title.setFocusable(false);
                ViewCompat.setImportantForAccessibility(container, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
                ViewCompat.setImportantForAccessibility(title, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        } else {
            setAccessibilityText(container, "", "", description, finalAriaLabel);
        }

        addToContainer(container);

    }

    @Override
    public void visitQuickReplies(GridLayout element) {
        // A temporary LinearLayout serves only as the inflate parent, so the inflated control gets
        // LinearLayout layout params.
        ViewGroup layout = new LinearLayout(context);

        QuickRepliesControl quickRepliesControl = (QuickRepliesControl) LayoutInflater.from(context)
                .inflate(LayoutIds.quickReplies, (ViewGroup) layout, false);

        // The control is filled from the grid element, passing 0, the action listener and the
        // inherited callback.
        quickRepliesControl.setQuickReplies(element, 0, actionListener, callback);

        // The control becomes the root only when nothing has been built yet, and then takes the
        // carousel radius.
        if (container == null) {
            container = quickRepliesControl;
            applyRadiusResource(DimenIds.carouselRadius);
        }

        // Tells the inherited view listener, when one is set, that quick replies are ready.
        ViewListener viewListener = imageLoader;
        if (viewListener != null) {
            viewListener.onQuickRepliesReady();
        }

    }


    @Override
    public void visitImage(ImageElement imageElement) {
        // Images are always placed in a container, so the default root is created if needed.
        ensureContainer();

        RoundedCornersLayout root = (RoundedCornersLayout) LayoutInflater.from(context).inflate(LayoutIds.image, container, false);
        ImageView imageView = root.findViewById(ViewIds.image);

        boolean topLeft = imageElement.topLeft;
        boolean topRight = imageElement.topRight;
        boolean bottomRight = imageElement.bottomRight;
        boolean bottomLeft = imageElement.bottomLeft;

        // Same rule as visitLocation: a corner is rounded only when its own flag is set, reduced
        // by the border width when nested.
        float tlRadius = topLeft ? adjustForPadding(imageElement, context.getResources().getDimension(DimenIds.radiusTopLeft)) : 0f;
        float trRadius = topRight ? adjustForPadding(imageElement, context.getResources().getDimension(DimenIds.radiusTopRight)) : 0f;
        float brRadius = bottomRight ? adjustForPadding(imageElement, context.getResources().getDimension(DimenIds.radiusBottomRight)) : 0f;
        float blRadius = bottomLeft ? adjustForPadding(imageElement, context.getResources().getDimension(DimenIds.radiusBottomLeft)) : 0f;

        float borderWidth = getSpacing(imageElement);
        int c = container.getResources().getColor(StringIds.imageBorder);

        root.setRadii(tlRadius, trRadius, brRadius, blRadius);
        root.setCorners(topLeft, topRight, bottomRight, bottomLeft);
        root.setBorderColor(c);
        root.setBorderWidth(borderWidth);

        PaddingSpec paddingSpec = imageElement.getStyle().getPaddings();
        // Padding goes on the image view inside the rounded root; without a padding spec no
        // padding is used.
        ViewStyles.setPadding(imageView, paddingSpec == null ? Paddings.NONE : PaddingResolver.fromSpec(context, paddingSpec));

        // The listener set through setImageListener takes precedence; otherwise the inherited view
        // listener loads the URL, and if neither is set no image is requested.
        if (imageListener != null) {
            imageListener.loadImage(imageView, imageElement.getUrl());
        } else {
            ViewListener viewListener = imageLoader;
            if (viewListener != null) {
                viewListener.loadImage(imageView, imageElement.getUrl());
            }
        }

        setupClickListener(imageElement, imageView);

        String ariaLabel = imageElement.getAriaLabel();
        String finalAriaLabel = ContentDescriptions.from(imageElement);
        String text = getFirstText(imageElement, context.getResources());

        // An empty role description is set on the image's accessibility node.
        ViewCompat.setAccessibilityDelegate(imageView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setRoleDescription("");
            }
        });

        // An image with no aria label, no action text, a non-link description and no actions is
        // purely decorative and is removed from the accessibility tree along with its root.
        if (TextUtils.isEmpty(ariaLabel) && TextUtils.isEmpty(text) && !isLinkLike(finalAriaLabel) && imageElement.getActions().isEmpty()) {
            imageView.setClickable(false);
            imageView.setFocusable(false);
            ViewCompat.setImportantForAccessibility(imageView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
            ViewCompat.setImportantForAccessibility(root, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else if (ElementFlags.isAccessibilityHidden(imageElement) && AccessibilityLabelsKt.isScreenReaderActive(context)) {
            imageView.setClickable(false);
            imageView.setFocusable(false);
            ViewCompat.setImportantForAccessibility(imageView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
            ViewCompat.setImportantForAccessibility(root, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            // Otherwise the image is focusable, clickable only when it has actions, and described
            // as "image" with the first action's text and the content description.
            imageView.setFocusable(true);
            imageView.setClickable(!imageElement.getActions().isEmpty());
            ViewCompat.setImportantForAccessibility(imageView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
            setAccessibilityText(imageView, "image", text, finalAriaLabel, imageElement.getAriaLabel());
        }

        addToContainer(root);

        Boolean isSelected = ElementFlags.getSelected(imageElement);
        boolean isDisabled = ElementFlags.isDisabled(imageElement);

        imageView.setTag(ViewIds.tagSelected, isSelected);
        imageView.setTag(ViewIds.tagDisabled, isDisabled);

        // Same rule as visitTitledText; when it holds, the element is disabled and the builder is
        // not clickable, the rounded root is disabled.
        boolean onClickEnabled = Boolean.TRUE.equals(isSelected) || (!isFocusable() && !Boolean.FALSE.equals(isSelected));
        if (!isClickable() && onClickEnabled && isDisabled) {
            root.setEnabled(false);
        }
    }

    @Override
    public void visitLayout(GroupLayout element) {
        Logger.log(
                "ViewBuilderVisitor",
                "Visited LayoutElement element");

        // The border string selects the styling and separators below ("dropShadow", "borderLess",
        // "border", or empty); it is compared with equals, so it must be non-null.
        String elementSelectableType = element.getBorder();
        int layoutId = element.isVertical()
                ? LayoutIds.verticalLayout
                : LayoutIds.horizontalLayout;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // A throwaway LinearLayout is the inflate parent so the root gets LinearLayout params; the
        // inflated layout must itself be a LinearLayout.
        ViewGroup root = (LinearLayout) layoutInflater.inflate(layoutId, new LinearLayout(context), false);

        PaddingSpec paddingSpec = element.getStyle().getPaddings();
        Paddings paddings = paddingSpec == null ? Paddings.NONE : PaddingResolver.fromSpec(context, paddingSpec);

        Drawable drawable = ContextCompat.getDrawable(context, DrawableIds.dropShadow);

        ViewGroup previousContainer = null;
        // As the outermost element, a vertical drop-shadow group gets the shadow, and any other
        // kind except borderLess gets the border drawable with padding of at least the border
        // width.
        if (container == null) {
            if (element.isVertical() && elementSelectableType.equals("dropShadow")) {
                ViewStyles.setPadding(root, paddings);
                root.setBackground(drawable);
            } else if (!elementSelectableType.equals("borderLess")) {
                applyBorderStyle(element, (LinearLayout) root, paddings);
            }
            container = root;
            applyRadiusResource(DimenIds.layoutRadius);
        } else {
            // When nested, the outer container is remembered and this root becomes the target, so
            // child visits add into it; it is restored and attached after the passes below.
            previousContainer = container;
            container = root;
            if (elementSelectableType.equals("dropShadow"))  {
                ViewStyles.setPadding(container, paddings);
                container.setBackground(drawable);
            } else if (elementSelectableType.equals("border")) {
                applyBorderStyle(element, (LinearLayout) root, paddings);
            } else {
                ViewStyles.setPadding(container, paddings);
            }
        }

        for (int i = 0; i < element.getChildren().size(); i++) {
            Element child = (Element) element.getChildren().get(i);

            // Bordered-line groups that are neither borderLess nor dropShadow round their children
            // by position; all other groups clear every corner flag.
            if (!elementSelectableType.equals("borderLess") &&
                    !elementSelectableType.equals("dropShadow") &&
                    element.isBorderLine()) {

                applyCornersForChild(element, child, i, element.getChildren().size());
            } else {
                child.setCorners(false, false, false, false);
            }

            Logger.log(
                    "ViewBuilderVisitor",
                    "ViewBuilderVisitorAccepting element. i = " + i + "Element type: " + child.getElementType());

            // Child visits add their views into this group's root, which is the current container.
            child.accept(this);
        }

        // In vertical groups every kind except borderLess gets separators between qualifying
        // children, following the rules in insertSeparator.
        if (element.isVertical()) {
            for (int i = 0; i < container.getChildCount(); i++) {
                if (!elementSelectableType.equals("borderLess")) {
                    i = insertSeparator(layoutInflater, i, false);
                }
            }
        } else {
            int j = 0;

            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();

                // A percentage p gives weight (100 - p) / 100. Example: percentages [30, 70] give
                // weights 0.7 and 0.3; children beyond the list get weight 1.
                if (element.getPercentages().size() > 0 && j < element.getPercentages().size()) {
                    layoutParams.weight = ((float) (100 - (Integer) element.getPercentages().get(j))) / 100;
                } else {
                    layoutParams.weight = 1;
                }
                child.setLayoutParams(layoutParams);

                // Horizontal separators are inserted for an empty border type on a bordered-line
                // group, or for any non-empty type except borderLess.
                if ((elementSelectableType.isEmpty() && element.isBorderLine()) ||
                        (!elementSelectableType.isEmpty() && !elementSelectableType.equals("borderLess"))) {
                    i = insertSeparator(layoutInflater, i, true);
                }

                // j counts original children only: when a separator is inserted, insertSeparator
                // moves i past it, so each percentage stays matched with its own child.
                j++;
            }
        }

        LayoutSeparator separator = element.getSeparator();
        if (separator != null) {
            // A group-defined separator is added after each non-separator child except the last;
            // when the next child is already a separator, the insert goes after that one.
            for (int i = 0; i < container.getChildCount() - 1; i++) {
                if (container.getChildAt(i).getId() == ViewIds.separator) {
                    continue;
                }

                int insertIndex = (container.getChildAt(i + 1).getId() == ViewIds.separator) ? i + 2 : i + 1;
                ViewStyles.addSeparator((LinearLayout) root, element.isVertical(), insertIndex, separator);
            }
        }

        // The finished nested root is attached to the outer container, which becomes the target
        // again for the remaining siblings.
        if (previousContainer != null) {
            previousContainer.addView(container);
            container = previousContainer;
        }

        // Click handling is set on this group's own root, which may differ from the restored
        // container.
        setupClickListener(element, (LinearLayout) root);

        String ariaLabel = element.getAriaLabel();
        String finalAriaLabel = ContentDescriptions.from(element);
        String text = getFirstText(element, context.getResources());

        // An empty role description is set on the group's accessibility node.
        ViewCompat.setAccessibilityDelegate(root, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setRoleDescription("");
            }
        });

        // no aria label and no actions:
        if (TextUtils.isEmpty(ariaLabel) && element.getActions().isEmpty()) {
            // Groups that are not accessible groups are removed from the accessibility tree and
            // lose click and focus.
            if (!element.isAccessibleGroup()) {
                root.setClickable(false);
                root.setFocusable(false);
                ViewCompat.setImportantForAccessibility(root, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
                // This writes to root, not to the outer container restored above.
                root.setContentDescription(description.toString());
            }
        } else if (ElementFlags.isAccessibilityHidden(element) && AccessibilityLabelsKt.isScreenReaderActive(context)) {
            root.setClickable(false);
            root.setFocusable(false);
            ViewCompat.setImportantForAccessibility(root, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            // there's an aria label or actions
            root.setFocusable(true);
            root.setClickable(!element.getActions().isEmpty());
            ViewCompat.setImportantForAccessibility(root, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
            buildAccessibleDescription(root, text, finalAriaLabel, ariaLabel);
        }

        Boolean isSelected = ElementFlags.getSelected(element);
        boolean isDisabled = ElementFlags.isDisabled(element);

        root.setTag(ViewIds.tagSelected, isSelected);
        root.setTag(ViewIds.tagDisabled, isDisabled);

        // Same rule as the other visits; when it holds, the element is disabled and the builder is
        // not clickable, the root is made non-clickable, after any setClickable call above.
        boolean onClickEnabled = Boolean.TRUE.equals(isSelected) || (!isFocusable() && !Boolean.FALSE.equals(isSelected));
        if (!isClickable() && onClickEnabled && isDisabled) {
            root.setClickable(false);
        }
    }

    @Override
    public void visitCarousel(PaddedLayoutElement carouselElement) {
        // The carousel's padding value is used in dp as the gap between pages.
        int horizontalSwipeSpacing = carouselElement.getPadding();

        // Inflated with no parent, so the carousel layout gets no generated layout params; they
        // come from the container when it is added.
        LinearLayout containerLayout = (LinearLayout) LayoutInflater
                .from(context)
                .inflate(LayoutIds.carousel, null, false);

        CustomViewPager viewPager = containerLayout.findViewById(ViewIds.viewPager);
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(dpToPx(viewPager.getContext(), horizontalSwipeSpacing));
        // A null children list counts as zero pages for the accessibility delegate and the log.
        int pagerSize = carouselElement.getChildren() != null ? carouselElement.getChildren().size() : 0;
        viewPager.setAccessibilityDelegate(new AccessibilityPagerDelegate(pagerSize));

        // Page changes are forwarded to the inherited view listener.
        viewPager.addOnPageChangeListener(new PageChangeForwarder(imageLoader));

        // Arrows, their wrap-around navigation and the peek size are only set up when the feature
        // flag is on.
        if (FeatureFlags.showCarouselArrows(context)) {
            int peekSize = viewPager.getContext().getResources().getInteger(IntegerIds.carouselPeek);
            PagerAccessibility.setPeekSize(containerLayout, peekSize);

            bindCarouselArrows(viewPager, containerLayout);
        }

        viewPager.setActivated(true);
        ViewGroup previousContainer = null;
        // Same nesting as visitLayout: the carousel becomes the root when none exists, otherwise
        // it replaces the target until it is attached below.
        if (container == null) {
            container = containerLayout;
            applyRadiusResource(DimenIds.carouselRadius);
        } else {
            previousContainer = container;
            container = containerLayout;
        }

        Logger.log(
                "ViewBuilderVisitor",
                "Creating CustomViewPagerAdapter in carousel. Total elements: " + pagerSize);

        // Pages are built by the adapter from the child elements, not by this visitor, with the
        // same listeners and clickable and focusable settings.
        CarouselAdapter carouselAdapter = new CarouselAdapter(
                context,
                carouselElement.getChildren(),
                imageLoader,
                actionListener,
                isClickable(),
                isFocusable()
        );

        viewPager.setAdapter(carouselAdapter);

        if (previousContainer != null) {
            previousContainer.addView(container);
            container = previousContainer;
        }
    }

    /**
     * Keeps the pager scrolled to whichever page gets accessibility focus, so screen-reader
     * navigation can reach pages that are off screen.
     */
    private class AccessibilityPagerDelegate extends View.AccessibilityDelegate {
        private final int pageCount;
        private final int screenWidth;
        private boolean scrolledOnce;

        AccessibilityPagerDelegate(int pageCount) {
            this.pageCount = pageCount;
            this.scrolledOnce = false;
            // Full display width in pixels, read from the system resources.
            this.screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        }

        @Override
        public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
            // Only accessibility-focus events on a CustomViewPager host are handled; every event
            // is still passed on to the default handling.
            if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                if (host instanceof CustomViewPager) {
                    CustomViewPager pager = (CustomViewPager) host;
                    int pageWidth = pager.getWidth();

                    int pos = child.getLeft();

                    // A page that does not start at the left edge is shifted by the difference
                    // between screen and pager width. Example: screen 1080, pager 900 and child
                    // left 1800 give offset 180 and a scroll to 1620; a child at left 0 scrolls to
                    // 0.
                    int offset = pos > 0 ? screenWidth - pageWidth : 0;

                    int maintainOffset = pos - offset;
                    pager.scrollTo(maintainOffset, 0);

                    // On the first focus event the pager keeps all pages alive offscreen, so every
                    // page's views exist for later focus moves.
                    if (!scrolledOnce) {
                        pager.setOffscreenPageLimit(this.pageCount);
                        scrolledOnce = true;
                    }
                }
            }
            return super.onRequestSendAccessibilityEvent(host, child, event);
        }
    }
}
