/*
 * Stores and reads String, int, long and boolean values under caller-given keys in one private
 * SharedPreferences file. The overload is chosen by the static type of the value: set(ctx, k, 5)
 * stores an int and set(ctx, k, 5L) stores a long. Each call opens the file through the
 * application context. Setters commit synchronously, and getters return the passed value when the
 * key is absent.
 */
package us.jalvadex.live.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    /**
     * File name shared by every read and write in this class.
     */
    private static final String PREF_NAME = "ytn";

    // Constants
	public interface Name {
        /**
         * Key constant for use with the set and get overloads.
         */
        String WEB_LAST_LOADING = "web_last_loading";
	}
	
	/**
	 *  FUNCTION::String 저장
	 */
	public static void set(Context _context, String _key, String _value) {
		SharedPreferences tPreference = _context.getApplicationContext().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor tPreferenceEditor = tPreference.edit();
		tPreferenceEditor.putString(_key, _value);
		// commit() blocks until the write finishes; its boolean result is not checked.
		tPreferenceEditor.commit();
	}
	
	/**
	 *  FUNCTION::int 저장
	 */
	public static void set(Context _context, String _key, int _value) {
		// Writing an int under a key that an overload of another type later reads makes that read
		// throw ClassCastException.
		SharedPreferences tPreference = _context.getApplicationContext().getSharedPreferences( PREF_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor tPreferenceEditor = tPreference.edit();
		tPreferenceEditor.putInt(_key, _value);
		tPreferenceEditor.commit();
	}

    /**
     *  FUNCTION::long 저장
     */
    public static void set(Context _context, String _key, long _value) {
        SharedPreferences tPreference = _context.getApplicationContext().getSharedPreferences( PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor tPreferenceEditor = tPreference.edit();
        tPreferenceEditor.putLong(_key, _value);
        tPreferenceEditor.commit();
    }

	/**
	 *  FUNCTION::boolean 저장
	 */
	public static void set(Context _context, String _key, boolean _value) {
		SharedPreferences tPreference = _context.getApplicationContext().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor tPreferenceEditor = tPreference.edit();
		tPreferenceEditor.putBoolean(_key, _value);
		tPreferenceEditor.commit();
	}
	
	/**
	 *  FUNCTION::String 불러오기
	 */
	public static String get(Context _context, String _key, String _value) {
		SharedPreferences appinfo;
		appinfo = _context.getApplicationContext().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		// _value is the default returned when the key is missing.
		return appinfo.getString(_key, _value);
	}
	
	/**
	 *  FUNCTION::int 불러오기
	 */
	public static int get(Context _context, String _key, int _value) {
		SharedPreferences tPreference;
		tPreference = _context.getApplicationContext().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		// Reads back values stored by the int setter; a key stored as long or another type throws
		// ClassCastException here.
		return tPreference.getInt(_key, _value);
	}

    /**
     *  FUNCTION::long 불러오기
     */
    public static long get(Context _context, String _key, long _value) {
        SharedPreferences tPreference;
        tPreference = _context.getApplicationContext().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        // Needs a key stored with the long setter; a key written as int through set(ctx, k, 5)
        // would throw here.
        return tPreference.getLong(_key, _value);
    }
	
	/**
	 *  FUNCTION::boolean 불러오기
	 */
	public static boolean get(Context _context, String _key, boolean _value) {
		SharedPreferences tPreference;
		tPreference = _context.getApplicationContext().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		// Returns _value when the key was never written.
		return tPreference.getBoolean(_key, _value);
	}

}
