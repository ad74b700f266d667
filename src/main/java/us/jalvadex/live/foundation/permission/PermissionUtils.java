/*
 * Checks whether runtime permissions are granted and, for some calls, starts the grant flow. The
 * four named checks and the Fragment overload use a private helper that counts every permission as
 * granted when Utils.hasMarshmallow() is false. hasPermission(Context, …) and hasAllPermissions
 * ask ContextCompat directly instead. The Fragment overload and checkSettingPermission have side
 * effects: they show a dialog, request the permission or open a system settings screen, then
 * return false, so the caller must check again once the user comes back.
 */
package us.jalvadex.live.foundation.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import us.jalvadex.live.R;
import us.jalvadex.live.utils.DialogUtils;
import us.jalvadex.live.utils.NaviUtil;
import us.jalvadex.live.utils.Utils;

public class    PermissionUtils {
    /**
     * Returns true without asking the system when Utils.hasMarshmallow() is false, so on those
     * devices callers of the named checks below never see a denial.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean checkSelfPermission(Context context, String permission) {
        if (!Utils.hasMarshmallow()) {
            return true;
        }
        return (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkLocationPermission(Context context) {
        return checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasReadSMSPermission(Context context) {
        return checkSelfPermission(context, Manifest.permission.READ_SMS);
    }

    public static boolean hasReadExternalStorage(Context context) {
        return checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean hasReadContactPermission(Context context) {
        return checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
    }

    /**
     * A null or empty permission name counts as granted. Any other name goes to the
     * support-library check whatever the platform level.
     */
    public static boolean hasPermission(Context context, String permission) {
        return TextUtils.isEmpty(permission) || (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns true only when the permission is already held. Otherwise it returns false at once
     * and does one of two things. It may show a confirm dialog whose yes opens the app settings
     * through NaviUtil with requestCode, or it may ask the system directly. Either way the outcome
     * arrives later through the fragment's callbacks under the same requestCode. The fragment must
     * be attached, because its context and activity are both used.
     */
    public static boolean hasPermission(final Fragment fragment, String permission, final int requestCode) {
        boolean hasPermission = true;

        if (!PermissionUtils.checkSelfPermission(fragment.getContext(), permission)) {
            // True when the user has denied before without choosing never to be asked again, so
            // the dialog explains the need before sending them to settings.
            if (ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), permission)) {
                DialogUtils.showConfirmDialog(fragment.getContext(), R.string.error_permission_title, R.string.error_permission_message,
                        new DialogUtils.ConfirmDialogResultListener() {
                            @Override
                            public void onClick(boolean yes) {
                                if(yes) {
                                    NaviUtil.showAppSetting(fragment, requestCode);
                                }
                            }
                        });

                hasPermission = false;
            } else {
                fragment.requestPermissions(new String[]{permission}, requestCode);
                hasPermission = false;
            }
        }

        return hasPermission;
    }

    /**
     * A null or empty array counts as all granted. The loop stops at the first missing permission.
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        if (permissions != null) {
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Unlike hasAllPermissions, this expects a non-null array. It returns true as soon as any one
     * permission needs an explanation.
     */
    public static boolean needShowRequestPermissionRationale(AppCompatActivity activity, String[] permissions) {
        boolean isShowMessage = false;
        for (int i = 0; i < permissions.length; i++) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    activity, permissions[i])) {
                isShowMessage = true;
                break;
            }
        }
        return isShowMessage;
    }

    /**
     * Returns true below API 23 or when the app may already write system settings. Otherwise it
     * opens the system screen for this package and returns false without waiting for the user.
     */
    public static boolean checkSettingPermission(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                // Required because the context may not be an Activity, and starting an activity
                // from such a context needs the new-task flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                return false;
            }
        }

        return true;
    }
}
