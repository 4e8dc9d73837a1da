/*
 * Robolectric tests of the WordOfTheDay screen opened from Main, of the WotdXMLHandler parser, of
 * the daily AlarmService notification and of Word.getWord. Expected values are taken from the XML
 * that StubServers.wordOfTheDay builds for the same language and date, so no word is typed into
 * the tests. Dates are counted in days from today in MM-dd-yyyy, the form that both the stub and
 * the screen use. Going back or forward moves one day per click, and a history dialog jumps to any
 * of the last seven days.
 */
package com.fenbevan.android.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.fenbevan.android.translator.alarm.AlarmService;
import com.fenbevan.android.translator.enkr.b.R;
import com.fenbevan.android.translator.kiip.KiipActivity;
import com.fenbevan.android.wotd.Word;
import com.fenbevan.android.wotd.WordOfTheDay;
import com.fenbevan.android.wotd.WotdXMLHandler;

import java.io.StringReader;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import stubservers.StubServers;

@RunWith(RobolectricTestRunner.class)
public class WordOfTheDayTest extends AppTest {

	/**
	 * Clicks the button, builds WordOfTheDay from the intent Main started, then gives the fetch 10
	 * ms of idle time to land.
	 */
	private static WordOfTheDay open(Main main) {
		main.findViewById(R.id.btnWotd).performClick();
		WordOfTheDay wotd = start(WordOfTheDay.class, started(main, WordOfTheDay.class));
		idleFor(10);
		return wotd;
	}

