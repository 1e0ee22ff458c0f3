/*
 * Runs a feedback screen in which the user rates from one to five stars and, when a flag allows,
 * answers yes or no, then submits to a parent PreviewListener and slides out. Selection lives in
 * the button views and mSelectedStarNumber: onSaveInstanceState writes it, onCreate reads it into
 * fields, and onCreateView applies those fields to the new views. Each exit path posts a
 * SLIDE_OUT_FRAGMENT message to FeedbackHandler, which asks the controller to slide out and clears
 * mScreenState. mScreenState steers the lifecycle: onResume closes the fragment when it is
 * THANK_YOU or null, and onPause drops any pending slide-out.
 */
package app.caption;

import app.ui.style.ViewStyles;

import res.ArrayIds;
import res.Colors;
import res.Drawables;
import res.FeatureFlags;
import res.Ids;
import res.LayoutIds;
import res.Strings;

import state.StateListener;

import transforms.CircleCropTransform;

import images.ImageLoader;

import app.ui.util.AccessibilityUtils;

import logging.Logger;

import core.AppContext;
import core.NetworkUtils;

import config.ConfigReader;

import messaging.core.AppContainer;

import errors.ErrorCode;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * This Fragment controls UI and user interactions of Feedback dialog
 */
public class FeedbackFragment extends Fragment implements FeedbackListener, StateListener {
    /**
     * Keys for state written in onSaveInstanceState and read back in onCreate.
     */
    private static final String AGENT_NAME_KEY = "AGENT_NAME_KEY";
    private static final String AGENT_AVATAR_KEY = "AGENT_AVATAR_KEY";
    private static final String AGENT_CONVERSATION_ID_KEY = "AGENT_CONVERSATION_ID_KEY";
    private static final String STAR_SELECTION_KEY = "num_stars_selected";
    private static final String YES_SELECTION_KEY = "yes_button_selected";
    private static final String NO_SELECTION_KEY = "no_button_selected";
    private static final String SUBMIT_STATE_KEY = "submit_button_selected";
    private static final String SCREEN_STATE_KEY = "screen_state";

    /**
     * The only message code FeedbackHandler acts on; it is used to post, remove and test for
     * pending slide-outs.
     */
    private static final int SLIDE_OUT_FRAGMENT = 3;
    private static final String TAG = "FeedbackFragment";
    /**
     * Milliseconds the thank-you page stays before sliding out; the _WITH_TALK value is used
     * instead when touch exploration is on.
     */
    private static final int TIME_TO_READ_THANK_YOU_MESSAGE = 3000;
    private static final int TIME_TO_READ_THANK_YOU_MESSAGE_WITH_TALK = 4500;
    /**
     * Sent as both values to onCountChanged when feedback is skipped, matching the -1 that
     * getSelectedAnswer returns for no answer.
     */
    private static final int NO_DATA_CODE = -1;
    private String agentName;
    private String agentAvatarUrl;
    private Handler starHandler;
    private PreviewListener controller;
    private LinearLayout ratingLayout;
    private LinearLayout thankYouLayout;
    private TextView headerText;
    private Button yesButton;
    private Button noButton;
    private Button submitButton;
    /**
     * Five stars indexed 0 to 4, whose tags hold 1 to 5; starDescriptions is read with the same
     * indexes, so it must have at least five entries.
     */
    private ImageView[] starViews;
    private TextView starDescriptionText;
    private String[] starDescriptions;
    /**
     * These hold the restored button state between onCreate and onCreateView. onSaveInstanceState falls back to them
     * while no view exists.
     */
    private boolean yesButtonSelected = false;
    private boolean noButtonSelected = false;
    private boolean submitButtonEnabled = false;
    private String conversationId;
    /**
     * Count of chosen stars, from 0 for none up to 5; updateStarViews draws exactly this many
     * filled stars.
     */
    private int mSelectedStarNumber;
    /**
     * null means the fragment has slid out or is finishing without a thank-you page, and onResume then
     * closes it. newInstance starts it at CSAT.
     */
    private ScreenState mScreenState = null;

