/*
 * Covers Main's screen: the default English to Korean layout, both language pickers, swapping
 * languages, sharing, clearing, and Help from each screen. A chosen language is stored as a code
 * and a long name in the settings store. Several tests launch a second time to check that these
 * stored values are read back.
 */
package com.fenbevan.android.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbevan.android.translator.enkr.b.R;
import com.fenbevan.android.wotd.WordOfTheDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLegacyTypeface;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

	@Test
	public void launcherShowsBoxesAndButtonsEnglishToKorean() {
		Main main = launch();
		assertEquals("English", text(main, R.id.btnLangFrom));
		assertEquals("Korean", text(main, R.id.btnLangTo));
		for (int id : new int[] { R.id.text, R.id.translation, R.id.btnTranslate, R.id.btnListen,
				R.id.btnListen_source, R.id.btnShare, R.id.btnHistory, R.id.btnWotd, R.id.btnPreferences }) {
			// isShown needs the view and all of its parents to be attached and visible.
			assertTrue(main.findViewById(id).isShown());
		}
		// no recognizer on this device
		assertEquals(View.INVISIBLE, main.findViewById(R.id.btnMic).getVisibility());
	}

	private static LanguagePickerActivity2 openPicker(Main main, int button, String search) throws Exception {
		main.findViewById(button).performClick();
		LanguagePickerActivity2 picker = start(LanguagePickerActivity2.class, started(main, LanguagePickerActivity2.class));
		// The count is taken before filtering, to see when the filter, which may finish off the
		// main thread, has taken effect.
		int all = picker.adapter.getCount();
		type(picker, R.id.list, search);
		waitFor(() -> picker.adapter.getCount() < all);
		return picker;
	}

	@Test
	public void flatPickerFiltersAndSetsLanguage() throws Exception {
		Main main = launch();
		LanguagePickerActivity2 picker = openPicker(main, R.id.btnLangFrom, "ara");
		assertEquals(1, picker.adapter.getCount());
		shadowOf((ListView) picker.findViewById(R.id.listview)).performItemClick(0);
		assertTrue(picker.isFinishing());
		assertEquals("Arabic", text(main, R.id.btnLangFrom));
		assertEquals("ar", TranslatorPreferences.getString(main, "langFrom", null));
		assertEquals("Arabic", TranslatorPreferences.getString(main, "langFromLongName", null));
		// Picking Arabic also loads its typeface into the static Main.typeFace.
		assertEquals("KacstOne.ttf", ((ShadowLegacyTypeface) shadowOf(Main.typeFace)).getFontDescription().familyName);
		// Button width follows the language: Arabic gives 100 and Azerbaijani 120.
		assertEquals(100, main.findViewById(R.id.btnLangFrom).getLayoutParams().width);

		// Azerbaijani has no speech: its listen button goes; a longer name gets a wider button
		picker = openPicker(main, R.id.btnLangTo, "aze");
		shadowOf((ListView) picker.findViewById(R.id.listview)).performItemClick(0);
		assertEquals("az", TranslatorPreferences.getString(main, "langTo", null));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.btnListen).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnListen_source).getVisibility());
		assertEquals(120, main.findViewById(R.id.btnLangTo).getLayoutParams().width);

		// Arabic is written right to left
		assertEquals(Gravity.RIGHT, ((TextView) launch().findViewById(R.id.text)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void groupedPickerOpensGroupsAndSetsLanguage() {
		Main main = launch();
		LanguagePickerActivity picker = start(LanguagePickerActivity.class,
				new Intent(main, LanguagePickerActivity.class).putExtra("fromORTo", 1));
		ExpandableListView list = picker.getExpandableListView();
		// headers and children are a pixel or two larger than plain text, at any density
		float plain = new TextView(picker).getTextSize();
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		// Group headers are 2 px larger than plain text and children 1 px larger.
		assertEquals(plain + 2, ((TextView) groups.getGroupView(1, false, null, list)).getTextSize(), 0.01);
		assertEquals(plain + 1, ((TextView) groups.getChildView(1, 0, false, null, list)).getTextSize(), 0.01);
		// While all groups are collapsed, flat position 1 is the second group header. The third
		// tap expands it again for the child tap.
		list.performItemClick(null, 1, 1); // Asian-East
		assertTrue(list.isGroupExpanded(1));
		list.performItemClick(null, 1, 1);
		assertTrue(!list.isGroupExpanded(1));
		list.performItemClick(null, 1, 1);
		// Cebuano, Chinese, Chinese-Traditional, Filipino, Hmong, Indonesian, Japanese
		list.performItemClick(null, 1 + 7, 6);
		assertTrue(picker.isFinishing());
		assertEquals("Japanese", text(main, R.id.btnLangTo));
		assertEquals("ja", TranslatorPreferences.getString(main, "langTo", null));
	}

	@Test
	public void swapExchangesAndStoresLanguages() {
		Main main = launch();
		// The swap is saved as well, so a second launch shows Korean first and has en stored as
		// the target.
		main.findViewById(R.id.btnLangFlip).performClick();
		assertEquals("Korean", text(main, R.id.btnLangFrom));
		assertEquals("English", text(main, R.id.btnLangTo));
		Main again = launch();
		assertEquals("Korean", text(again, R.id.btnLangFrom));
		assertEquals("en", TranslatorPreferences.getString(again, "langTo", null));
	}

	@Test
	public void shareSendsTheTranslation() throws Exception {
		Main main = translate(launch(), "hello");
		main.findViewById(R.id.btnShare).performClick();
		// Share wraps ACTION_SEND in a chooser, and the text sent is Main's translatedTextString.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(main.translatedTextString, send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(main.translatedTextString.startsWith("안녕하세요"));
	}

	@Test
	public void clearButtonAndMenuEmptyBothBoxes() {
		Main main = launch();
		type(main, R.id.text, "hello");
		type(main, R.id.translation, "안녕하세요");
		main.findViewById(R.id.btnClearText).performClick();
		// Joining the two texts checks both boxes with one assertion.
		assertEquals("", text(main, R.id.text) + text(main, R.id.translation));
		type(main, R.id.text, "hello");
		type(main, R.id.translation, "안녕하세요");
		selectMenuItem(main, "Clear");
		assertEquals("", text(main, R.id.text) + text(main, R.id.translation));
	}

	@Test
	public void helpOpensFromMainHistoryAndWordOfTheDay() {
		Main main = launch();
		started(main, Help.class); // the first start shows Help once
		selectMenuItem(main, "Help");
		Help help = start(Help.class, started(main, Help.class));
		assertTrue(text(help, R.id.helpText).contains("Word of the day Daily Notification"));

		selectMenuItem(start(HistoryListView.class, new Intent(main, HistoryListView.class)), "Help");
		started(main, Help.class);
		selectMenuItem(start(WordOfTheDay.class, new Intent(main, WordOfTheDay.class)), "Help");
		started(main, Help.class);
	}
}
