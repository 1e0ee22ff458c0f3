/*
 * Shows a message containing a URL as a preview card with title, description, site name and image,
 * above the message text. bindMessageText tries three sources in order: a JSON "message_with_url"
 * payload, then a MetadataCache entry keyed by UrlParser.cacheKey, then an asynchronous UrlParser
 * run. Its ParseResultCallback fills the card, or shows the raw text with a fallback background,
 * and caches the result either way. The fields originalUrl, originalMessage and imageUrl are
 * shared by these paths and by openLink. onDetach cancels the pending callback and restores the
 * card layout for the next bind.
 */
package app.drarario;

import logging.Logger;

import res.Colors;
import res.Dimens;
import res.Drawables;
import res.FeatureFlags;
import res.Ids;
import res.Strings;

import images.ImageLoader;
import services.MetadataCache;
import services.ParseCallback;
import services.UrlMetadata;

import linkutils.UrlResolver;

import parsing.UrlParser;

import errors.ErrorCode;

import messaging.core.AppContainer;

import config.ConfigReader;

import app.ui.style.ViewStyles;

import ui.selection.BaseSelectionAdapter;
import ui.selection.SelectionListener;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.res.ResourcesCompat;

public class UrlViewHolder extends BaseAgentViewHolder {
    private ImageView previewImage;
    private ProgressBar progressIndicator;
    private TextView descriptionView;
    private TextView titleView;
    /**
     * Written by JSON binding, cached metadata and the parse callback alike. originalUrl is what a
     * card click opens, and the base for resolving imageUrl.
     */
    private String originalUrl, originalMessage, imageUrl;
    /**
     * Replaced in the constructor by the feature flag. When false, bindMessageText first resets to
     * the plain layout, and a failed JSON parse skips the cache and the parser.
     */
    private boolean useCompactLayout = true;
    private TextView siteNameView;
    private LinearLayout clickableContainer;
    /**
     * Replaced on each requestPreview, so onDetach cancels only the most recent parse.
     */
    private ParseCallback parseCallback = new ParseResultCallback();

    public UrlViewHolder(View itemView, BaseSelectionAdapter behaviour) {
        super(itemView);
        previewImage = itemView.findViewById(Ids.urlPreviewImage);
        progressIndicator = itemView.findViewById(Ids.urlProgressBar);
        descriptionView = itemView.findViewById(Ids.urlDescription);
        titleView = itemView.findViewById(Ids.urlTitle);
        clickableContainer = itemView.findViewById(Ids.urlPreviewContainer);
        siteNameView = itemView.findViewById(Ids.urlSiteName);

        // Start UI by showing the progress indicator
        progressIndicator.setVisibility(View.VISIBLE);

        // Stored directly instead of through setBehavior; openLink calls it without a null check,
        // so card clicks need a non-null behaviour.
        actionHandler = behaviour;
        clickableContainer.setOnClickListener(this::onCardClick);
        clickableContainer.setOnLongClickListener(this::onCardLongClick);
        // The bubble click only acts in selection mode, while a click on the card opens the link.
        setMessageClickListener(this::onLinkClick);
        useCompactLayout = ConfigReader.isEnabled(FeatureFlags.urlPreviewEnabled);
    }

    /**
     * Package-level accessor so UrlPreviewImageCallback can reach the private image view.
     */
    static ImageView getPreviewImage(UrlViewHolder holder) {
        return holder.previewImage;
    }

    private void requestPreview(String originalMessage) {
        UrlParser parser = new UrlParser();
        // Each request gets its own callback holding the raw message, so a failed or weak parse
        // shows that message as plain text.
        parseCallback = new ParseResultCallback();
        ((ParseResultCallback)parseCallback).setFallbackText(originalMessage);
        parser.parse(parseCallback, originalMessage);
    }

