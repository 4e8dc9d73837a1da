/*
 * Static get and save helpers over one private SharedPreferences file. Every save opens an editor
 * and commits synchronously, so a read right after a save sees the new value. The pro flag is one
 * boolean key in the same file, and it is only ever set to true here.
 */
package com.fenbevan.android.translator;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings store. It is kept apart from the default preferences of the Preferences
 * screen, which stores fontSize as a String where this store keeps an int.
 */
public class TranslatorPreferences {
	private static final String PREF_FILE_NAME = "translator_preferences";

	/**
	 * Set only by a recorded purchase.
	 */
	private static final String PURCHASED = "purchased";

	/**
	 * The preferences are looked up on each call rather than cached, so any Context works.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	public static void saveString(Context context, String key, String value) {
		// commit writes on the calling thread and returns only when done.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static void saveInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static boolean isProVersion(Context context) {
		return getBoolean(context, PURCHASED, false);
	}

	public static void setPurchased(Context context) {
		saveBoolean(context, PURCHASED, true);
	}
}
