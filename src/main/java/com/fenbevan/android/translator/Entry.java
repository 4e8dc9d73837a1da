/*
 * A plain holder whose package-private fields are set and read directly, with no constructor or
 * checks.
 */
package com.fenbevan.android.translator;

/**
 * One history or favorites entry of HistoryManager: the texts and both languages, as codes and as
 * display names.
 */
class Entry {
	String ToTranslate;
	String TranslatedText;
	String RomanizedText;
	String LangFrom;
	String LangTo;
	String LangFromLong;
	String LangToLong;
}
