/*
 * Reads and writes app state in a single private SharedPreferences file named temp_data. The
 * generic getTemp and putTemp helpers do all the storage, and each named setter and getter pairs
 * one fixed key with one of them. A value written by setUsername is therefore read back only
 * through getUsername, or through getTempString with the same key.
 */
package com.velviria.tairan.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

	private static final String PREF_NAME = "temp_data";
	private static final String TAG_GESTURE_PASSWORD = "gesture_password";
	private static final String TAG_FIRST_SETUP = "first_setup_pref";
	private static final String TAG_PASSWORD = "password";
	private static final String TAG_USERNAME = "username";
	private static final String TAG_UID = "uid";

	

	public static boolean getTempBoolean(Context cxt, String tag, boolean flag) {
		SharedPreferences pref = cxt.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return pref.getBoolean(tag, flag);
	}
	
	public static String getTempString(Context cxt, String tag, String defaultString) {
		SharedPreferences pref = cxt.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return pref.getString(tag, defaultString);
	}
	
	public static void putTempBoolean(Context cxt, String tag, boolean value ){
		SharedPreferences pref = cxt.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putBoolean(tag, value);
		// commit writes synchronously on the calling thread, and its success flag is discarded.
		e.commit();
	}
	
	public static void putTempString(Context cxt, String tag, String value) {
		SharedPreferences pref = cxt.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putString(tag, value);
		e.commit();
	}
	
	
	public static void setFirstSetup(Context cxt, boolean flag){
		putTempBoolean(cxt, TAG_FIRST_SETUP, flag);
	}
	public static boolean isFirstSetup(Context cxt){
		// Defaults to true, so an app that has never called setFirstSetup is treated as being on
		// its first setup.
		return getTempBoolean(cxt, TAG_FIRST_SETUP, true);
	}
	public static void setGesturePassword(Context cxt, String password) {
		putTempString(cxt, TAG_GESTURE_PASSWORD, password);
	}

	public static String getGesturePassword(Context cxt) {
		// Absent keys read as an empty string, not null, in all four string getters.
		return getTempString(cxt, TAG_GESTURE_PASSWORD, "");
	}

	public static void setUsername(Context cxt, String username) {
		putTempString(cxt, TAG_USERNAME, username);
	}

	public static String getUsername(Context cxt) {
		return getTempString(cxt, TAG_USERNAME, "");
	}

	public static void setPassword(Context cxt, String password) {
		putTempString(cxt, TAG_PASSWORD, password);
	}

	public static String getPassword(Context cxt) {
		return getTempString(cxt, TAG_PASSWORD, "");
	}
	
	public static void setUid(Context cxt, String uid){
		putTempString(cxt, TAG_UID, uid);
	}
	
	public static String getUid(Context cxt){
		return getTempString(cxt, TAG_UID, "");
	}
}
