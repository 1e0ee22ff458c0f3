package utils;

import android.media.MediaPlayer;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import core.ChatCallback;
import crypto.VoicePlaybackListener;
import errors.ErrorCode;
import logging.Logger;
import tasks.TaskRunner;

/**
 * The one voice-message player of the SDK: plays one audio file at a time and tells the
 * playback listener when it starts and when it ends.
 */
public class AudioPlayer {

    public interface PlaybackListener {
        /** location is the length of the audio in ms. */
        void onPlaybackStarted(String audioIdentifier, int location);

        /** interrupted is true when playback was stopped before the end. */
        void onPlaybackCompleted(boolean interrupted, String audioIdentifier);
    }

    private static final String TAG = "AudioPlayer";

    private final Set<VoicePlaybackListener> listeners = new CopyOnWriteArraySet<>();
    private MediaPlayer player;
    private String currentIdentifier;
    private PlaybackListener playbackListener;

    /**
     * The rows that show the current playback.
     */
    public Set<VoicePlaybackListener> getListeners() {
        return listeners;
    }

    /**
     * Stops what is playing and plays the file at path.
     */
    public synchronized void play(String path, String audioIdentifier, PlaybackListener listener) {
        stop();
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (IOException e) {
            Logger.error(TAG, ErrorCode.ERR_00000000, "Failed to play " + path, e);
            mediaPlayer.release();
            listener.onPlaybackCompleted(true, audioIdentifier);
            return;
        }
        player = mediaPlayer;
        currentIdentifier = audioIdentifier;
        playbackListener = listener;
        mediaPlayer.setOnCompletionListener(mp -> finish(false));
        mediaPlayer.start();
        listener.onPlaybackStarted(audioIdentifier, mediaPlayer.getDuration());
    }

    /**
     * Reads the length in ms of the audio file at path off the main thread; the callback hears it
     * on the main thread.
     */
    public static void fetchDuration(String path, ChatCallback<Integer, Throwable> callback) {
        TaskRunner.execute(() -> {
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                int duration = mediaPlayer.getDuration();
                TaskRunner.runOnMainThread(() -> callback.onSuccess(duration));
            } catch (IOException | RuntimeException e) {
                TaskRunner.runOnMainThread(() -> callback.onError(e));
            } finally {
                mediaPlayer.release();
            }
        });
    }

    /**
     * Hands the end of the current playback to listener when audioIdentifier is what is playing.
     */
    public synchronized void attach(String audioIdentifier, PlaybackListener listener) {
        if (plays(audioIdentifier)) {
            playbackListener = listener;
        }
    }

    /**
     * Length in ms of the current playback when audioIdentifier is what is playing; 0 otherwise.
     */
    public synchronized int getDuration(String audioIdentifier) {
        return plays(audioIdentifier) ? player.getDuration() : 0;
    }

    private boolean plays(String audioIdentifier) {
        return player != null && audioIdentifier != null && audioIdentifier.equals(currentIdentifier);
    }

    /**
     * Position of the current playback in ms; 0 when nothing plays.
     */
    public synchronized int getCurrentLocation() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    /**
     * Stops what is playing, if anything.
     */
    public synchronized void stop() {
        if (player != null) {
            player.stop();
            finish(true);
        }
    }

    private synchronized void finish(boolean interrupted) {
        MediaPlayer mediaPlayer = player;
        PlaybackListener listener = playbackListener;
        String identifier = currentIdentifier;
        player = null;
        playbackListener = null;
        currentIdentifier = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (listener != null) {
            listener.onPlaybackCompleted(interrupted, identifier);
        }
    }
}
