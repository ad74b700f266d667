/*
 * Plays the live radio stream end to end: the start/stop button in HomeActivity starts
 * MediaPlayBackService, the test runs that service itself, and MediaPlayController's state, the
 * button icon and the media notification are checked as the stream plays and stops.
 * MediaPlayController is a process-wide singleton reached through getInstance, so its static
 * instance is cleared by reflection before and after each test and each test builds one with its
 * own application. clickAndRunService stands in for the system, taking the service intent the
 * fragment started and delivering it with startCommand. Reflection also reaches the notification
 * helper's media controller so the test can play the host's part in the session.
 */
package us.jalvadex.live.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import newsserver.NewsServer;
import us.jalvadex.live.R;
import us.jalvadex.live.TestSupport;
import us.jalvadex.live.activity.HomeActivity;
import us.jalvadex.live.player.MediaPlayController.PlayState;
import us.jalvadex.live.service.MediaPlayBackService;

@RunWith(RobolectricTestRunner.class)
public class LiveRadioTest {

    /**
     * Id the tests look the playback notification up by; it has to equal the id the service posts
     * it with.
     */
    private static final int NOTIFICATION_ID = 896;

    private Application mApp;
    private NewsServer mServer;
    private ImageButton mButton;
    private ServiceController<MediaPlayBackService> mService;

    @Before
    public void setUp() throws Exception {
        // The controller is a process-wide singleton: a fresh one per test, made with this test's
        // application (and its AudioManager).
        resetController();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Stops playback and idles so the posted work runs before the service is destroyed and the
        // server closes.
        controller().stop();
        shadowOf(Looper.getMainLooper()).idle();
        if (mService != null) {
            mService.destroy();
        }
        if (mServer != null) {
            mServer.stop();
        }
        // Cleared again so the next test's getInstance doesn't hand back a controller bound to
        // this test's application.
        resetController();
    }

    @Test
    public void buttonPlaysWithNotificationAndStops() throws Exception {
        startApp(TestSupport.startServer());
        clickAndRunService();
        // PLAY comes only once the stream's first data was read from the server.
        TestSupport.idleUntil(() -> controller().getPlayState() == PlayState.PLAY);
        assertTrue(controller().isPlaying());
        // The button shows the pause icon while playing and the play icon once stopped.
        assertIcon(R.mipmap.ic_pause_circle_filled_black_48dp);
        // The notification exists only while playing; stopping removes it.
        assertNotNull(notificationManager().getNotification(NOTIFICATION_ID));

        clickAndRunService();
        TestSupport.idleUntil(() -> controller().getPlayState() == PlayState.STOP);
        assertIcon(R.mipmap.ic_play_circle_filled_black_48dp);
        assertNull(notificationManager().getNotification(NOTIFICATION_ID));
    }

    @Test
    public void notificationStopAndRemotePauseBroadcastsStop() throws Exception {
        startApp(TestSupport.startServer());
        // Each broadcast must bring the state fully back to STOP, so the next round starts again
        // from a click.
        for (String action : new String[] {"us.jalvadex.live.media.stop", "us.jalvadex.live.media.pause"}) {
            clickAndRunService();
            TestSupport.idleUntil(() -> controller().getPlayState() == PlayState.PLAY);
            mApp.sendBroadcast(new Intent(action));
            TestSupport.idleUntil(() -> controller().getPlayState() == PlayState.STOP);
            assertIcon(R.mipmap.ic_play_circle_filled_black_48dp);
        }
    }