    /**
     * Reads headerText and starDescriptionText, so it must run after onCreateView has assigned
     * both.
     */
    private void bindViews(View view) {
        ViewStyles.setSolidBackground(view.findViewById(Ids.HEADER_BAR), Colors.HEADER_BACKGROUND);
        ViewStyles.setTextColor(headerText, Colors.HEADER_TEXT);
        ViewStyles.setTextColor(starDescriptionText, Colors.DESCRIPTION_TEXT);
        ViewStyles.setTextColor((TextView) view.findViewById(Ids.SUBTITLE_TEXT), Colors.SUBTITLE_TEXT);
    }

    /**
     * Makes the choice row visible and wires both buttons; updateAgentSection may hide the row
     * again afterwards.
     */
    private void setupChoiceButtons(View choiceSection) {
        choiceSection.setVisibility(View.VISIBLE);
        noButton.setOnClickListener(this::selectNoButton);
        yesButton.setOnClickListener(this::selectYesButton);
    }

    /**
     * Only ever turns submit on, and only while the network is connected, so an enabled button
     * stays enabled here; when offline, the next selection tries again.
     */
    private void updateSubmitEnabled() {
        if (!submitButton.isEnabled()) {
            submitButton.setEnabled(NetworkUtils.isConnected());
        }
    }

    /**
     * With no avatar URL the placeholder is drawn with a multiply tint; otherwise the tint is
     * cleared, the placeholder shows while ImageLoader fetches the URL, and the circle-cropped
     * result replaces it in the same view.
     */
    private void bindAgentInfo(View agent) {
        TextView agentNameText = agent.findViewById(Ids.AGENT_NAME_TEXT);
        agentNameText.setText(agentName);
        ImageView agentAvatar = agent.findViewById(Ids.AGENT_AVATAR);
        if (TextUtils.isEmpty(agentAvatarUrl)) {
            agentAvatar.setImageResource(Drawables.PLACEHOLDER_AVATAR);
            agentAvatar.setColorFilter(ContextCompat.getColor(requireContext(), Colors.AVATAR_TINT), PorterDuff.Mode.MULTIPLY);
        } else {
            agentAvatar.setColorFilter(null);
            agentAvatar.setImageResource(Drawables.PLACEHOLDER_AVATAR);
            ImageLoader.with(requireContext()).load(agentAvatarUrl).transform(new CircleCropTransform()).into(agentAvatar);
        }
    }

    /**
     * Returns 0 for no, 1 for yes and -1 for neither; no is checked first, though the select
     * methods keep the two choices exclusive.
     */
    private int getSelectedAnswer() {
        if (noButton.isSelected()) {
            return 0;
        }

        return yesButton.isSelected() ? 1 : -1;
    }

    /**
     * Deselecting yes before selecting no keeps at most one choice selected.
     */
    private void selectNoButton(View v) {
        yesButton.setSelected(false);
        noButton.setSelected(true);
        updateSubmitEnabled();
    }

    private void selectYesButton(View v) {
        noButton.setSelected(false);
        yesButton.setSelected(true);
        updateSubmitEnabled();
    }

    /**
     * The tag set by bindStarClickListeners gives the star count, so the third star yields 3.
     * Tapping the star that is already chosen returns early, so a rating cannot be cleared by
     * tapping it again.
     */
    private void onStarSelected(View star, View v) {
        int newSelectedStarsNumber = (int) star.getTag();
        if (newSelectedStarsNumber == mSelectedStarNumber) {
            return;
        }

        mSelectedStarNumber = newSelectedStarsNumber;
        updateStarViews();
        updateSubmitEnabled();
    }

    /**
     * Reports the rating and answer through onCountChanged, then passes conversationId and the
     * rating to onUploadFailed, then finishes; for three stars and yes the controller receives (3,
     * 1).
     */
    private void onSubmitClicked(View view) {
        int yesNoQuestionValue = getSelectedAnswer();
        Logger.INSTANCE.debug(TAG, "Submit button presses. rate: " + mSelectedStarNumber
                + ", yesNoQuestionValue = " + yesNoQuestionValue);
        controller.onCountChanged(mSelectedStarNumber, yesNoQuestionValue);
        controller.onUploadFailed(conversationId, mSelectedStarNumber);
        Logger.INSTANCE.info(TAG, "CSAT_FLOW: setSubmitListener");
        finishFeedback();
    }