    /**
     * Render the preview message from a JSON message holding a "message_with_url" object,
     * with an optional image.
     */
    private void bindMetadataJson(String message) throws JSONException{
        JSONObject JSONObjectRoot;
        String description, title, siteName;
        // getString throws JSONException when any key is missing, which sends bindMessageText to
        // its raw-text path. Fields assigned before the missing key keep their new values.
        JSONObjectRoot = new JSONObject(message).getJSONObject("message_with_url");
        title = JSONObjectRoot.getString("title");
        description = JSONObjectRoot.getString("description");
        imageUrl = JSONObjectRoot.getString("image_url");
        originalUrl = JSONObjectRoot.getString("original_url_to_parse");
        originalMessage = JSONObjectRoot.getString("original_message");
        siteName = JSONObjectRoot.getString("site_name_url_to_parse");

        // A JSON payload needs no network parse, so the spinner is hidden at once.
        if (progressIndicator != null) {
            progressIndicator.setVisibility(View.GONE);
        }

        if (!imageUrl.isEmpty()) {
            loadPreviewImage();
        } else {
            hidePreviewImage();
        }

        descriptionView.setText(Html.fromHtml(description));
        // Visibility follows the rendered text, so a field whose HTML renders to nothing is
        // hidden.
        descriptionView.setVisibility(descriptionView.getText().length() > 0 ? View.VISIBLE : View.GONE);

        titleView.setText(Html.fromHtml(title));
        titleView.setVisibility(titleView.getText().length() > 0 ? View.VISIBLE : View.GONE);

        siteNameView.setText(Html.fromHtml(siteName));
        siteNameView.setVisibility(siteNameView.getText().length() > 0 ? View.VISIBLE : View.GONE);

        // Call super to show the original message as text
        renderOriginalMessage();

    }

    private void loadPreviewImage() {
        if(imageUrl.isEmpty()){
            // Both outcomes are posted to the image view's queue, so they run after the current
            // work on the UI thread; the empty check repeats because imageUrl can be reassigned
            // before the post runs.
            previewImage.post(this::hidePreviewImage);
            return;
        }
        previewImage.post(this::loadImageFromUrl);
    }

    private void renderOriginalMessage() {
        // Calls the base bindMessageText directly, so the message text is bound without going back
        // through this class's JSON and parse logic.
        super.bindMessageText(this.originalMessage);
    }

    private void hidePreviewImage() {
        previewImage.setVisibility(View.GONE);
        // Clearing the drawable keeps a recycled row from showing the previous message's image.
        previewImage.setImageDrawable(null);

        if (progressIndicator != null) {
            progressIndicator.setVisibility(View.GONE);
        }
    }

    private void onCardClick(View v) {
        openLink();
    }

    private boolean onCardLongClick(View v) {
        return performPrimaryAction();
    }

    private void onLinkClick(View view) {
        performSecondaryAction();
    }

    private void loadImageFromUrl() {
        // Resolve the image URL against the original URL
        imageUrl = UrlResolver.resolve(originalUrl, imageUrl);

        // When resolution yields an empty string, no load starts and the image keeps its current
        // visibility.
        if(imageUrl.isEmpty())
            return;

        // The image is fetched at 250 by 250 pixels; the callback shows the view when loading
        // starts and hides it on error.
        ImageLoader
                .with(previewImage.getContext())
                .load(imageUrl)
                .resize(250,250)
                .into(previewImage, new UrlPreviewImageCallback(this));
    }

    private void openLink() {
        // In selection mode, a card click selects the row instead of opening anything.
        if (actionHandler.isInSelectionMode()) {
            // Pass the event to the adapter in multiple selection mode.
            performClick(actionHandler.createClickListener(
                    getBindingAdapterPosition(),
                    this, null));
        } else {
            // In normal mode, delegate the event to the right place.
            if (originalUrl != null) {
                // The flag picks the app's link opener; otherwise the URL goes to the adapter's
                // selection listener, if one is set. With a null originalUrl, neither runs.
                if (ConfigReader.isEnabled(FeatureFlags.openLinksWithLinkOpener)) {
                    AppContainer.getInstance().services().linkOpener.open(originalUrl);
                } else {
                    SelectionListener listener = actionHandler.getSelectionListener();
                    if (listener != null) {
                        listener.onFileChosen(originalUrl, false, getLinkType());
                    }
                }
            }
        }
    }

    private void resetToFallbackLayout(){
        // Switches to the plain layout: no spinner, no card, and the fallback bubble background.
        if(!useCompactLayout) {
            progressIndicator.setVisibility(View.GONE);
            clickableContainer.setVisibility(View.GONE);
            messageView.setBackground(ResourcesCompat.getDrawable(clickableContainer.getResources(), Drawables.fallbackBubbleBackground, null));
        }
    }

    private void showFallbackText(String fallback){
        // Setting the original message text, on the root (base) element of the template
        super.bindMessageText(fallback);
        // Hides the spinner and the card, so only the raw text remains in a plain bubble.
        progressIndicator.setVisibility(View.GONE);
        // Hiding the container that contains the title, description and image preview
        clickableContainer.setVisibility(View.GONE);
        // Use the fallback background for plain text messages
        messageView.setBackground(ResourcesCompat.getDrawable(clickableContainer.getResources(), Drawables.fallbackBubbleBackground, null));
    }


