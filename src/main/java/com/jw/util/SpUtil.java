/*
 * Static helpers for private SharedPreferences files: open a file by name, then read or write
 * boolean and string values in it.
 */
package com.jw.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写
 */
public class SpUtil {
	private static final SpUtil instance = new SpUtil();

	public static SpUtil getInstance() {
		return instance;
	}

	public static SharedPreferences getSharePerference(String name, Context ctx) {
		// MODE_PRIVATE keeps the file readable only by this app.
		return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static boolean getBooleanSharedPerference(SharedPreferences sp, String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public static void setBooleanSharedPerference(SharedPreferences sp, String key, boolean value) {
		// commit writes to disk on the calling thread before returning; its success flag is
		// ignored.
		sp.edit().putBoolean(key, value).commit();
	}

	public static String getStringSharedPerference(SharedPreferences sp, String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public static void setStringSharedPerference(SharedPreferences sp, String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
