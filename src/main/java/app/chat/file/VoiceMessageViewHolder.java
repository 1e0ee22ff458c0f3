/*
 * Binds one voice-message row: it shows either a download control or a play control, depending on
 * whether a local file path is present, and fetches the audio duration asynchronously for display
 * and accessibility text. bindMessage stores the file metadata and hands status display to an
 * anonymous PreviewController, whose overrides switch between the play button and the status icon
 * and rebind the download click. Playback starts through playVoiceMessage or reattaches to running
 * audio through setCurrentPlaying, both on the AudioPlayer taken from the messaging controller.
 * Each registers this holder as a player listener, and completion, stopPlaying or recycle removes
 * it again. setPlayingState keeps the icon, content description, progress bar and accessibility
 * label in step with the playing flag.
 */
package app.chat.file;

import files.DocumentType;

import res.Drawables;
import res.Ids;
import res.Plurals;
import res.Strings;

import utils.AudioPlayer;

import app.util.TimeFormatter;

import core.AppContext;

import ams.dialogs.ChatMessage;
import ams.dialogs.MessageDetails;

import logging.Logger;

import preview.PreviewController;

import core.ChatCallback;

import media.Preview;

import messaging.core.AppContainer;

import crypto.VoicePlaybackListener;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class VoiceMessageViewHolder extends BaseMessageViewHolder implements VoicePlaybackListener {
    private ImageView playButton;
    private ProgressBar progressBar;
    private TextView durationView;
    private ValueAnimator progressAnimator;
    /**
     * Stays -1 until bindMessage or restoreState sets it, and resend passes whatever value it
     * holds.
     */
    private long fileRowId = -1;
    /**
     * Duration from the message details, handed to the download request; it is separate from
     * durationMs, which holds the duration measured from the local file.
     */
    private long duration = -1;
    private ImageView downloadButton;
    /**
     * Set only when loadDuration succeeds; it stays 0 until then, so getDurationText yields an
     * empty string.
     */
    private int durationMs;
    private String remoteUri;
    private String localPath;
    /**
     * restoreState rebinds the play click only while this is false; recycle resets it.
     */
    private boolean downloaded = false;
    private boolean playing = false;
    private PreviewController loadStatusHolder;
    private String messageId;
    private AudioPlayer audioPlayer;

    public VoiceMessageViewHolder(View itemView, ChatMessage.ConsumerType consumerType, String messageId) {
        super(itemView, consumerType);
        this.playButton = itemView.findViewById(Ids.play_button);
        this.progressBar = itemView.findViewById(Ids.progress_bar);
        this.durationView = itemView.findViewById(Ids.duration_text);
        this.downloadButton = itemView.findViewById(Ids.download_button);

        this.messageId = messageId;
        this.audioPlayer = AppContainer.getInstance().getMessagingController().getAudioPlayer();

        // Anonymous controller whose overrides decide which of the play button and the inherited
        // statusIcon is visible for each load status.
        loadStatusHolder = new PreviewController(itemView, consumerType) {
            @Override
            protected void showPlayButton() {
                resetState();

                statusIcon.setVisibility(View.INVISIBLE);
                getPlayButton().setVisibility(View.VISIBLE);
            }

            @Override
            protected void showDownloadButton() {
                resetState();

                statusIcon.setVisibility(View.VISIBLE);
                getPlayButton().setVisibility(View.INVISIBLE);
                statusIcon.setImageResource(Drawables.download_icon);
                // Reads the holder's fields at call time, so the click uses the values stored by
                // the latest bindMessage or restoreState.
                bindDownloadClick(getRemoteUri(), getDuration(), getFileRowId(), getLocalPath());
            }

            @Override
            protected void showPreview() {
                statusIcon.setVisibility(View.VISIBLE);
                getPlayButton().setVisibility(View.INVISIBLE);
                // The play button stays hidden while startLoading runs, so no playback click is
                // available during loading.
                startLoading();
            }
        };
    }

    /**
     * Splits durationMs into whole minutes and remaining seconds and formats each through a plural
     * resource, joining them with no separator. For example, 75000 ms gives 1 minute and 15
     * seconds, while 60000 ms gives the minutes part only, because a zero part is skipped. An
     * unset duration of 0 gives "", and without a view context the result is also "".
     */
    private String getDurationText() {
        Context context = getViewContext();
        if (context == null) {
            return "";
        }

        Resources resources = context.getResources();

        int minutes = durationMs / 1000 / 60;
        int seconds = durationMs / 1000 % 60;

        StringBuilder durationString = new StringBuilder();
        if (minutes > 0) {
            String minuteFormat = resources.getQuantityString(Plurals.minutes, minutes);
            durationString.append(String.format(minuteFormat, minutes));
        }
        if (seconds > 0) {
            String secondsFormat = resources.getQuantityString(Plurals.seconds, seconds);
            durationString.append(String.format(secondsFormat, seconds));
        }

        return durationString.toString();
    }

    private String getPlayingStatusText() {
        if (playing) {
            return getViewContext().getString(Strings.playing_status);
        } else {
            return "";
        }
    }

    /**
     * The animated Integer is in milliseconds, matching the bar maximum set when the animator is
     * created.
     */
    private void updateProgress(ValueAnimator animation) {
        progressBar.setProgress((Integer) animation.getAnimatedValue());
    }

    /**
     * When the connection for messageId is down, the controller shows its failure state; otherwise
     * the messaging controller starts a VOICE download with messageId passed in both id slots.
     */
    private void downloadVoice(String remoteUri, long duration, long fileRowId, String localPath, View v) {
        /* No connection ? */
        if (!AppContainer.getInstance().getMessagingController().connectionManager.isConnected(messageId)) {
            Logger.instance.debug("AmsConsumerVoiceViewHolder", "onClick: Socket not ready, play fail animation");
            loadStatusHolder.showFailure();
        } else {
            Logger.instance.debug("AmsConsumerVoiceViewHolder", "onClick: Download voice file " + remoteUri);
            AppContainer.getInstance().getMessagingController().startDownloadPhoto(DocumentType.VOICE, messageId, messageId, remoteUri, duration, fileRowId, localPath);
        }
    }

    /**
     * The playing flag alone decides between stop and play, so it must stay in step with the
     * player through setPlayingState.
     */
    private void onPlayPauseClicked(String filePath, View v) {
        if (playing) {
            Logger.instance.debug("AmsConsumerVoiceViewHolder", "Play/pause button clicked. Stop playing");
            stopPlaying();
        } else {
            Logger.instance.debug("AmsConsumerVoiceViewHolder", "Play/pause button clicked. Start playing file: " + filePath);
            playVoiceMessage(filePath);
        }
    }

    private void bindDownloadClick(String remoteUri, long duration, long fileRowId, String localPath) {
        // The lambda captures the arguments as they are at bind time.
        this.downloadButton.setOnClickListener((v) -> downloadVoice(remoteUri, duration, fileRowId, localPath, v));
    }

    /**
     * Runs asynchronously. On success it shows the formatted time, stores durationMs and refreshes
     * the accessibility text. On error it shows "00:00" and leaves durationMs unchanged.
     */
    private void loadDuration(String voiceFilePath) {
        AudioPlayer.fetchDuration(voiceFilePath, new ChatCallback<Integer, Throwable>() {

            @Override
            public void onSuccess(Integer millis) {
                showDuration(millis);
            }

            @Override
            public void onError(Throwable error) {
                onFailure((Exception) error);
            }

            public void onFailure(Exception e) {
                Logger.instance.error("AmsConsumerVoiceViewHolder", "onError: error getting the voice file duration. Set 00:00", e);
                getDurationView().setVisibility(View.VISIBLE);
                getDurationView().setText("00:00");
                refreshDescription();
            }

            public void showDuration(Integer millis) {
                Logger.instance.debug("AmsConsumerVoiceViewHolder", "onSuccess: set the duration string from milliseconds: " + millis);
                getDurationView().setVisibility(View.VISIBLE);
                getDurationView().setText(TimeFormatter.formatDuration(millis));
                setDurationMs(millis);
                refreshDescription();
            }
        });
    }

    private void bindPlayClick(String voiceFilePath) {
        this.playButton.setOnClickListener((v) -> onPlayPauseClicked(voiceFilePath, v));
    }

    /**
     * Passing false cancels progressAnimator with no null check, so a playback start or
     * setCurrentPlaying must have created the animator first.
     */
    private void setPlayingState(boolean playing) {
        this.playing = playing;

        Drawable playPauseButtonDrawable;

        if (playing) {
            playPauseButtonDrawable = ContextCompat.getDrawable(itemView.getContext(), Drawables.pause_icon);
            playButton.setContentDescription(AppContext.instance.getApplicationContext().getString(Strings.pause_description));
        } else {
            playPauseButtonDrawable = ContextCompat.getDrawable(itemView.getContext(), Drawables.play_icon);
            playButton.setContentDescription(AppContext.instance.getApplicationContext().getString(Strings.play_description));
            progressAnimator.cancel();
            progressBar.setProgress(0);
        }

        playButton.setImageDrawable(playPauseButtonDrawable);
        // The accessibility label includes the playing status, so it is rebuilt after every change
        // of the flag.
        refreshDescription();
    }

    /**
     * @param voiceFilePath path of the voice file to be played
     *                      plays the audio file and defines the playback progress bar
     */
    public void playVoiceMessage(String voiceFilePath) {
        Logger.instance.debug("AmsConsumerVoiceViewHolder", "playVoiceMessage: play audio file: " + voiceFilePath);

        // This registration lasts until completion, stopPlaying or recycle removes it.
        audioPlayer.getListeners().add(this);

        // Stops the player's current audio before this file is started.
        audioPlayer.stop();
        // The file path serves both as the audio identifier and as the source.
        audioPlayer.play(voiceFilePath, voiceFilePath, new AudioPlayer.PlaybackListener() {
            @Override
            public void onPlaybackStarted(String audioIdentifier, int location) {
                setPlayingState(true);

                // The reported location serves as the bar maximum and as the animation length in
                // milliseconds. For example, 8000 fills the bar from 0 to 8000 linearly over 8
                // seconds.
                progressAnimator = ValueAnimator.ofInt(0, location);
                progressAnimator.setDuration(location);
                progressAnimator.setInterpolator(new LinearInterpolator());
                progressBar.setMax(location);
                progressAnimator.addUpdateListener(VoiceMessageViewHolder.this::updateProgress);
                progressAnimator.start();
            }

            @Override
            public void onPlaybackCompleted(boolean completed, String audioIdentifier) {
                Logger.instance.debug("AmsConsumerVoiceViewHolder", "onPlaybackCompleted: audio playback reached end of file");
                // Unregisters first, then resets the icon and progress through
                // setPlayingState(false).
                getAudioPlayer().getListeners().remove(VoiceMessageViewHolder.this);
                setPlayingState(false);
            }
        });
    }

    /**
     * Re-binds this holder to audio that is already playing without restarting it. The animation
     * covers only the remaining part: with location 3000 and duration 10000, the bar has max 10000
     * and animates from 3000 to 10000 over 7000 ms.
     */
    public void setCurrentPlaying(String filePath, int location, int duration) {
        Logger.instance.debug("AmsConsumerVoiceViewHolder", "setCurrentPlaying: binding currently playing file. FilePath = " + filePath + ", Location = " + location + ", Duration = " + duration);

        // The true branch does not touch progressAnimator, so calling it before the animator
        // exists is fine.
        setPlayingState(true);

        audioPlayer.getListeners().add(this);

        Logger.instance.debug("AmsConsumerVoiceViewHolder", "setCurrentPlaying: current location: " + audioPlayer.getCurrentLocation());

        progressAnimator = ValueAnimator.ofInt(location, duration);
        progressAnimator.setDuration(duration - location);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressBar.setMax(duration);
        progressAnimator.addUpdateListener(this::updateProgress);
        progressAnimator.start();

        // attach keeps the running playback instead of starting it again, which is why
        // onPlaybackStarted has nothing to do here.
        audioPlayer.attach(filePath, new AudioPlayer.PlaybackListener() {
            @Override
            public void onPlaybackStarted(String audioIdentifier, int location) {
                // ignore, we already started
            }

            @Override
            public void onPlaybackCompleted(boolean interrupted, String audioIdentifier) {
                Logger.instance.debug("AmsConsumerVoiceViewHolder", "onPlaybackCompleted: audio playback reached end of file");
                getAudioPlayer().getListeners().remove(VoiceMessageViewHolder.this);
                setPlayingState(false);
            }
        });
    }

    @Override
    public void refreshDescription() {
        Context context = getViewContext();
        if (context != null) {
            String description = context.getResources().getString(Strings.voice_message);
            String hint = context.getResources().getString(Strings.message_prefix);
            contentView.setContentDescription(hint + " " + description);

            // Message type, duration, time text and playing status
            setAccessibilityLabel(description + ", " + getDurationText() + ", " + getTimestampText() + ", " + getPlayingStatusText());
        }
    }

    /**
     * The localPath parameter decides the branch, while the field is filled from the message
     * details and is passed on to download requests. A non-empty path binds play, otherwise
     * download.
     */
    public void bindMessage(String localPath, Preview.PreviewStatus loadStatus, MessageDetails messageDetails) {
        // The duration stays hidden until loadDuration shows it.
        durationView.setVisibility(View.INVISIBLE);
        remoteUri = messageDetails.getFile().getUri();
        duration = messageDetails.getAudio().getDurationMs();
        fileRowId = messageDetails.getFile().getRowId();
        this.localPath = messageDetails.getAudio().getPath();

        // TextUtils.isEmpty treats null and "" alike, so both take the download branch.
        if (!TextUtils.isEmpty(localPath)) {
            Logger.instance.debug("AmsConsumerVoiceViewHolder", downloadButton.hashCode() + " fullImagePath available loadStatus = " + loadStatus);

            playButton.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), Drawables.play_icon));
            loadDuration(localPath);
            bindPlayClick(localPath);
            loadStatusHolder.showFullImageStatus(loadStatus);
        } else {
            Logger.instance.debug("AmsConsumerVoiceViewHolder", downloadButton.hashCode() + " previewUri available loadStatus = " + loadStatus);
            bindDownloadClick(remoteUri, duration, fileRowId, this.localPath);
            loadStatusHolder.showPreviewStatus(loadStatus);
        }
    }

    @Override
    public void restoreState(Bundle state, ChatMessage message) {
        super.restoreState(state, message);

        loadStatusHolder.restoreState(state);

        fileRowId = state.getLong("EXTRA_FILE_ROW_ID", fileRowId);
        String localUrl = state.getString("EXTRA_LOCAL_URL", null);

        if (!downloaded && !TextUtils.isEmpty(localUrl)) {
            loadDuration(localUrl);
            bindPlayClick(localUrl);
        }

        refreshDescription();
    }

    @Override
    protected int resend(ChatMessage message, ChatMessage.ConsumerType source) {
        Logger.instance.debug("AmsConsumerVoiceViewHolder", "resend: resending message: " + Logger.instance.describe(message));
        // The resend uses the file row id from the last bind or restore, not the message.
        return AppContainer.getInstance().getMessagingController().resendMessage(message.getEventId(), message.getDialogId(), fileRowId, source, false);
    }

    @Override
    public void stopPlaying() {
        Logger.instance.debug("AmsConsumerVoiceViewHolder", "stopPlaying: stop playing audio file");
        audioPlayer.getListeners().remove(this);
        audioPlayer.stop();
        setPlayingState(false);
    }

    @Override
    public void recycle() {
        super.recycle();
        Logger.instance.debug("AmsConsumerVoiceViewHolder", "recycle: recycling AmsConsumerVoiceViewHolder");
        if (playing) {
            progressAnimator.cancel();
            progressBar.setProgress(0);
            audioPlayer.getListeners().remove(this);
        }
        downloaded = false;
        playing = false;
    }

    /**
     * These private accessors are read by the anonymous PreviewController to rebind the download
     * click.
     */
    private String getLocalPath() {
        return localPath;
    }

    private long getFileRowId() {
        return fileRowId;
    }

    private AudioPlayer getAudioPlayer() {
        return audioPlayer;
    }

    private TextView getDurationView() {
        return durationView;
    }

    private ImageView getPlayButton() {
        return playButton;
    }

    private long getDuration() {
        return duration;
    }

    private String getRemoteUri() {
        return remoteUri;
    }

    private void setDurationMs(int durationMs) {
        this.durationMs = durationMs;
    }
}
