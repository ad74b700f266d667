/*
 * Keeps a media-style notification for a playback service in step with that service's media
 * session. show() marks the session as playing and active. On its first successful run it
 * registers a controller callback and a receiver for the stop broadcast, then posts the
 * notification; cancel() undoes all of this. While started, the callback rebuilds the notification
 * on each playback-state change, or removes it when playback is stopped or none. The single
 * notification button sends the stop broadcast while playing, which onReceive turns into a stop on
 * the play controller; otherwise it starts the service with its play action.
 */
package us.jalvadex.live.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import us.jalvadex.live.R;
import us.jalvadex.live.activity.HomeActivity;
import us.jalvadex.live.player.MediaPlayController;
import us.jalvadex.live.service.MediaPlayBackService;

public class NotificationHelper extends BroadcastReceiver {

    /**
     * Shared instance, created lazily by getInstance.
     */
    private static NotificationHelper mInstance = null;

    /**
     * Every notify and cancel here uses this id, so each rebuilt notification replaces the one
     * already shown.
     */
    private static final int NOTIFICATION_ID = 896;
    /**
     * Request code shared by the pause, play and content PendingIntents built in this class.
     */
    private static final int REQUEST_CODE = 987;

    private NotificationManagerCompat mNotificationManager;
    private MediaSessionCompat.Token mSessionToken;
    private PendingIntent mPauseIntent;
    private PendingIntent mPlayIntent;

    /**
     * True between a successful show() and the next cancel(); updateSessionToken also checks it to
     * decide whether a new controller gets the callback.
     */
    private boolean mStarted;
    private MediaPlayBackService mMediaPlayBackService;
    /**
     * Last playback state seen; createNotification returns null while this is null.
     */
    private PlaybackStateCompat mPlaybackState;
    private MediaControllerCompat mMediaController;
    private MediaControllerCompat.TransportControls mTransportControls;

    /**
     * After the first call the argument is ignored, and every caller gets the instance built for
     * the first service.
     */
    public static synchronized NotificationHelper getInstance(MediaPlayBackService mediaPlayBackService){
        if( mInstance == null ) mInstance = new NotificationHelper(mediaPlayBackService);

        return mInstance;
    }

    /**
     * Registered on the controller only while the notification is started.
     */
    private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
            Log.d("MyErr", "mPlaybackState:" +state);
            mPlaybackState = state;
            // Stopped or none removes the notification through cancel(). Any other state, such as
            // paused or playing, reposts under the same id, replacing the old notification.
            if( state.getState() == PlaybackStateCompat.STATE_STOPPED || state.getState() == PlaybackStateCompat.STATE_NONE ) {
                NotificationHelper.this.cancel();
            } else {
                Notification notification = createNotification();
                if( notification != null ) mNotificationManager.notify(NOTIFICATION_ID, notification);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            Log.d("MyErr", "onMetadataChanged:" +metadata);

        }

