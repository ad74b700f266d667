/*
 * Both static accessors depend on onCreate having run: getContext returns null before it, and
 * getRefWatcher reads a field that is only set there.
 */
package us.jalvadex.live;

import android.app.Application;
import android.content.Context;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

/**
 * Keeps the application context for the network layer and the RefWatcher that the fragments use.
 */
public class AppApplication extends Application {

    /**
     * The application context lives as long as the process, so keeping it in a static field holds
     * no activity alive.
     */
    private static Context mContext;
    private RefWatcher mRefWatcher;

    public static Context getContext() {
        return mContext;
    }

    public static RefWatcher getRefWatcher(Context context) {
        // The cast throws ClassCastException if the application object is not an AppApplication;
        // any Context works, since it goes through getApplicationContext.
        AppApplication application = (AppApplication) context.getApplicationContext();
        return application.mRefWatcher;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mRefWatcher = LeakCanary.install(this);
    }
}
