/*
 * Stand-in for the Flurry analytics service, which can't be had here: it takes the app's calls and
 * only logs them.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	/**
	 * This only logs, ignoring context and key, where the real SDK starts an analytics session.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "session started");
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session ended");
	}

	public static void onEvent(String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void onError(String errorId, String message, Throwable exception) {
		Log.w(TAG, errorId + ": " + message, exception);
	}
}
