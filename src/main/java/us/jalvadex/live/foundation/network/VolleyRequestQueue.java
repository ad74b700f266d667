/*
 * Holds the one RequestQueue the app sends through, created with the application context on the
 * first getInstance call.
 */
package us.jalvadex.live.foundation.network;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import us.jalvadex.live.AppApplication;

/**
 * <pre>
 * 1. ClassName :
 * 2. FileName  : VolleyRequestQueue.java
 * 3. Comment   : Volley Request를 위한 RequestQueue 관리 객체
 * </pre>
 */
public class VolleyRequestQueue {

	/**
	 * The JVM initializes this holder once, on first access, so concurrent first calls still
	 * create a single instance without locking.
	 */
	private static class LazyHolder {
		private final static VolleyRequestQueue INSTANCE = new VolleyRequestQueue();
	}
	
	public static VolleyRequestQueue getInstance()
	{
		return LazyHolder.INSTANCE;
	}
	
	private RequestQueue mRequestQueue;

	private VolleyRequestQueue() {
		mRequestQueue = Volley.newRequestQueue(AppApplication.getContext());
		mRequestQueue.start();
	}

	public RequestQueue getQueue()
	{
		return mRequestQueue;
	}
}