	/**
	 * For example, days = -1 gives yesterday in MM-dd-yyyy.
	 */
	private static String date(int days) {
		return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("MM-dd-yyyy"));
	}

	/** The server's XML holds what the screen shows for that language and days from today. */
	private static void assertShows(WordOfTheDay wotd, String lang, int days) {
		String date = date(days);
		String xml = StubServers.wordOfTheDay(lang, date);
		assertTrue(xml, xml.contains("<word>" + text(wotd, R.id.fnWord) + "</word>"));
		// The regex replaces a " (type) date" tail with the type alone, so this matches only when
		// nothing but that tail is in the box.
		assertTrue(xml.contains("<wordtype>" + text(wotd, R.id.fnWordType).replaceAll(" \\((.*)\\) .*", "$1") + "</"));
		assertTrue(text(wotd, R.id.fnWordType).endsWith(") " + date));
		assertTrue(xml.contains("<translation>" + text(wotd, R.id.enWord) + "</translation>"));
		assertTrue(xml.contains("<fnphrase>" + text(wotd, R.id.fnPhrase) + "</fnphrase>"));
		assertTrue(xml.contains("<enphrase>" + text(wotd, R.id.enPhrase) + "</enphrase>"));
	}

	@Test
	public void showsTheWordAndKeepsItInSqlite() throws Exception {
		Main main = launch();
		WordOfTheDay wotd = open(main);
		assertShows(wotd, "ko", 0);
		assertEquals("Korean", text(wotd, R.id.btnDate));
		assertTrue(hasMenuItem(wotd, "Ad free") && hasMenuItem(wotd, "History") && hasMenuItem(wotd, "Languages"));

		// With the server stopped, yesterday's fetch fails. Today's word stays on screen and is
		// not stored as yesterday's.
		StubServers.stop();
		try {
			// yesterday's word can't be had: today's stays, and is not taken for yesterday's
			wotd.findViewById(R.id.btnGoback).performClick();
			idleFor(10);
			assertShows(wotd, "ko", 0);
			// Clearing the parser's static word means the reopened screen cannot show what was
			// last parsed.
			WotdXMLHandler.setWord(null);
			long asked = requests("/wotd");
			assertShows(open(main), "ko", 0);
			// No /wotd request was made, so today's word came from the local store.
			assertEquals(asked, requests("/wotd"));
		} finally {
			StubServers.start();
		}
	}

	@Test
	public void fieldsKeepTheirWholeTextAndAnEmptyOneStaysEmpty() throws Exception {
		// The handler is driven by a plain SAX parser, with no network or activity involved.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(new WotdXMLHandler());
		reader.parse(new InputSource(new StringReader(
				"<words><word>salt &amp; pepper</word><wordtype></wordtype><translation>salt</translation></words>")));
		// SAX may deliver text around an entity in several pieces, so this checks the handler
		// joins them into one value.
		assertEquals("salt & pepper", WotdXMLHandler.getWord().word);
		// An element with no text gives an empty string, not null.
		assertEquals("", WotdXMLHandler.getWord().wordType);
		assertEquals("salt", WotdXMLHandler.getWord().translation);
	}

	@Test
	public void withoutNetworkTheInternetDialogShowsAndNoWord() {
		Main main = launch();
		// Without a connection, the screen shows the internet dialog, no word, and still the
		// language name.
		disconnect(main);
		WordOfTheDay wotd = open(main);
		assertEquals(main.getString(R.string.message_internet_not_available), message(latestDialog()));
		assertEquals("", text(wotd, R.id.fnWord));
		assertEquals("Korean", text(wotd, R.id.btnDate));
	}

	@Test
	public void anotherLanguageFetchesItsOwnWordAndListenSpeaksIt() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(100, 0));
		WordOfTheDay wotd = open(launch());
		String korean = text(wotd, R.id.fnWord);
		selectMenuItem(wotd, "Languages");
		// Spanish is picked by its position in the dialog's list.
		shadowOf(latestDialog()).clickOnItem(Arrays.asList(shadowOf(latestDialog()).getItems()).indexOf("Spanish"));
		idleFor(10);
		assertShows(wotd, "es", 0);
		assertNotEquals(korean, text(wotd, R.id.fnWord));
		// The choice is stored as the code "es" under wotdLang.
		assertEquals("es", TranslatorPreferences.getString(wotd, "wotdLang", null));
		assertEquals("Spanish", text(wotd, R.id.btnDate));

		wotd.findViewById(R.id.btnListenFnWord).performClick();
		wotd.findViewById(R.id.btnListenEnPhrase).performClick();
		idle();
		// The word is spoken with tl=es and the English phrase with tl=en. The wait polls until
		// each has been asked exactly once.
		waitFor(() -> requests("/translate_tts?ie=UTF-8&tl=es&q=" + text(wotd, R.id.fnWord)) == 1
				&& requests("/translate_tts?ie=UTF-8&tl=en&q=" + text(wotd, R.id.enPhrase)) == 1);
	}

	@Test
	public void backForwardAndHistoryMoveByDaysWithARewardEveryFifthStepBack() throws Exception {
		WordOfTheDay wotd = open(launch());
		View forward = wotd.findViewById(R.id.btnGoforward);
		// On today's word there is no forward button.
		assertEquals(View.INVISIBLE, forward.getVisibility());
		for (int step = 1; step <= 5; step++) {
			ShadowToast.reset();
			wotd.findViewById(R.id.btnGoback).performClick();
			idleFor(10);
			assertShows(wotd, "ko", -step);
			// Toasts are reset each step, so only the fifth step back shows the reward moment.
			assertEquals(step == 5, KiipActivity.MOMENT_TEXT.equals(ShadowToast.getTextOfLatestToast()));
		}
		assertEquals(View.VISIBLE, forward.getVisibility());
		forward.performClick();
		idleFor(10);
		// Forward from five days back goes to four.
		assertShows(wotd, "ko", -4);

		wotd.findViewById(R.id.btnDate).performClick();
		shadowOf(latestDialog()).clickOnItem(0); // History
		// History lists seven days, from today back to six days ago, so index 2 is two days back.
		assertEquals(Arrays.asList(date(0), date(-1), date(-2), date(-3), date(-4), date(-5), date(-6)),
				Arrays.asList(shadowOf(latestDialog()).getItems()));
		shadowOf(latestDialog()).clickOnItem(2);
		idleFor(10);
		assertShows(wotd, "ko", -2);
	}

	@Test
	public void dailyAlarmPostsTheWordAndItsTapOpensWordOfTheDay() {
		Main main = launch();
		AlarmManager alarms = (AlarmManager) main.getSystemService(Main.ALARM_SERVICE);
		// The alarm's saved intent is handed straight to AlarmService, whose work runs on the test
		// thread.
		Intent wake = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
		Robolectric.buildIntentService(AlarmService.class, wake).handleIntent();
		ShadowNotificationManager notifications = shadowOf((android.app.NotificationManager)
				main.getSystemService(Main.NOTIFICATION_SERVICE));
		assertEquals(1, notifications.size());
		Notification notification = notifications.getAllNotifications().get(0);
		// Applying the RemoteViews inflates them, so their texts can be read like normal views.
		View shown = notification.contentView.apply(main, new FrameLayout(main));
		String xml = StubServers.wordOfTheDay("ko", date(0));
		assertTrue(xml.contains("<word>" + text(shown, R.id.fnWord) + "</word>"));
		assertEquals(text(shown, R.id.fnWord), notification.tickerText.toString());
		assertTrue(xml.contains("<fnphrase>" + text(shown, R.id.fnPhrase) + "</fnphrase>"));
		assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);

		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// The notification's tap goes through Main and on to WordOfTheDay.
		started(launch(tap), WordOfTheDay.class);

		// With notifications switched off, the same wake intent posts nothing.
		TranslatorPreferences.saveBoolean(main, "wotdNotificationEnabled", false);
		Robolectric.buildIntentService(AlarmService.class, wake).handleIntent();
		assertEquals(0, notifications.size());
	}

	@Test
	public void randomWordIsOneOfTheLastSevenDays() {
		TranslatorPreferences.saveString(context(), "wotdLang", "es");
		// For the stored language "es", getWord picks a word dated within the last seven days.
		Word word = Word.getWord(context());
		assertTrue(Arrays.asList(date(0), date(-1), date(-2), date(-3), date(-4), date(-5), date(-6)).contains(word.date));
		assertTrue(StubServers.wordOfTheDay("es", word.date).contains("<word>" + word.word + "</word>"));
	}
}
