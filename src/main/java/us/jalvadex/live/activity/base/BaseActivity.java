/*
 * Base for the app's activities: it turns on the action bar's up arrow, maps that arrow to back,
 * routes hardware volume keys to the music stream while resumed, and can register one dynamic
 * broadcast receiver. A subclass opts in by returning action names from onSetBroadCastListener,
 * then gets each matching broadcast through onBroadcastReceived; the receiver is released in
 * onDestroy.
 */
package us.jalvadex.live.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public abstract class BaseActivity extends AppCompatActivity{
    BroadcastReceiver mBroadcastReceiver;
    /**
     * Set to true in onSaveInstanceState and in onDestroy; nothing in this class resets it.
     */
    boolean isDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String[] broadcastFilter = onSetBroadCastListener();
        if (broadcastFilter != null) {
            setBroacastReceiver(broadcastFilter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return  super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isDestroyed = true;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver();
        isDestroyed = true;
        super.onDestroy();
    }

    /**
     * Returning null, the default, registers no receiver.
     */
    protected String[] onSetBroadCastListener(){
        return null;
    };

    protected void onBroadcastReceived(final String type, final Bundle bundle) {

    }

    protected void setBroacastReceiver(String[] actions) {
        // Dropping any earlier receiver first keeps at most one registered, so calling this twice
        // does not deliver each broadcast twice.
        unregisterReceiver();

        IntentFilter intentFilter = new IntentFilter();
        for (int i = 0; i < actions.length; i++) {
            intentFilter.addAction(actions[i]);
        }

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Passes only the action and extras; getExtras is null when the intent carried no
                // extras.
                onBroadcastReceived(intent.getAction(), intent.getExtras());
            }
        };
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }
}