    /**
     * The arguments carry the agent and conversation so onCreateView can read them again after
     * recreation.
     */
    public static FeedbackFragment newInstance(String agentName, String agentAvatarUrl, String conversationId) {
        Bundle args = new Bundle();
        args.putString(AGENT_NAME_KEY, agentName);
        args.putString(AGENT_AVATAR_KEY, agentAvatarUrl);
        args.putString(AGENT_CONVERSATION_ID_KEY, conversationId);
        FeedbackFragment fragment = new FeedbackFragment();
        fragment.setArguments(args);
        // Start at CSAT so onResume does not close a freshly created fragment.
        fragment.mScreenState = ScreenState.CSAT;
        return fragment;
    }

    /**
     * Applies the values restored in onCreate, or all false when nothing was saved.
     */
    private void restoreButtonStates() {
        yesButton.setSelected(yesButtonSelected);
        noButton.setSelected(noButtonSelected);
        submitButton.setEnabled(submitButtonEnabled);
        Logger.INSTANCE.info(TAG, "CSAT_FLOW: restoreUIState " + mSelectedStarNumber);
    }

    /**
     * With agent info on, the agent section shows and, if choice buttons are also on, the row that
     * setupChoiceSection made visible is hidden again, so this must run after setupChoiceSection.
     */
    private void updateAgentSection(View choiceSection, View agentSection) {
        if (ConfigReader.isEnabled(FeatureFlags.AGENT_INFO_ENABLED)) {
            agentSection.setVisibility(View.VISIBLE);
            if (ConfigReader.isEnabled(FeatureFlags.CHOICE_BUTTONS_ENABLED)) {
                choiceSection.setVisibility(View.GONE);
            }
            bindAgentInfo(agentSection);
            return;
        }

        agentSection.setVisibility(View.GONE);
    }

    /**
     * Tags each star with its 1-based position, which onStarSelected reads back as the new rating.
     */
    private void bindStarClickListeners() {
        int length = starViews.length;
        for (int i = 0; i < length; i++) {
            View star = starViews[i];
            star.setTag(i + 1);
            star.setOnClickListener(v -> onStarSelected(star, v));
        }
    }

    /**
     * Fills the stars below mSelectedStarNumber and empties the rest, updating each content
     * description. Only the last filled star gets the selected label prefixed and announced. For
     * 3, indexes 0 to 2 are filled, index 2 is announced, and indexes 3 and 4 are empty.
     */
    private void updateStarViews() {
        int i;
        for (i = 0; i < mSelectedStarNumber; i++) {
            starViews[i].setImageResource(Drawables.STAR_FILLED);
            if (i == mSelectedStarNumber - 1) {
                // The label string comes from the application context's resources rather than the
                // fragment's.
                Resources res = AppContext.instance.getApplicationContext().getResources();
                final String selectedStarDescription = res.getString(Strings.STAR_SELECTED_LABEL) + " " + starDescriptions[i];
                starViews[i].announceForAccessibility(selectedStarDescription);
                starViews[i].setContentDescription(selectedStarDescription);
            } else {
                starViews[i].setContentDescription(starDescriptions[i]);
            }

        }
        for (i = mSelectedStarNumber; i < starViews.length; i++) {
            starViews[i].setImageResource(Drawables.STAR_EMPTY);
            starViews[i].setContentDescription(starDescriptions[i]);
        }
        // A rating of 3 shows starDescriptions[2]; a rating of 0 gives -1 here, so the text is
        // emptied instead of indexing the array.
        if (mSelectedStarNumber - 1 >= 0) {
            starDescriptionText.setText(starDescriptions[mSelectedStarNumber - 1]);
        } else {
            starDescriptionText.setText("");
        }
    }

    private void setSubmitClickListener() {
        submitButton.setOnClickListener(v -> onSubmitClicked(v));
    }

    /**
     * With the flag off the row is hidden, and the answer stays -1 unless restored state already
     * selected a button.
     */
    private void setupChoiceSection(View choiceSection) {
        if (ConfigReader.isEnabled(FeatureFlags.CHOICE_BUTTONS_ENABLED)) {
            setupChoiceButtons(choiceSection);
        } else {
            choiceSection.setVisibility(View.GONE);
        }
    }

