/*
 * Stand-in for the rewards service, which can't be had here: the base Activity of its screens. A
 * reward moment is a plain placeholder message, and there are no reward events to listen to.
 */
package com.fenbevan.android.translator.kiip;

import android.app.Activity;
import android.widget.Toast;

public class KiipActivity extends Activity {
	public static final String MOMENT_TEXT = "Reward moment";

	protected void saveMoment() {
		Toast.makeText(this, MOMENT_TEXT, Toast.LENGTH_SHORT).show();
	}

	protected void listenPoptartEvents() {
	}
}