    @Test
    public void audioFocusDucksRestoresAndHoldsOnLoss() throws Exception {
        startApp(TestSupport.startServer());
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        // Volume 12 is the baseline that ducking must later restore.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        clickAndRunService();
        TestSupport.idleUntil(() -> controller().getPlayState() == PlayState.PLAY);
        final List<PlayState> states = new ArrayList<>();
        // Records state changes from here on, so states.get(0) is the first change after PLAY.
        controller().addListener(states::add);
        // The system calls the listener the controller gave with its focus request.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking sets the music stream to a tenth of its maximum, by integer division: a maximum
        // of 15, for example, gives 1.
        assertEquals(max / 10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Regaining focus restores the volume saved before ducking.
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Focus lost while playing: held, not stopped for good, and regaining it resumes.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        shadowOf(Looper.getMainLooper()).idle();
        // HOLD, not STOP: isPlaying is false, yet a later AUDIOFOCUS_GAIN brings back PLAY with no
        // click.
        assertEquals(PlayState.HOLD, states.get(0));
        assertEquals(PlayState.HOLD, controller().getPlayState());
        assertFalse(controller().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        TestSupport.idleUntil(() -> controller().getPlayState() == PlayState.PLAY);
    }

    @Test
    public void pausedNotificationPlays() throws Exception {
        startApp(TestSupport.startServer());
        clickAndRunService();
        TestSupport.idleUntil(() -> controller().getPlayState() == PlayState.PLAY);
        // The host reports the session paused; the notification's button then plays.
        sessionController().executeOnPlaybackStateChanged(
                new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0L, 0f).build());
        shadowOf(Looper.getMainLooper()).idle();
        // actions[0] is the play/pause button, whose title follows the session state, so after
        // PAUSED it reads as play.
        Notification.Action action = notificationManager().getNotification(NOTIFICATION_ID).actions[0];
        assertEquals(mApp.getString(R.string.play), action.title.toString());
        // Stopped first so that PLAY afterwards can only come from the notification's intent.
        controller().stop();
        TestSupport.idleUntil(() -> controller().getPlayState() == PlayState.STOP);
        action.actionIntent.send();
        // Sending the PendingIntent only records a started service under Robolectric, so the test
        // delivers that intent to the service itself.
        mService.withIntent(shadowOf(mApp).getNextStartedService()).startCommand(0, 2);
        TestSupport.idleUntil(() -> controller().getPlayState() == PlayState.PLAY);
    }

    @Test
    public void serviceIgnoresIntentWithoutAction() {
        // A start intent without an action must leave the controller stopped.
        mService = Robolectric.buildService(MediaPlayBackService.class,
                new Intent(RuntimeEnvironment.getApplication(), MediaPlayBackService.class)).create().startCommand(0, 1);
        assertEquals(PlayState.STOP, controller().getPlayState());
    }

    @Test
    public void missingStreamGivesError() throws Exception {
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0);
        // An empty temp directory as the server root means the stream isn't found, so the
        // controller ends in ERROR and the button goes back to the play icon.
        startApp(NewsServer.start(TestSupport.PORT, Files.createTempDirectory("news").toFile()));
        clickAndRunService();
        TestSupport.idleUntil(() -> controller().getPlayState() == PlayState.ERROR);
        assertIcon(R.mipmap.ic_play_circle_filled_black_48dp);

        // Focus taken and given back by another app, with no ducking: the user's volume stays.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // With no ducking, no volume was saved to restore, so the 5 set after the error stays.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private void startApp(NewsServer server) {
        mServer = server;
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Kept for clicking and for reading its icon.
        mButton = (ImageButton) activity.findViewById(R.id.btnStartStop);
    }

    // Taps the button, then plays the host's part: runs the service the fragment started.
    private void clickAndRunService() throws Exception {
        mButton.performClick();
        Intent intent = shadowOf(mApp).getNextStartedService();
        // Confirms the fragment started this service.
        assertEquals(MediaPlayBackService.class.getName(), intent.getComponent().getClassName());
        // Built and created once per test; later clicks reuse it, so every start command reaches
        // the same instance.
        if (mService == null) {
            mService = Robolectric.buildService(MediaPlayBackService.class, intent).create();
            // The host's session state, which Robolectric does not carry to the helper's controller.
            sessionController().setPlaybackState(
                    new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0L, 1f).build());
        }
        mService.withIntent(intent).startCommand(0, 1);
    }

    // The host's side of the notification helper's session controller.
    private ShadowMediaController sessionController() throws Exception {
        // Reflection into the service's mMediaNotificationManager, then its mMediaController,
        // reaching the platform MediaController whose shadow can set or push playback states.
        Object helper = field(MediaPlayBackService.class, "mMediaNotificationManager").get(mService.get());
        MediaControllerCompat compat = (MediaControllerCompat) field(helper.getClass(), "mMediaController").get(helper);
        return shadowOf((MediaController) compat.getMediaController());
    }

    private void assertIcon(int resId) {
        // Compares the resource id the drawable was created from, since the drawables themselves
        // can't be compared.
        assertEquals(resId, shadowOf(mButton.getDrawable()).getCreatedFromResId());
    }

    private ShadowNotificationManager notificationManager() {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private MediaPlayController controller() {
        // Always goes through getInstance, so after resetController the singleton is made anew
        // with this test's application.
        return MediaPlayController.getInstance(mApp);
    }

    private static void resetController() throws Exception {
        // The field is static, so no target object is needed and null is passed.
        field(MediaPlayController.class, "mInstance").set(null, null);
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
