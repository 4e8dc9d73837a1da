/*
 * Keeps a translation history and a favorites list, each as a lazily created singleton backed by
 * its own SharedPreferences file. Entries are held newest first, capped at MAX_SIZE, and
 * deduplicated by source text through uniqueTracker, which every add, remove and clear keeps in
 * step with entryList. Every change is saved by a runnable posted to
 * Main.THIS._translationHandler, and loading is posted the same way, so both run after the calling
 * method returns.
 */
package com.fenbevan.android.translator;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class HistoryManager {

	private static HistoryManager historyManager = null;
	private static HistoryManager favoritesManager = null;
	/**
	 * Largest number of entries kept; adding one more drops the oldest.
	 */
	private static final int MAX_SIZE = 100;
	/**
	 * Key prefixes; the entry index is appended, so entry 3's source text is stored under
	 * HISTORY_VALUES_TEXT3.
	 */
	private static final String HISTORY_VALUES_TEXT = "HISTORY_VALUES_TEXT";
	private static final String HISTORY_VALUES_TRANSLATED = "HISTORY_VALUES_TRANSLATED";
	private static final String HISTORY_VALUES_ROMANIZED = "HISTORY_VALUES_ROMANIZED";
	private static final String HISTORY_VALUES_LANGTO = "HISTORY_VALUES_LANGTO";
	private static final String HISTORY_VALUES_LANGFROM = "HISTORY_VALUES_LANGFROM";
	private static final String HISTORY_VALUES_LANGTOLONG = "HISTORY_VALUES_LANGTOLONG";
	private static final String HISTORY_VALUES_LANGFROMLONG = "HISTORY_VALUES_LANGFROMLONG";

	private static final String SIZE = "size";
	private static final String PREF_FILE_NAME_HISTORY = null;
	private static final String PREF_FILE_NAME_FAVORITES = "translator_favorites";

	/**
	 * Context of the first caller of getHistory or getFavorites, used for every later preference
	 * access.
	 */
	private Context _context;
	private ArrayList<Entry> entryList = new ArrayList<Entry>();
	private String preferencesFileName = null;
	/**
	 * Source texts of the entries in the list.
	 */
	private Set<String> uniqueTracker = new HashSet<String>();

	private HistoryManager(Context context) {
		_context = context;
	}

	/**
	 * Saving writes size 0, so a later load reads no entries even though old per-index keys remain
	 * in the file.
	 */
	public void clear() {
		entryList.clear(); 
		uniqueTracker.clear();
		saveHistory();
	}

	public void addNewEntry (final String textToTranslate, final String translatedTextString, final String romanizationText, final String langFrom, final String langTo, final String langFromLong, final String langToLong) {
		if(Main.debug) Main.log("### addNewEntry: textToTranslate = " + textToTranslate);
		// Empty or already-present source text is ignored, so a repeated text keeps its old
		// position rather than moving to the top.
		if(Utilities.isEmpty(textToTranslate) || uniqueTracker.contains(textToTranslate)) return;
		uniqueTracker.add(textToTranslate);
		Entry element = new Entry();
		element.ToTranslate = textToTranslate;
		element.TranslatedText = translatedTextString;
		element.RomanizedText = romanizationText;
		element.LangFrom = langFrom;
		element.LangTo = langTo;
		element.LangFromLong = langFromLong;
		element.LangToLong = langToLong;
		entryList.add(0, element); // Add the new stuff to top 
		int size = entryList.size();
		// For example, adding to a full list of 100 gives 101 entries and removes the one at index
		// 100, also from uniqueTracker.
		if (size > MAX_SIZE) {
			uniqueTracker.remove(entryList.remove(size-1).ToTranslate);
		}
		saveHistory();
		if(Main.debug) Main.log("### addNewEntry: historyToTranslate = " + entryList);
	}

	/**
	 * The worker reads entryList when it runs, so several quick changes each write the latest
	 * state.
	 */
	private void saveHistory() {
		Main.THIS._translationHandler.post(new Runnable() {
			public void run() {  saveHistoryWorker(); }
		});
	}
	private void  saveHistoryWorker() {
		SharedPreferences spr = _context.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spr.edit();
		int size = entryList.size();
		//Store the size!
		editor.putInt(SIZE, size);
		for(int k=0; k < size; k++) {
			Entry element = entryList.get(k);
			editor.putString(HISTORY_VALUES_TEXT + k, element.ToTranslate);
			editor.putString(HISTORY_VALUES_TRANSLATED + k, element.TranslatedText);
			editor.putString(HISTORY_VALUES_ROMANIZED + k, element.RomanizedText);
			editor.putString(HISTORY_VALUES_LANGFROM + k, element.LangFrom);
			editor.putString(HISTORY_VALUES_LANGTO + k, element.LangTo);
			editor.putString(HISTORY_VALUES_LANGFROMLONG + k, element.LangFromLong);
			editor.putString(HISTORY_VALUES_LANGTOLONG + k, element.LangToLong);
		}
		// commit writes synchronously on the handler's thread.
		editor.commit();
	}
	/**
	 * Because the load is posted, a manager just returned by getHistory or getFavorites may still
	 * be empty.
	 */
	void loadHistory() {
		Main.THIS._translationHandler.post(new Runnable() {
			public void run() {  loadHistoryWorker(); }
		});
	}

	/**
	 * Missing keys load as null; uniqueTracker is only added to, not cleared first.
	 */
	void loadHistoryWorker() {
		SharedPreferences sp = _context.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
		//determine size
		int size = sp.getInt(SIZE, 0);
		entryList.clear();
		for(int k=0; k<size; k++) {
			Entry entry = new Entry();
			entry.ToTranslate = sp.getString(HISTORY_VALUES_TEXT + k, null);
			entry.TranslatedText = sp.getString(HISTORY_VALUES_TRANSLATED + k, null);
			entry.RomanizedText = sp.getString(HISTORY_VALUES_ROMANIZED + k, null);
			entry.LangFrom = sp.getString(HISTORY_VALUES_LANGFROM + k, null);
			entry.LangTo = sp.getString(HISTORY_VALUES_LANGTO + k, null);
			entry.LangFromLong = sp.getString(HISTORY_VALUES_LANGFROMLONG + k, null);
			entry.LangToLong = sp.getString(HISTORY_VALUES_LANGTOLONG + k, null);
			entryList.add(entry);
			uniqueTracker.add(entry.ToTranslate);
		}
	}
	/**
	 * Each getter takes an entry index, newest first, and throws IndexOutOfBoundsException for an
	 * index outside the list.
	 */
	public String getTranslatedText(int index) {
		return entryList.get(index).TranslatedText;
	}

	public String getRomanizedText(int index) {
		return entryList.get(index).RomanizedText;
	}

	public String getTextToTranslate(int index) {
		return entryList.get(index).ToTranslate;
	}

	public String getLangFrom(int index) {
		return entryList.get(index).LangFrom;
	}

	public String getLangTo(int index) {
		return entryList.get(index).LangTo;
	}

	public String getLangFromLong(int index) {
		return entryList.get(index).LangFromLong;
	}

	public String getLangToLong(int index) {
		return entryList.get(index).LangToLong;
	}

	public int getSize() {
		return entryList == null ? 0 : entryList.size();
	}

	/**
	 * An index at or past the end is logged in debug mode and ignored; a valid removal also drops
	 * the source text from uniqueTracker and saves.
	 */
	public void remove(int index) {
		if(index >= entryList.size()) {
			if(Main.debug) Main.log("#### HistoryManager: remove: index = " + index + ", historyToTranslate.size() = " + entryList.size());
			return;
		}
		uniqueTracker.remove(entryList.remove(index).ToTranslate);
		saveHistory();
	}

	/**
	 * Later calls return the same instance and ignore the context they pass.
	 */
	public static HistoryManager getHistory(Context context) {
		if(historyManager == null) {
			historyManager = new HistoryManager(context);
			historyManager.preferencesFileName = PREF_FILE_NAME_HISTORY;
			historyManager.loadHistory();
		}
		return historyManager;
	}

	public static HistoryManager getFavorites(Context context) {
		if(favoritesManager == null) {
			favoritesManager = new HistoryManager(context);
			favoritesManager.preferencesFileName = PREF_FILE_NAME_FAVORITES;
			favoritesManager.loadHistory();
		}
		return favoritesManager;
	}
}
