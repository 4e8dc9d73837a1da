/*
 * On the very first call the flag is saved before Help is shown. Every later call does nothing,
 * even if showHelp fails.
 */
package com.fenbevan.android.translator;

import android.content.Context;

/**
 * The one-time action of the very first start: Help is shown.
 */
public class RunOnce {
	private static final String FIRST_RUN_DONE = "firstRunDone";

	public static void runOnce(Context context) {
		if (!TranslatorPreferences.getBoolean(context, FIRST_RUN_DONE, false)) {
			TranslatorPreferences.saveBoolean(context, FIRST_RUN_DONE, true);
			Main.showHelp();
		}
	}
}
