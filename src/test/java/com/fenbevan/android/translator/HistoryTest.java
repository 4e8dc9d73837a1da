/*
 * Drives history and favorites through Main's history dialog and HistoryListView. The dialog's
 * items are, in order, mark favorite, open favorites and open history. Translations go to the stub
 * server, so each translate call adds a real entry. The static managers hold the shared state that
 * the tests check directly, with entries listed newest first.
 */
package com.fenbevan.android.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenbevan.android.translator.enkr.b.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTest {

	/** Picks an entry of the favorites and history dialog that btnHistory opens. */
	private static void historyDialog(Main main, int item) {
		main.findViewById(R.id.btnHistory).performClick();
		// clickOnItem runs the dialog's item listener as a tap would.
		shadowOf(latestDialog()).clickOnItem(item);
	}

	private static HistoryListView openList(Main main, int item) {
		historyDialog(main, item);
		// The list activity is built from the intent that Main recorded, since that intent is only
		// queued and not run.
		return start(HistoryListView.class, started(main, HistoryListView.class));
	}

	private static ListAdapter rows(HistoryListView list) {
		return ((ListView) list.findViewById(R.id.ListView01)).getAdapter();
	}

	@Test
	public void favoritesAndHistoryListTheirOwnEntriesFilterAndRemove() throws Exception {
		// Three translations make three history entries, with happy newest at index 0, and that is
		// the entry Mark favorite records.
		Main main = translate(translate(translate(launch(), "hello"), "good morning"), "happy");
		historyDialog(main, 0); // Mark favorite
		idle();
		assertEquals("happy", HistoryManager.getFavorites(main).getTextToTranslate(0));

		HistoryListView favorites = openList(main, 1);
		assertEquals(1, rows(favorites).getCount());
		// A row's item is the translated text, here the stub reply for happy.
		assertEquals("행복한 \nAdjective:  행복한 , 기쁜  ", rows(favorites).getItem(0));

		HistoryListView history = openList(main, 2);
		assertEquals(3, rows(history).getCount());
		// The filter works on the source text: o matches good morning and hello, but not happy.
		type(history, R.id.search_box, "o");
		assertEquals(2, rows(history).getCount()); // good morning and hello
		// A filtered row's id is its index in the full history. Hello sits at 2, behind happy and
		// good morning.
		assertEquals(2, rows(history).getItemId(1));

		// This removes hello, the second filtered row. The stored history drops from 3 to 2, with
		// good morning now at index 1.
		rows(history).getView(1, null, null).findViewById(R.id.btnRemove).performClick();
		idle();
		assertEquals(2, HistoryManager.getHistory(main).getSize());
		assertEquals("good morning", HistoryManager.getHistory(main).getTextToTranslate(1));
		assertEquals(2, rows(history).getCount());
		translate(main, "hello"); // a removed text comes back when translated again
		assertEquals("hello", HistoryManager.getHistory(main).getTextToTranslate(0));
	}

	@Test
	public void pickedEntryComesBackToMainAndEntriesOutliveARestart() throws Exception {
		Main main = translate(translate(launch(), "hello"), "good morning");
		main.findViewById(R.id.btnLangFlip).performClick();

		HistoryListView history = openList(main, 2);
		// The intent matches the request Main sends for history, so receiveResult routes the
		// result to Main's handler.
		Intent request = new Intent(main, HistoryListView.class).putExtra("historyOrFavorites", 0);
		// Tapping hello finishes the list with that entry as the result. Main then restores its
		// text, translation and languages, undoing the earlier flip.
		shadowOf((ListView) history.findViewById(R.id.ListView01)).performItemClick(1);
		assertTrue(history.isFinishing());
		shadowOf(main).receiveResult(request, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
		assertEquals("hello", text(main, R.id.text));
		assertTrue(text(main, R.id.translation).startsWith("안녕하세요 "));
		assertEquals("English", text(main, R.id.btnLangFrom));
		assertEquals("Korean", text(main, R.id.btnLangTo));

		// a new process: the managers load what was stored
		setStatic(HistoryManager.class, "historyManager", null);
		Main restarted = launch();
		assertEquals(2, HistoryManager.getHistory(restarted).getSize());
		assertEquals("good morning", HistoryManager.getHistory(restarted).getTextToTranslate(0));
	}

	@Test
	public void historyKeepsTheNewestHundredOnceEach() {
		HistoryManager history = HistoryManager.getHistory(launch());
		// Adds 101 entries, text 0 to text 100, one more than the limit, so text 0 is dropped as
		// the oldest.
		for (int i = 0; i <= 100; i++) {
			history.addNewEntry("text " + i, "번역 " + i, "beonyeok", "en", "ko", "English", "Korean");
		}
		// A text already present is not added again and keeps its first translation. An empty text
		// is not stored. So the size stays at 100.
		history.addNewEntry("text 100", "again", null, "en", "ko", "English", "Korean");
		history.addNewEntry("", "empty", null, "en", "ko", "English", "Korean");
		assertEquals(100, history.getSize());
		assertEquals("번역 100", history.getTranslatedText(0));
		assertEquals("text 1", history.getTextToTranslate(99));
		// Text 0 has left the list, so it counts as new and goes in at the front.
		history.addNewEntry("text 0", "dropped", null, "en", "ko", "English", "Korean");
		assertEquals("dropped", history.getTranslatedText(0));
	}

	@Test
	public void clearIsForProOrLightFreeUseElseUpgradeAlert() throws Exception {
		Main main = translate(launch(), "hello");
		HistoryListView history = openList(main, 2);

		// Free use with a count above 10 is refused with the upgrade message, and the list keeps
		// its row. At exactly 10 the clear goes through.
		TranslatorPreferences.saveInt(main, "usageCount", 11);
		selectMenuItem(history, "Clear history");
		assertEquals(main.getString(R.string.message_clear_history_please_upgrade), message(latestDialog()));
		assertEquals(1, rows(history).getCount());

		TranslatorPreferences.saveInt(main, "usageCount", 10);
		selectMenuItem(history, "Clear history");
		assertEquals(0, rows(history).getCount());

		translate(main, "cat");
		TranslatorPreferences.saveInt(main, "usageCount", 50);
		// Once the purchase is recorded, a count of 50 no longer blocks clearing.
		TranslatorPreferences.setPurchased(main);
		history = openList(main, 2);
		selectMenuItem(history, "Clear history");
		assertEquals(0, rows(history).getCount());
		// idle lets the clear reach the stored history, which is then empty.
		idle();
		assertEquals(0, HistoryManager.getHistory(main).getSize());
		assertTrue(latestDialog() instanceof AlertDialog);
	}
}
