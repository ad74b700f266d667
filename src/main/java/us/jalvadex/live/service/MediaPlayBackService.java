/*
 * Media browser service that owns a media session and shows or hides a notification as the shared
 * MediaPlayController changes state. Start intents carrying ACTION_PLAY or ACTION_STOP drive the
 * controller directly; any other start intent goes to the session as a media-button event. The
 * session callbacks only call the defaults and log.
 */
package us.jalvadex.live.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import java.util.List;

import us.jalvadex.live.player.MediaPlayController;
import us.jalvadex.live.utils.NotificationHelper;

public class MediaPlayBackService
        extends MediaBrowserServiceCompat
        implements MediaPlayController.PlayStateListener{

    public static final String ACTION_PLAY = "us.jalvadex.live.media.play";
    public static final String ACTION_STOP = "us.jalvadex.live.media.stop";

    private MediaSessionCompat mMediaSessionCompat;
    private NotificationHelper mMediaNotificationManager;

    MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onStop() {
            super.onStop();
            Log.d("MyErr", "callback:onStop");
        }

        @Override
        public void onPlay() {
            super.onPlay();
            Log.d("MyErr", "callback:onPlay");
        }

        @Override
        public void onPause() {
            super.onPause();
            Log.d("MyErr", "callback:onPause");
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mMediaSessionCompat = new MediaSessionCompat(this, "MusicService");
        setSessionToken(mMediaSessionCompat.getSessionToken());
        mMediaSessionCompat.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
        );

        mMediaNotificationManager = new NotificationHelper(this);

        mMediaSessionCompat.setCallback(mediaSessionCallback);
        MediaPlayController.getInstance(this).addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMediaSessionCompat.release();
        MediaPlayController.getInstance(this).removeListener(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binder is returned, so the service is driven through start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Null intents are skipped; the return value comes from the base Service.
        if (intent != null) {
            if(ACTION_PLAY.equals(intent.getAction())) {
                MediaPlayController.getInstance(this).play();
            } else if(ACTION_STOP.equals(intent.getAction())) {
                MediaPlayController.getInstance(this).stop();
            } else {
                // handleIntent reads a media-button key event from the intent and passes it to the
                // session's callback.
                MediaButtonReceiver.handleIntent(mMediaSessionCompat, intent);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Returning null refuses media browser connections, so no client gets a browsable tree
        // from onLoadChildren.
        return null;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {

    }

    public MediaSessionCompat getMediaSessionCompat() {
        return mMediaSessionCompat;
    }

    @Override
    public void onStatusChanged(MediaPlayController.PlayState state) {
        // Ignores the given state and asks the controller instead. The notification shows during
        // PLAY or BUFFERING and is cancelled for STOP, ERROR and HOLD.
        if(MediaPlayController.getInstance(this).isPlaying()) {
            mMediaNotificationManager.show();
        } else {
            mMediaNotificationManager.cancel();
        }
    }
}
