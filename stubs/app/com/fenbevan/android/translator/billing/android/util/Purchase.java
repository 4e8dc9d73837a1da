/*
 * Stand-in for the in-app billing service's purchase (see IabHelper); the stand-in never makes one.
 */
package com.fenbevan.android.translator.billing.android.util;

public class Purchase {
	private String sku;
	private String developerPayload;

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
