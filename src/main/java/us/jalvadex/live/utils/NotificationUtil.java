/*
 * Posts and removes one ongoing notification that shows a message as ticker text and opens
 * HomeActivity when tapped. show and cancel share NOTIFICATION_ID, so each show replaces the
 * previous one and cancel removes it.
 */
package us.jalvadex.live.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import us.jalvadex.live.R;
import us.jalvadex.live.activity.HomeActivity;

public class NotificationUtil {

    private static final int NOTIFICATION_ID = 78674;

    public static void show(Context context, String msg) {
        int icon = R.mipmap.ic_launcher;
        CharSequence tickerText = msg;
        long when = System.currentTimeMillis();

        // Only the icon, ticker text and post time are set; no title or content text.
        Notification notification = new Notification(icon, tickerText, when);
        // Together these flags keep the notification from being dismissed by the user, so only
        // cancel() removes it.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        Intent notificationIntent = new Intent(context.getApplicationContext(), HomeActivity.class);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
        // reused with its extras updated.
        notification.contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_ID, notification);
    }

    public static void cancel(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_ID);
    }


}
