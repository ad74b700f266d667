/*
 * Tests the outcomes of BaseFragment.checkPermissionForEvent and the PermissionUtils helpers.
 * Probe is an empty BaseFragment added to a real HomeActivity so the check can request permissions
 * through it, while the shadow activity records each request and each started activity. Calls in
 * the first test depend on their order: whether a permission was asked for before and whether a
 * rationale should be shown decide between a new system request and the settings dialog.
 */
package us.jalvadex.live.fragment.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import us.jalvadex.live.activity.HomeActivity;
import us.jalvadex.live.foundation.permission.PermissionUtils;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String CONTACTS = Manifest.permission.READ_CONTACTS;

    /**
     * Returns 0 as its content layout; the tests only need it attached.
     */
    public static class Probe extends BaseFragment {
        @Override
        protected int onGetContentLayout() {
            return 0;
        }
    }

    @Test
    public void deniedEventAsksThroughDialogThenSettings() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Probe probe = new Probe();
        // commitNow attaches the fragment at once, so its permission requests can go through the
        // activity.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, probe).commitNow();

        // First asks are system requests.
        assertFalse(probe.checkPermissionForEvent(CAMERA));
        // Robolectric grants nothing by default, so each check returns false and requests only the
        // permission it was given.
        assertArrayEquals(new String[]{CAMERA}, lastRequest(activity));
        assertFalse(probe.checkPermissionForEvent(CONTACTS));
        assertArrayEquals(new String[]{CONTACTS}, lastRequest(activity));
        // Denied once, with a rationale: asked again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        // With a rationale to show, the same permission is requested again rather than sent to the
        // dialog.
        assertFalse(probe.checkPermissionForEvent(CAMERA));
        assertArrayEquals(new String[]{CAMERA}, lastRequest(activity));

        // Asked before and no rationale: denied for good, so the dialog leads to the settings.
        assertFalse(probe.checkPermissionForEvent(CONTACTS));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button opens this app's details page in system settings; idling lets the
        // work the click posts run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data is a package URI naming this app, which tells the settings screen which app to
        // show.
        assertEquals("package:us.jalvadex.live", intent.getDataString());
    }

    private static String[] lastRequest(HomeActivity activity) {
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    }

    @Test
    public void permissionUtilsChecks() {
        Context c = RuntimeEnvironment.getApplication();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(CAMERA, CONTACTS);
        // Every permission in the array must be granted; denying one makes the result false.
        assertTrue(PermissionUtils.hasAllPermissions(c, new String[]{CAMERA, CONTACTS}));
        app.denyPermissions(CONTACTS);
        assertFalse(PermissionUtils.hasAllPermissions(c, new String[]{CAMERA, CONTACTS}));
        // A null array means nothing to check and returns true.
        assertTrue(PermissionUtils.hasAllPermissions(c, null));
        assertTrue(PermissionUtils.hasPermission(c, ""));
        // CONTACTS was denied above, so it is no longer held even though it was granted first.
        assertFalse(PermissionUtils.hasPermission(c, CONTACTS));
    }
}
