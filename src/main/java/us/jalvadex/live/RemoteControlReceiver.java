/*
 * Handles broadcasts by their action: the pause action stops playback through the shared
 * MediaPlayController instance, and any other action is ignored.
 */
package us.jalvadex.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import us.jalvadex.live.player.MediaPlayController;

public class RemoteControlReceiver extends BroadcastReceiver{
    public final static String ACTION_PAUSE = "us.jalvadex.live.media.pause";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every received action is logged under the MyErr tag before dispatch.
        String action = intent.getAction() ;
        Log.d("MyErr", "onReceive1:" + action) ;
        switch (action){
            case ACTION_PAUSE:
                MediaPlayController.getInstance(context).stop();
                break;
        }
    }
}
