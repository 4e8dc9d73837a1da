/*
 * Stand-in for the Amazon in-app purchase service, which can't be had here: a purchase is never
 * made, so the app stays unpaid.
 */
package com.fenbevan.android.translator.billing;

import android.util.Log;

public class AmazonIAPObserver {
	public static void getPaidAppAmazon() {
		Log.d("AmazonIAPObserver", "no Amazon billing service: the app stays unpaid");
	}
}
