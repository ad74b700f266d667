/*
 * showConfirmDialog builds an alert from string resources with the platform's OK and Cancel
 * labels, shows it at once and reports the button pressed to the listener.
 */
package us.jalvadex.live.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DialogUtils {

    public interface ConfirmDialogResultListener {
        void onClick(boolean yes);
    }

    /**
     * OK reports true and Cancel false.
     */
    public static void showConfirmDialog(Context context, int titleRes, int messageRes, final ConfirmDialogResultListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is used without a null check. Closing the dialog with back
                        // or an outside touch presses neither button, so the listener is not
                        // called at all.
                        listener.onClick(true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(false);
                    }
                })
                .show();
    }
}