    private void bindParsedMetadata( UrlMetadata meta ){

        // Setting title
        titleView.setText(Html.fromHtml(meta.getTitle()));
        // The title is set in both layouts, but the other fields, the card, the URL and the image
        // are only updated when useCompactLayout is true.
        titleView.setVisibility(titleView.getText().length() > 0 ? View.VISIBLE : View.GONE);


        if(useCompactLayout) {

            // Setting description
            descriptionView.setText(Html.fromHtml(meta.getDescription()));
            descriptionView.setVisibility(descriptionView.getText().length() > 0 ? View.VISIBLE : View.GONE);

            // Setting site name
            siteNameView.setText(Html.fromHtml(meta.getSiteName()));
            siteNameView.setVisibility(siteNameView.getText().length() > 0 ? View.VISIBLE : View.GONE);

            // Show the clickable container in case it was hidden before (in case of fallback)
            clickableContainer.setVisibility(View.VISIBLE);
            // Hiding the progress indicator
            if (progressIndicator != null) {
                progressIndicator.setVisibility(View.GONE);
            }
            // Setting original URL to be used in the click
            originalUrl = meta.getOriginalUrl();
            // A cached image URL must not be null, since isEmpty is called on it below.
            imageUrl = meta.getImageUrl();
            // Showing and setting the preview image
            if (!imageUrl.isEmpty()) {
                loadPreviewImage();
            } else {
                hidePreviewImage();
            }
        }
    }

    private class ParseResultCallback implements ParseCallback {
        private String fallbackText;
        boolean cancelled = false;

        @Override
        public void onStart() {
        }

        private boolean isValidMetadata(UrlMetadata meta){
            // Valid when at least two of the four fields are present
            int validityScore = 0;
            // Each present field adds one and each empty field subtracts one, so the score is 2k -
            // 4 for k present fields. Two fields give 0 and pass, one field gives -2 and fails.
            // The getters must not return null.
            validityScore   = ! meta.getSiteName().isEmpty()    ? ++validityScore   : --validityScore;
            validityScore   = ! meta.getDescription().isEmpty() ? ++validityScore   : --validityScore;
            validityScore   = ! meta.getTitle().isEmpty()       ? ++validityScore   : --validityScore;
            validityScore   = ! meta.getImageUrl().isEmpty()    ? ++validityScore   : --validityScore;
            if(validityScore >= 0)
                return true;
            return false;
        }

        @Override
        public void onResult(UrlMetadata metadata, boolean retrieved) {
            // A cancelled callback leaves the row untouched, since the holder may by now show a
            // different message.
            if(cancelled)
                return;
            // A failed fetch or an empty original message shows the raw text with the fallback
            // background and caches nothing.
            if (!retrieved || metadata.getOriginalMessage().equals("")) {
                Logger.appLog.error( "AmsAgentURLViewHolder", ErrorCode.ERR_0000010E,
                        "Could not parse malformed JSON nor from history");

                // Show the original text as a plain text message
                // with the fallback background
                showFallbackText(fallbackText);
                return;
            }

            // Valid metadata fills the same views as bindParsedMetadata, but shows the card and
            // sets the URLs whatever the layout mode.
            if(isValidMetadata(metadata)){
                // Hide the loading bar
                if (progressIndicator != null) {
                    progressIndicator.setVisibility(View.GONE);
                }
                // Setting image url
                imageUrl = metadata.getImageUrl();
                // Setting title
                titleView.setText(Html.fromHtml(metadata.getTitle()));
                titleView.setVisibility(titleView.getText().length() > 0 ? View.VISIBLE : View.GONE);
                // Setting description
                descriptionView.setText(Html.fromHtml(metadata.getDescription()));
                descriptionView.setVisibility(descriptionView.getText().length() > 0 ? View.VISIBLE : View.GONE);
                // Setting site name
                siteNameView.setText(Html.fromHtml(metadata.getSiteName()));
                siteNameView.setVisibility(siteNameView.getText().length() > 0 ? View.VISIBLE : View.GONE);
                // Setting original URL to be used int the click
                originalUrl = metadata.getOriginalUrl();
                // The original URL is also kept as the original message
                originalMessage = metadata.getOriginalUrl();
                // Showing and setting the preview image
                if (imageUrl.isEmpty()) {
                    hidePreviewImage();
                } else {
                    loadPreviewImage();
                }

                // Store metadata in the cache
                MetadataCache.getInstance().store(metadata);
            }else {
                // Metadata that fails the check is cached, marked invalid, so a later bind of the
                // same message goes straight to the plain text without parsing again.
                Logger.appLog.error( "AmsAgentURLViewHolder", ErrorCode.ERR_0000010F,
                        "not null but insufficient to parse");

                // Flag this metadata to avoid fetching it again
                metadata.setValid(false);
                MetadataCache.getInstance().store(metadata);
                // Show the original text as a plain text message
                // with the fallback background
                showFallbackText(fallbackText);
            }
        }