    /**
     * THANK_YOU is set first, so a pause and resume during the wait closes the fragment through
     * onResume.
     */
    private void showThankYouPage() {
        mScreenState = ScreenState.THANK_YOU;
        submitButton.setVisibility(View.GONE);
        ratingLayout.setVisibility(View.GONE);
        thankYouLayout.setVisibility(View.VISIBLE);
        thankYouLayout.requestFocus();
        int timeToShowThankYouPage = app.util.AccessibilityUtils.isTouchExplorationEnabled(requireContext()) ? TIME_TO_READ_THANK_YOU_MESSAGE_WITH_TALK : TIME_TO_READ_THANK_YOU_MESSAGE;
        // onPause removes this delayed message, and onResume then posts an immediate one instead.
        starHandler.sendEmptyMessageDelayed(SLIDE_OUT_FRAGMENT, timeToShowThankYouPage);
    }

    /**
     * Either shows the thank-you page with a delayed slide-out or, with the flag off, slides out
     * at once.
     */
    private void finishFeedback() {
        if (ConfigReader.isEnabled(FeatureFlags.THANK_YOU_ENABLED)) {
            showThankYouPage();
            return;
        }

        Logger.INSTANCE.info(TAG, "show thank you page configuration is false");
        // null marks the fragment as finishing, so a later onResume closes it.
        mScreenState = null;
        starHandler.sendEmptyMessage(SLIDE_OUT_FRAGMENT);
    }

    /**
     * Slides out immediately, reports -1 for both rating and answer, and resets the shared
     * feedbackStore.
     */
    @Override
    public void skipFeedback() {
        Logger.INSTANCE.info(TAG, "CSAT_FLOW: skipFeedBackScreen, sendEmptyMessage SLIDE_OUT_FRAGMENT");
        starHandler.sendEmptyMessage(SLIDE_OUT_FRAGMENT);
        controller.onCountChanged(NO_DATA_CODE, NO_DATA_CODE);
        AppContainer.getInstance().services().feedbackStore.reset();
    }

    /**
     * Drops any pending slide-out, including the delayed thank-you one, which onResume then reposts.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.INSTANCE.info(TAG, "onPause");
        Logger.INSTANCE.info(TAG, "CSAT_FLOW: onPause, removing message SLIDE_OUT_FRAGMENT");
        starHandler.removeMessages(SLIDE_OUT_FRAGMENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.INSTANCE.info(TAG, "onResume");
        // onPause dropped any delayed thank-you message, so THANK_YOU closes the fragment here at
        // once; null, set by a slide-out or a finish without a thank-you page, also closes it,
        // while CSAT leaves the form open.
        if (mScreenState == ScreenState.THANK_YOU || mScreenState == null) {
            Logger.INSTANCE.info(TAG, "CSAT_FLOW: onResume, calling closeFeedBackScreen, mScreenState = " + mScreenState);
            closeFeedback();
        }
    }

    @Override
    public void closeFeedback() {
        Logger.INSTANCE.info(TAG, "CSAT_FLOW: closeFeedBackScreen, sendEmptyMessage SLIDE_OUT_FRAGMENT");
        starHandler.sendEmptyMessage(SLIDE_OUT_FRAGMENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Without views, the values restored in onCreate are written again so they survive another
        // recreation. The state is stored by ordinal, so reordering ScreenState changes what is
        // restored, and a null state writes no key.
        Logger.INSTANCE.info(TAG, "CSAT_FLOW: onSaveInstanceState, mSelectedStarNumber = " + mSelectedStarNumber);
        outState.putInt(STAR_SELECTION_KEY, mSelectedStarNumber);
        outState.putBoolean(YES_SELECTION_KEY, yesButton != null ? yesButton.isSelected() : yesButtonSelected);
        outState.putBoolean(NO_SELECTION_KEY, noButton != null ? noButton.isSelected() : noButtonSelected);
        outState.putBoolean(SUBMIT_STATE_KEY, submitButton != null ? submitButton.isEnabled() : submitButtonEnabled);
        if (mScreenState != null) {
            Logger.INSTANCE.info(TAG, "CSAT_FLOW: onSaveInstanceState, mScreenState = " + mScreenState);
            outState.putInt(SCREEN_STATE_KEY, mScreenState.ordinal());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // ratingLayout stays null until onCreateView runs.
        if (ratingLayout != null) {
            ratingLayout.requestFocus();
        }
    }

    @Override
    public void onStateChanged(boolean isInputGestureInProgress) {
        // The early return covers calls before the view exists. Submit is then enabled when yes,
        // no or at least one star is chosen, from the selections alone and with no network check.
        if (submitButton == null) {
            return;
        }
        if (!yesButton.isSelected() && !noButton.isSelected() && mSelectedStarNumber <= 0) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Falls back to a no-op listener, so controller is never null once onCreate has run.
     */
    public void initController() {
        if (getParentFragment() instanceof PreviewListener) {
            controller = (PreviewListener) getParentFragment();
        } else {
            controller = new PreviewListener.NoOpPreviewListener();
        }
    }

