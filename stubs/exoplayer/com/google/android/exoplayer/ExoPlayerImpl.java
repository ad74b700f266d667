/*
 * Stand-in for ExoPlayer 1.x, which no registry serves: the player made by ExoPlayer.Factory. It
 * decodes nothing and plays no sound, but fetches the renderer's stream on a loader thread into a
 * buffer it discards, and reports the states of that fetch.
 */
package com.google.android.exoplayer;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExoPlayerImpl implements ExoPlayer {

    private final Handler mHandler;
    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();
    // Raised by every prepare and stop on the player's thread. Events of an older session are
    // dropped before posting and again on delivery.
    private volatile int mSession;
    private DataSource mDataSource;
    private boolean mPlayWhenReady;

    ExoPlayerImpl() {
        // Listeners are called on the looper of the thread that made the player.
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        endSession();
        final int session = mSession;
        // The app passes one renderer; its sample source is the one fetched.
        ExtractorSampleSource sampleSource = renderers[0].getSampleSource();
        final DataSource dataSource = sampleSource.getDataSource();
        final Uri uri = sampleSource.getUri();
        final byte[] buffer = new byte[sampleSource.getAllocator().getIndividualAllocationLength()];
        mDataSource = dataSource;
        reportState(session, STATE_PREPARING);
        // The loader starts from the looper, so events of calls made in this turn come first.
        post(session, () -> {
            Thread loader = new Thread(() -> load(session, dataSource, uri, buffer), "ExoPlayer loader");
            loader.setDaemon(true);
            loader.start();
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // The library's player calls onPlayerStateChanged at once, and only when this flag
        // changes. Here the flag is just stored, and onPlayWhenReadyCommitted is posted on every
        // call.
        mPlayWhenReady = playWhenReady;
        post(mSession, () -> {
            for (Listener listener : mListeners) {
                listener.onPlayWhenReadyCommitted();
            }
        });
    }

    @Override
    public void stop() {
        endSession();
        reportState(mSession, STATE_IDLE);
    }

    // The loader sees the new session and stops; closing its source ends a blocking open or read.
    private void endSession() {
        mSession++;
        if (mDataSource != null) {
            closeQuietly(mDataSource);
            mDataSource = null;
        }
    }

    // Runs on the loader thread until the end of the data, an error, or the end of the session.
    private void load(int session, DataSource dataSource, Uri uri, byte[] buffer) {
        try {
            dataSource.open(new DataSpec(uri));
            reportState(session, STATE_BUFFERING);
            boolean ready = false;
            while (session == mSession) {
                if (dataSource.read(buffer, 0, buffer.length) == -1) {
                    reportState(session, STATE_ENDED);
                    break;
                }
                // READY here only means that the first read returned data, and ENDED that the
                // source ran out. The library reports both from its renderers' buffering and end.
                if (!ready) {
                    ready = true;
                    reportState(session, STATE_READY);
                }
            }
        } catch (IOException e) {
            // After stop this comes from the closed source, and post drops it with the old session.
            ExoPlaybackException error = new ExoPlaybackException(e);
            post(session, () -> {
                for (Listener listener : mListeners) {
                    listener.onPlayerError(error);
                }
            });
        } finally {
            closeQuietly(dataSource);
        }
    }

    private void reportState(int session, int state) {
        post(session, () -> {
            for (Listener listener : mListeners) {
                listener.onPlayerStateChanged(mPlayWhenReady, state);
            }
        });
    }

    private void post(int session, Runnable event) {
        if (session != mSession) {
            return;
        }
        mHandler.post(() -> {
            if (session == mSession) {
                event.run();
            }
        });
    }

    private static void closeQuietly(DataSource dataSource) {
        try {
            dataSource.close();
        } catch (IOException ignored) {
            // The session is over; nothing is reported.
        }
    }
}