        void setCancelled(boolean cancelled){
            this.cancelled = cancelled;
        }

        public void setFallbackText(String message) {
            fallbackText = message;
        }
    }

    @Override
    public void onMessageBound() {
        String authorLabel, urlLabel;

        Context context = getViewContext();
        if (context == null) return;

        authorLabel = context.getResources().getString(Strings.agentMessageLabel);
        // Unlike the base version, the link label is always spoken, since this row shows a link
        // preview.
        urlLabel = context.getResources().getString(Strings.linkLabel);

        setAccessibilityLabel(authorLabel + " " + getSenderNameOrEmpty() + ": " +
                getMessageText() + ", " + urlLabel + ", " + buildDisplayName());

        // The bubble's description joins the text and the link label with a comma, and the link
        // label and the display name with a space only.
        messageView.setContentDescription(getMessageText() + ", " +
                urlLabel  + " " + buildDisplayName());
    }

    @Override
    public void registerAccessibility() {
        // Styles only the card views; the bubble keeps the base colors.
        ViewStyles.setTextColor(descriptionView, Colors.urlDescriptionColor);
        ViewStyles.setTextColor(titleView, Colors.urlTitleColor);
        ViewStyles.setGradientStroke(clickableContainer, Colors.urlStrokeColor, Dimens.urlStrokeWidth);
        ViewStyles.setGradientBackground(clickableContainer, Colors.urlBackgroundColor);
    }

    @Override
    public void bindMessageText(String message) {

        // Resets before any binding, so a recycled row starts from the plain layout when the
        // compact flag is off.
        if(!useCompactLayout)
            resetToFallbackLayout();


        // A null or empty message hides the bubble and leaves the card as it was.
        if (TextUtils.isEmpty(message)) {
            // If the message is null or empty, simply hide it.
            messageView.setVisibility(View.GONE);
        } else {
            try {
                // A missing key, or text that is not JSON, throws JSONException and lands in the
                // raw-text path below.
                this.bindMetadataJson(message);
            } catch (JSONException e) {
                // The message is not a preview JSON: fall back to the raw content
                super.bindMessageText(message);
                // Cached valid metadata fills the card, cached invalid metadata shows plain text,
                // and a cache miss starts a parse.
                if(useCompactLayout){
                    // Request to parse URL if the feature is enabled
                    UrlMetadata meta = MetadataCache.getInstance().get(UrlParser.cacheKey(message));
                    if(meta != null){
                        if(meta.isValid())
                            bindParsedMetadata(meta);
                        else
                            showFallbackText(message);
                    }else
                        requestPreview(message);
                }
            } catch (Throwable e) {
                // Any other failure binds the raw text and starts a parse, whatever the layout
                // flag.
                super.bindMessageText(message);
                requestPreview(message);
            }
            // Runs after every non-empty path, so a bubble hidden by an earlier empty bind shows
            // again.
            messageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancel the pending parse callback
        if(parseCallback != null){
            ((ParseResultCallback) parseCallback).setCancelled(true);
        }
        // Clears the image so the next message does not briefly show this one's preview.
        previewImage.setImageDrawable(null);
        previewImage.setVisibility(View.GONE);

        // Puts back the spinner, layout params, card background and card that showFallbackText may
        // have changed, so the next bind starts from the loading state.
        progressIndicator.setVisibility(View.VISIBLE);
        messageView.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
        );
        messageView.setBackground(ResourcesCompat.getDrawable(clickableContainer.getResources(), Drawables.urlBubbleBackground, null));
        clickableContainer.setVisibility(View.VISIBLE);
        // Clearing each text also hides its view, because the visibility rule hides empty text.
        titleView.setText("");
        titleView.setVisibility(titleView.getText().length() > 0 ? View.VISIBLE : View.GONE);
        descriptionView.setText("");
        descriptionView.setVisibility(descriptionView.getText().length() > 0 ? View.VISIBLE : View.GONE);
        siteNameView.setText("");
        siteNameView.setVisibility(siteNameView.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }
}
