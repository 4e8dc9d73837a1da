/*
 * Declares public static fields typed by the generated R resource classes, none assigned here.
 */
package com.fenbevan.android.translator;

import com.fenbevan.android.translator.enkr.b.R;

public class Resources {
	public static R.id id;
	public static R.drawable drawable;
	public static R.layout layout;
	public static R.attr attr;
	public static R.string string;
	public static R.xml xml;
}
