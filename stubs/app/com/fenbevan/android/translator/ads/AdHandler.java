/*
 * Stand-in for the ad service, which can't be had here: a plain placeholder banner at the foot of
 * the screen in the free version, and a plain placeholder dialog as the interstitial.
 */
package com.fenbevan.android.translator.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenbevan.android.translator.TranslatorPreferences;

public class AdHandler {
	public static final String PLACEHOLDER_TAG = "ad-placeholder";

	public static void setupAdwhirl(Activity activity) {
		TextView banner = new TextView(activity);
		banner.setTag(PLACEHOLDER_TAG);
		banner.setText("Ad");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.rgb(0xFF, 0xD5, 0x4F));
		banner.setPadding(0, 12, 0, 12);
		activity.addContentView(banner, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
	}

	public static void setupAdwhirl_wotd(Activity activity) {
		if (!TranslatorPreferences.isProVersion(activity)) {
			setupAdwhirl(activity);
		}
	}

	public static void disableAds(Activity activity) {
		View banner = activity.getWindow().getDecorView().findViewWithTag(PLACEHOLDER_TAG);
		if (banner != null) {
			banner.setVisibility(View.GONE);
		}
	}

	public static void showInterstitial(Activity activity) {
		new AlertDialog.Builder(activity).setTitle("Ad").setMessage("Advertisement")
				.setPositiveButton("Close", null).show();
	}
}