    /**
     * Slides the fragment out through the handler, or pops the parent's back stack when there is no handler.
     */
    public boolean slideOutFragment() {
        Logger.INSTANCE.info(TAG, "slideOutFragment");
        if (starHandler != null) {
            Logger.INSTANCE.info(TAG, "CSAT_FLOW: slideOutFragment, mStarHandler is not null");
            // A pending message, such as the delayed thank-you one, will already slide out, so no
            // second one is queued.
            if (!starHandler.hasMessages(SLIDE_OUT_FRAGMENT)) {
                starHandler.sendEmptyMessage(SLIDE_OUT_FRAGMENT);
            } else {
                Logger.INSTANCE.info(TAG, "CSAT_FLOW: slideOutFragment, there is an identical call in queue on delay");
            }
        } else {
            Logger.INSTANCE.info(TAG, "CSAT_FLOW: slideOutFragment, mStarHandler IS null, popBackStack");
            if (getParentFragment() != null) {
                getParentFragment().getChildFragmentManager().popBackStack();
            } else {
                Logger.INSTANCE.error(TAG, ErrorCode.ERR_0000014F, "slideOutFragment: Attempt to access null parent fragment");
            }
        }
        // Set whichever path ran, so a later onResume treats the fragment as closing.
        mScreenState = null;
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created before anything posts to it; the no-argument Handler binds to the
        // current thread's looper.
        starHandler = new FeedbackHandler(this);
        initController();
        Logger.INSTANCE.info(TAG, "CSAT_FLOW: onCreate " + hashCode());
        if (savedInstanceState != null) {
            // An absent key means the state was null when saved, so it stays null.
            mScreenState = savedInstanceState.containsKey(SCREEN_STATE_KEY)
                    ? ScreenState.values()[savedInstanceState.getInt(SCREEN_STATE_KEY)] : null;
            // Missing keys fall back to 0 and false, the same as a fresh form.
            mSelectedStarNumber = savedInstanceState.getInt(STAR_SELECTION_KEY, 0);
            yesButtonSelected = savedInstanceState.getBoolean(YES_SELECTION_KEY, false);
            noButtonSelected = savedInstanceState.getBoolean(NO_SELECTION_KEY, false);
            submitButtonEnabled = savedInstanceState.getBoolean(SUBMIT_STATE_KEY, false);
            Logger.INSTANCE.info(TAG, "CSAT_FLOW: restoreUIState, mScreenState = " + mScreenState + " mSelectedStarNumber = " +
                    mSelectedStarNumber);
        } else {
            Logger.INSTANCE.info(TAG, "CSAT_FLOW: NO DATA to restore, mScreenState = " + mScreenState);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enterAnimation, int nextAnim) {
        // A nextAnim of 0 means no animation was requested, so none is supplied.
        if (nextAnim == 0) {
            return null;
        }
        try {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    //not implemented
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only after the enter animation, focus moves to the rating area and then the
                    // header, and the header gets accessibility focus so screen readers start
                    // there.
                    if (enterAnimation) {
                        if (ratingLayout != null) {
                            ratingLayout.requestFocus();
                        }
                        if (headerText != null) {
                            headerText.requestFocus();
                            headerText.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    //not implemented
                }
            });
            return animation;
        } catch (Resources.NotFoundException e) {
            // An animation id that cannot be loaded results in no custom animation.
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.FEEDBACK_FRAGMENT, container, false);
        view.setClickable(true);

        final Bundle bundle = getArguments();
        // Each argument defaults to an empty string when its key is absent.
        agentName = bundle.getString(AGENT_NAME_KEY, "");
        conversationId = bundle.getString(AGENT_CONVERSATION_ID_KEY, "");
        agentAvatarUrl = bundle.getString(AGENT_AVATAR_KEY, "");

        ratingLayout = view.findViewById(Ids.RATING_CONTAINER);
        LinearLayout starLayout = ratingLayout.findViewById(Ids.STAR_ROW);

        // Exactly five stars; bindStarClickListeners and updateStarViews loop over this array.
        starViews = new ImageView[5];
        starViews[0] = starLayout.findViewById(Ids.STAR_1);
        starViews[1] = starLayout.findViewById(Ids.STAR_2);
        starViews[2] = starLayout.findViewById(Ids.STAR_3);
        starViews[3] = starLayout.findViewById(Ids.STAR_4);
        starViews[4] = starLayout.findViewById(Ids.STAR_5);
        starDescriptions = getResources().getStringArray(ArrayIds.STAR_DESCRIPTIONS);

        starDescriptionText = ratingLayout.findViewById(Ids.STAR_DESCRIPTION_TEXT);

        headerText = ratingLayout.findViewById(Ids.HEADER_TEXT);
        bindViews(view);
        submitButton = view.findViewById(Ids.SUBMIT_BUTTON);
        thankYouLayout = view.findViewById(Ids.THANK_YOU_LAYOUT);
        yesButton = view.findViewById(Ids.YES_BUTTON);
        noButton = view.findViewById(Ids.NO_BUTTON);
        final ViewGroup choiceSection = ratingLayout.findViewById(Ids.CHOICE_SECTION);
        final View subtitleText = ratingLayout.findViewById(Ids.SUBTITLE_TEXT);
        final View agentSection = ratingLayout.findViewById(Ids.AGENT_SECTION);

        // Restored selection is applied and the stars are redrawn from mSelectedStarNumber before
        // the sections and listeners are set up.
        restoreButtonStates();
        updateStarViews();

        headerText.setText(getText(Strings.FEEDBACK_TITLE).toString());
        AccessibilityUtils.setAccessibilityHeading(headerText, true);
        if (subtitleText != null) {
            AccessibilityUtils.setAccessibilityHeading(subtitleText, true);
        }
        setupChoiceSection(choiceSection);
        updateAgentSection(choiceSection, agentSection);
        bindStarClickListeners();
        setSubmitClickListener();

        // A fragment recreated on the thank-you page goes straight to finishFeedback, which shows
        // the page again or slides out, depending on the flag.
        if (mScreenState == ScreenState.THANK_YOU) {
            finishFeedback();
        }

        return view;
    }

