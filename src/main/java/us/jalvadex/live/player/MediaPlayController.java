/*
 * Plays one audio stream, whose address comes from a string resource, through ExoPlayer, and turns
 * player, renderer and audio-focus events into a small PlayState that registered listeners
 * receive. play() requests focus and builds a fresh renderer on each start; stop() ends playback
 * and gives focus back. On focus loss the state is set to HOLD before stopping. HOLD survives the
 * player's idle callback and keeps the focus request alive, so a later focus gain restarts the
 * stream. A transient loss that allows ducking lowers the music volume instead, and the next gain
 * restores it.
 */
package us.jalvadex.live.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.util.Util;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

import us.jalvadex.live.R;

public class MediaPlayController
        implements
        ExoPlayer.Listener,
        MediaCodecAudioTrackRenderer.EventListener,
        AudioManager.OnAudioFocusChangeListener{

    /**
     * Allocator chunk of 64 KiB; with BUFFER_SEGMENT_COUNT the sample buffer totals 256 × 65,536 =
     * 16,777,216 bytes (16 MiB).
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 256;
    /**
     * Given to the player factory as milliseconds of media needed before starting (3000) and
     * before resuming after a stall (2000).
     */
    private static final int MINIMUM_BUFFER = 3000;
    private static final int MINIMUM_RE_BUFFER = 2000;

    private static MediaPlayController mInstance;
    private Context mContext;
    private Handler mHandler;
    private ExoPlayer mExoPlayer;
    private AudioManager mAudioManager;
    /**
     * Last state sent to listeners; starts as STOP and changes only through updateStatus.
     */
    private PlayState mPlayState = PlayState.STOP;
    private String mMediaUrl;

    private ArrayList<PlayStateListener> mPlayStateListeners;

    /**
     * Music volume to restore when focus returns after ducking; read once at construction and
     * again each time ducking starts.
     */
    private int mCurrentVolume;
    private boolean mIsDucked;

    public interface PlayStateListener {
        void onStatusChanged(PlayState state);
    }

    public enum PlayState {
        PLAY, BUFFERING, ERROR, STOP, HOLD
    }

    /**
     * Keeps the application context so the instance can outlive the caller. The Handler binds to
     * the calling thread's Looper and later carries renderer events, so construction needs a
     * thread with a Looper. The player is created for exactly one renderer, matching the single
     * audio renderer that play() prepares.
     */
    public MediaPlayController(Context context) {
        mContext = context.getApplicationContext();
        mHandler = new Handler();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mMediaUrl = context.getString(R.string.url_stream);
        mExoPlayer = ExoPlayer.Factory.newInstance(1, MINIMUM_BUFFER, MINIMUM_RE_BUFFER);
        mExoPlayer.addListener(this);
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mPlayStateListeners = new ArrayList<>();
    }

    /**
     * Synchronized so concurrent first calls build only one instance; later calls return it and
     * ignore their context.
     */
    public static synchronized MediaPlayController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MediaPlayController(context);
        }

        return mInstance;
    }

    public void addListener(PlayStateListener listener) {
        mPlayStateListeners.add(listener);
    }

    public void removeListener(PlayStateListener listener) {
        mPlayStateListeners.remove(listener);
    }

    /**
     * The result of the focus request is not checked, and playback starts either way. Each call
     * prepares a new renderer and data source, so every start after stop() opens the stream
     * afresh.
     */
    public void play() {
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mExoPlayer.prepare(getTrackRenderer());
        mExoPlayer.setPlayWhenReady(true);
    }

    public void stop() {
        // A stop for focus loss (HOLD) keeps the focus request, so that regaining focus resumes.
        if (mPlayState != PlayState.HOLD) {
            mAudioManager.abandonAudioFocus(this);
        }
        // The player then reports STATE_IDLE, which onPlayerStateChanged turns into STOP unless
        // the state is HOLD.
        mExoPlayer.stop();
    }

    /**
     * PLAY and BUFFERING count as active and lead to stop(); STOP, ERROR and HOLD all lead to
     * play().
     */
    public void togglePlay() {
        if (mPlayState == PlayState.PLAY || mPlayState == PlayState.BUFFERING) {
            stop();
        } else {
            play();
        }
    }

    public boolean isPlaying() {
        return (mPlayState == PlayState.PLAY || mPlayState == PlayState.BUFFERING);
    }

    public PlayState getPlayState() {
        return mPlayState;
    }

    public void setVolume(int newVolume) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
    }

    /**
     * The state is stored before any listener runs, so a listener that calls getPlayState or
     * isPlaying sees the new value. Listeners run in registration order and are notified even when
     * the state did not change.
     */
    private void updateStatus(PlayState playState) {
        mPlayState = playState;

        for(int i=0; i < mPlayStateListeners.size(); i++) {
            mPlayStateListeners.get(i).onStatusChanged(mPlayState);
        }
    }

    /**
     * ExoPlayer.Listener
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // PREPARING and READY are reported as PLAY.
        switch (playbackState) {
            case ExoPlayer.STATE_ENDED:
            case ExoPlayer.STATE_IDLE:
                // A stop for focus loss stays HOLD, so that regaining focus resumes.
                if (mPlayState != PlayState.HOLD) {
                    updateStatus(PlayState.STOP);
                }
                break;

            case ExoPlayer.STATE_BUFFERING:
                updateStatus(PlayState.BUFFERING);
                break;

            case ExoPlayer.STATE_PREPARING:
            case ExoPlayer.STATE_READY:
                updateStatus(PlayState.PLAY);
                break;
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {
        // Also reports PLAY when the player confirms the play-when-ready flag set by play().
        updateStatus(PlayState.PLAY);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // ERROR does not count as playing, so the next togglePlay() calls play().
        updateStatus(PlayState.ERROR);
    }

    /**
     * Builds the pipeline for one playback. An OkHttp-backed data source uses a user agent derived
     * from the app context. An extractor sample source buffers up to 16 MiB in 64 KiB chunks. The
     * audio renderer plays on the music stream with no DRM session manager. Renderer events reach
     * this object through mHandler.
     */
    private MediaCodecAudioTrackRenderer getTrackRenderer() {
        String userAgent = Util.getUserAgent(mContext, "YTN");
        Uri uri = Uri.parse(mMediaUrl);
        Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
        DataSource dataSource = new OkHttpDataSource(new OkHttpClient(), userAgent, null);
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator, BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);

        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource,
                MediaCodecSelector.DEFAULT, null, true, mHandler, this,AudioCapabilities.getCapabilities(mContext), AudioManager.STREAM_MUSIC
        );
        return audioRenderer;
    }

    /**
     * MediaCodecAudioTrackRenderer.EventListener
     */
    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
        updateStatus(PlayState.ERROR);
    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {
        updateStatus(PlayState.ERROR);
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {

    }

    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        updateStatus(PlayState.ERROR);
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
        updateStatus(PlayState.ERROR);
    }

    @Override
    public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {

    }

    /**
     * OnAudioFocusChangeListener
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus changes arrive here because play() registers this object with each focus request.
        switch(focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // HOLD marks a stop caused by focus loss. Gaining focus resumes only while the
                // state is still HOLD; otherwise it restores the volume saved by ducking.
                if (mPlayState == PlayState.HOLD) {
                    play();
                } else if (mIsDucked) {
                    mIsDucked = false;
                    setVolume(mCurrentVolume);
                }
                break;

            // HOLD is set before stop(), so stop() keeps the focus request and the idle callback
            // leaves HOLD in place. Nothing happens when the state is already STOP, ERROR or HOLD.
            case AudioManager.AUDIOFOCUS_LOSS:
                if(isPlaying()) {
                    updateStatus(PlayState.HOLD);
                    stop();
                }
                break;

            // Treated like a permanent loss: the stream is stopped rather than paused, and a
            // regain starts it from scratch.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if(isPlaying()) {
                    updateStatus(PlayState.HOLD);
                    stop();
                }
                break;

            // Lowers the music stream to 10% of its maximum, truncated. For example, a maximum of
            // 15 gives 15 × 10 / 100 = 1.5, which is set as 1. The volume in force beforehand is
            // saved for the next focus gain.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if(isPlaying()) {
                    mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mIsDucked = true;
                    int maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    float percentVol = 10;
                    int newVolume = (int) (maxVol * percentVol / 100);
                    setVolume(newVolume);
                }
                break;
        }
    }
}
