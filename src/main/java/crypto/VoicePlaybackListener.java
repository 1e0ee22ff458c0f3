package crypto;

/**
 * A row that shows voice playback and stops showing it on request.
 */
public interface VoicePlaybackListener {

    void stopPlaying();
}