    /**
     * Persisted by ordinal in onSaveInstanceState and restored with values() in onCreate.
     */
    private enum ScreenState {CSAT, THANK_YOU}

    /**
     * Holds the fragment weakly so that a queued message does not keep it alive; once the
     * reference is cleared, the message is ignored and the reference dropped.
     */
    private static class FeedbackHandler extends Handler {
        private WeakReference fragmentRef;

        public FeedbackHandler(FeedbackFragment androidFragment) {
            this.fragmentRef = new WeakReference<>(androidFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                Logger.INSTANCE.info(TAG, "CSAT_FLOW: handleMessage, reference is not available");
                fragmentRef = null;
                return;
            }

            FeedbackFragment feedFragment = (FeedbackFragment) fragmentRef.get();

            if (msg.what == SLIDE_OUT_FRAGMENT) {
                Logger.INSTANCE.info(TAG, "CSAT_FLOW: handleMessage SLIDE_OUT_FRAGMENT");
                // Clears every pending message and callback, so a delayed thank-you slide-out
                // cannot fire a second time.
                removeCallbacksAndMessages(null);
                // slideOut is skipped when isDetached() is true or there is no controller, but the state
                // is still cleared below.
                if (feedFragment != null && !feedFragment.isDetached() && feedFragment.controller != null) {
                    Logger.INSTANCE.info(TAG, "CSAT_FLOW: Handler, running Slide out fragment from conversation fragment");
                    feedFragment.controller.slideOut();
                } else if (feedFragment != null) {
                    Logger.INSTANCE.info(TAG, "CSAT_FLOW: feedFragment.isDetached() = " + feedFragment.isDetached());
                    Logger.INSTANCE.info(TAG, "CSAT_FLOW:  feedFragment.mNestedFragmentsContainerCallbacks = " + feedFragment.controller);
                } else {
                    Logger.INSTANCE.error(TAG, ErrorCode.ERR_0000014E, "Feed fragment is null while sliding out");
                }

                if (feedFragment != null) {
                    feedFragment.mScreenState = null;
                } else {
                    Logger.INSTANCE.error(TAG, ErrorCode.ERR_0000014E, "Feed fragment is null while setting screen state");
                }
            }
        }
    }
}
