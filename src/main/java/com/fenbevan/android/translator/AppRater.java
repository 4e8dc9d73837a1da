/*
 * Counts launches in the app's own settings store and, once the count reaches
 * LAUNCHES_UNTIL_PROMPT, shows a three-button rating dialog on every launch. Rate and No thanks
 * set a flag that ends the counting for good. Later sets the count back to zero. All state is held
 * in two keys of TranslatorPreferences, so it survives restarts.
 */
package com.fenbevan.android.translator;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks for a rating once the app has been launched LAUNCHES_UNTIL_PROMPT times.
 */
public class AppRater {
	static final int LAUNCHES_UNTIL_PROMPT = 7;

	private static final String LAUNCH_COUNT = "rateLaunchCount";
	private static final String DONT_SHOW_AGAIN = "rateDontShowAgain";

	public static void app_launched(Context context) {
		if (TranslatorPreferences.getBoolean(context, DONT_SHOW_AGAIN, false)) {
			return;
		}
		// The stored count starts at 0, so the first launch saves 1 and the seventh saves 7, the
		// first value to pass the check. Later launches keep prompting, since nothing here lowers
		// the count.
		int launchCount = TranslatorPreferences.getInt(context, LAUNCH_COUNT, 0) + 1;
		TranslatorPreferences.saveInt(context, LAUNCH_COUNT, launchCount);
		if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
			showRateDialog(context);
		}
	}

	private static void showRateDialog(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle("Rate " + Main.APP_NAME)
				.setMessage("If you enjoy " + Main.APP_NAME
						+ ", please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The flag is saved before the store is opened, so the prompt stays off
						// even when no activity can handle the market URI.
						TranslatorPreferences.saveBoolean(context, DONT_SHOW_AGAIN, true);
						try {
							context.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + context.getPackageName())));
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				})
				.setNeutralButton("Later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Asks again after as many launches once more.
						TranslatorPreferences.saveInt(context, LAUNCH_COUNT, 0);
					}
				})
				.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						TranslatorPreferences.saveBoolean(context, DONT_SHOW_AGAIN, true);
					}
				})
				.show();
	}
}