        @Override
        public void onSessionDestroyed() {
            Log.d("MyErr", "onSessionDestroyed:");
            super.onSessionDestroyed();
            try {
                // Re-reads the session token so a replacement session gets a fresh controller; an
                // unchanged token leaves everything as is.
                updateSessionToken();
            } catch (RemoteException e) {
            }
        }
    };


    /**
     * The service's media session must already exist, because updateSessionToken reads its token
     * to build the controller that show() and cancel() use.
     */
    public NotificationHelper(MediaPlayBackService mediaPlayBackService) {
        mMediaPlayBackService = mediaPlayBackService;
        mNotificationManager = NotificationManagerCompat.from(mMediaPlayBackService);

        try {
            updateSessionToken();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        String pkg = mMediaPlayBackService.getPackageName();

        // Pause sends a package-scoped broadcast of the stop action, which reaches onReceive only
        // after show() has registered this receiver. FLAG_CANCEL_CURRENT replaces any earlier
        // PendingIntent with the same request code and intent.
        mPauseIntent = PendingIntent.getBroadcast(mMediaPlayBackService,
                REQUEST_CODE,
                new Intent(MediaPlayBackService.ACTION_STOP)
                        .setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        // Play starts the service with its play action.
        mPlayIntent = PendingIntent.getService(mMediaPlayBackService,
                REQUEST_CODE,
                new Intent(MediaPlayBackService.ACTION_PLAY)
                        .setClass(mMediaPlayBackService, MediaPlayBackService.class),
                PendingIntent.FLAG_CANCEL_CURRENT);

    }

    /**
     * 노티바 관련
     */

    public void show() {
        // Puts the session in the playing state at position 0 with speed 1, so the state read
        // below selects the pause button.
        mMediaPlayBackService.getMediaSessionCompat().setPlaybackState(new PlaybackStateCompat.Builder()
                        .setState(PlaybackStateCompat.STATE_PLAYING, 0L, 1)
                        .setActions(PlaybackStateCompat.ACTION_PLAY)
                        .build());
        mMediaPlayBackService.getMediaSessionCompat().setActive(true);

        // Registration happens once per start; calling show() again while started only updates the
        // session state, which the registered callback then reacts to.
        if( !mStarted ) {
            mPlaybackState = mMediaController.getPlaybackState();
            Notification notification = createNotification();
            // If no state could be read, nothing is registered and mStarted stays false, so the
            // next show() tries again.
            if (notification != null) {
                mMediaController.registerCallback(mCb);
                IntentFilter filter = new IntentFilter();
                filter.addAction(MediaPlayBackService.ACTION_STOP);
                mMediaPlayBackService.registerReceiver(this, filter);
                mNotificationManager.notify(NOTIFICATION_ID, notification);
                mStarted = true;
            }
        }
    }

    public void cancel() {
        if (mStarted) {
            mStarted = false;
            // Playback is stopped before the callback is detached.
            mMediaController.getTransportControls().stop();
            mMediaController.unregisterCallback(mCb);
            // unregisterReceiver throws IllegalArgumentException when this receiver is not
            // registered; that exception is caught here.
            try {
                mNotificationManager.cancel(NOTIFICATION_ID);
                mMediaPlayBackService.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
            }
            mNotificationManager.cancel(NOTIFICATION_ID);
        }
    }
    
    /**
     * Rebuilds the controller only when the token differs from the stored one. For example, on the
     * first call the stored token is null and the fresh one is not, so a controller is created. If
     * the fresh token is null, the callback is dropped but the old controller object stays.
     */
    private void updateSessionToken() throws RemoteException {
        MediaSessionCompat.Token freshToken = mMediaPlayBackService.getMediaSessionCompat().getSessionToken();

        if ( (mSessionToken == null && freshToken != null) ||
                (mSessionToken != null && !mSessionToken.equals(freshToken))) {
            if (mMediaController != null) {
                mMediaController.unregisterCallback(mCb);
            }
            mSessionToken = freshToken;
            if (mSessionToken != null) {
                mMediaController = new MediaControllerCompat(mMediaPlayBackService, mSessionToken);
                mTransportControls = mMediaController.getTransportControls();
                // Re-attaches the callback only if show() has already started the notification.
                if (mStarted) {
                    mMediaController.registerCallback(mCb);
                }
            }
        }               
    }
    
    /**
     * Builds the notification from mPlaybackState, so a null state yields no notification.
     */
    private Notification createNotification() {
        if (mPlaybackState == null) {
            return null;
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                mMediaPlayBackService);
        // Index of the play/pause action, the only action added, which is also the one shown in
        // the compact view.
        int playPauseButtonPosition = 0;
        addPlayPauseAction(notificationBuilder);

        // The artwork bitmap is decoded again on every rebuild.
        Bitmap art = BitmapFactory.decodeResource(mMediaPlayBackService.getResources(),
                R.mipmap.notification_artwork);

        NotificationCompat.Style miniPlayer = new NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(playPauseButtonPosition)
                .setMediaSession(mMediaPlayBackService.getMediaSessionCompat().getSessionToken());

        notificationBuilder
                .setStyle(miniPlayer)
                .setColor(mMediaPlayBackService.getResources().getColor(R.color.notification_background))
                .setSmallIcon(R.mipmap.notification_icon)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setUsesChronometer(true)
                .setContentIntent(createContentIntent())
                .setContentTitle("YTN RADIO")
                .setContentText("YTN USA 생방송을 듣고 계십니다")
                .setLargeIcon(art);

        // Overrides the when time, chronometer and ongoing flag set above according to the current
        // state.
        setNotificationPlaybackState(notificationBuilder);

        return notificationBuilder.build();
    }

    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        String label;
        int icon;
        PendingIntent intent;
        // Playing shows pause wired to the stop broadcast; any other state shows play wired to
        // starting the service.
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            label = mMediaPlayBackService.getString(R.string.pause);
            icon = R.mipmap.ic_pause_white_48dp;
            intent = mPauseIntent;
        } else {
            label = mMediaPlayBackService.getString(R.string.play);
            icon = R.mipmap.ic_play_arrow_white_48dp;
            intent = mPlayIntent;
        }
        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {
      if (mPlaybackState == null) {
          cancel();
          return;
      }

        // Setting when to now minus the position makes the chronometer show elapsed playback. For
        // example, a position of 30000 ms sets a start 30 s ago, displayed as 0:30.
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING
                && mPlaybackState.getPosition() >= 0) {
            builder.setWhen(System.currentTimeMillis() - mPlaybackState.getPosition())
                    .setShowWhen(true)
                    .setUsesChronometer(true);
        } else {
            builder.setWhen(0)
                    .setShowWhen(false)
                    .setUsesChronometer(false);
        }

        // Make sure that the notification can be dismissed by the user when we are not playing:
        builder.setOngoing(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING);
    }

    /**
     * Tapping opens HomeActivity; SINGLE_TOP reuses it when it is already on top of its task.
     */
    private PendingIntent createContentIntent() {
        Intent openUI = new Intent(mMediaPlayBackService, HomeActivity.class);
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(mMediaPlayBackService, REQUEST_CODE, openUI,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Log.d("MyErr", "onReceive2:" +action);
        // Only the stop action is handled, matching the filter registered in show().
        switch (action) {
            case MediaPlayBackService.ACTION_STOP:
                MediaPlayController.getInstance(context).stop();
                break;
        }
    }
}
