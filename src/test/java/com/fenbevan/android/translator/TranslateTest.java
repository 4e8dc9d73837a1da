/*
 * Robolectric tests of Main's translate, listen, share, speech-input and prompt flows, run against
 * StubServers. Results are checked in the translation box, the history and the stored usageCount.
 * Whether a call went out is judged by how many times the stub has logged that request. Listen
 * tests record every ShadowMediaPlayer as it is created, then poll until the expected number
 * exists and the newest has started. Outages are made by stopping StubServers, and the server is
 * always restarted in finally so later tests find it up.
 */
package com.fenbevan.android.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;

import com.fenbevan.android.translator.enkr.b.R;
import com.fenbevan.android.wotd.WordOfTheDay;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import stubservers.StubServers;

@RunWith(RobolectricTestRunner.class)
public class TranslateTest extends AppTest {
	/**
	 * Players are added by whatever thread creates them while the test thread polls size and reads
	 * entries, hence a copy-on-write list.
	 */
	private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();

	@Test
	public void typedTextIsTranslatedWithRomanizationAndKeptInHistory() throws Exception {
		// "hello" is one glossary word, so the answer also carries its part of speech and
		// alternatives. The box shows the translation, that line, then the romanization.
		Main main = translate(launch(), "hello");
		assertEquals("안녕하세요 \nInterjection:  안녕 , 여보세요  \nannyeonghaseyo ", text(main, R.id.translation));
		assertEquals("hello", HistoryManager.getHistory(main).getTextToTranslate(0));
		// Each translation adds one to usageCount.
		assertEquals(1, TranslatorPreferences.getInt(main, "usageCount", 0));

		// Enter inserts a new line by default, and translates once that setting is off
		long sent = requests("/translate_a/t");
		type(main, R.id.text, "good morning");
		main.findViewById(R.id.text).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// With the default enterIsNewLine, Enter sends nothing, so the request count is unchanged.
		assertEquals(sent, requests("/translate_a/t"));
		TranslatorPreferences.saveBoolean(main, "enterIsNewLine", false);
		main.findViewById(R.id.text).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitForTranslation(main);
		assertEquals("좋은 아침 \njoeun achim ", text(main, R.id.translation));

		// empty text sends nothing
		type(main, R.id.text, "");
		// Translating an empty box leaves the previous translation in place.
		main.findViewById(R.id.btnTranslate).performClick();
		assertEquals("좋은 아침 \njoeun achim ", text(main, R.id.translation));
		// Only the Enter-triggered request was added since sent. usageCount reaching just 2 shows
		// the empty click was not counted.
		assertEquals(sent + 1, requests("/translate_a/t"));
		assertEquals(2, TranslatorPreferences.getInt(main, "usageCount", 0));
	}

	@Test
	public void unreachableServerLeavesTheBoxWorkingAndNoEntry() throws Exception {
		Main main = launch();
		// With the server down, the box keeps the translator_working text set when the request
		// began, and no history entry is made.
		StubServers.stop();
		try {
			type(main, R.id.text, "hello");
			main.findViewById(R.id.btnTranslate).performClick();
			// The sleep gives the background request time to fail before idle runs the work it
			// queued on the main looper.
			Thread.sleep(500);
			idle();
			assertEquals(main.getString(R.string.translator_working), text(main, R.id.translation));
			assertEquals(0, HistoryManager.getHistory(main).getSize());
		} finally {
			StubServers.start();
		}
	}

	@Test
	public void didYouMeanTranslatesTheSuggestion() throws Exception {
		// "helo" is one edit from "hello", so the answer carries a suggestion. Main shows it in a
		// dialog with the markup stripped.
		Main main = translate(launch(), "helo world");
		AlertDialog dialog = latestDialog();
		assertEquals("Did you mean: hello world", message(dialog));
		// Accepting puts the suggestion into the box and translates it.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("hello world", text(main, R.id.text));
		waitForTranslation(main);
		assertEquals("안녕하세요 세계 \nannyeonghaseyo segye ", text(main, R.id.translation));
	}

	@Test
	public void sharedTextIsTranslatedOrOpensWordOfTheDay() throws Exception {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "good morning");
		// Resolving a text/plain ACTION_SEND lands on Main, so Main must declare a filter for it.
		assertEquals(Main.class.getName(),
				context().getPackageManager().resolveActivity(send, 0).activityInfo.name);
		Main main = launch(send);
		assertEquals("good morning", text(main, R.id.text));
		waitForTranslation(main);
		assertTrue(text(main, R.id.translation).startsWith("좋은 아침"));

		// Shared text equal to Main.NOTIFICATION sends Main on to WordOfTheDay instead of
		// translating.
		started(launch(send.putExtra(Intent.EXTRA_TEXT, Main.NOTIFICATION)), WordOfTheDay.class);

		long sent = requests("/translate_a/t");
		// Text of only spaces ends up as an empty box, and no request is sent.
		main = launch(send.putExtra(Intent.EXTRA_TEXT, "  "));
		assertEquals("", text(main, R.id.text));
		assertEquals(sent, requests("/translate_a/t"));
	}

	@Test
	public void freeUsagePromptsOnlyFromTheTenthAtMultiplesOfSeven() throws Exception {
		Main main = launch();
		// The stored count before each translation decides the prompt: 7 is a multiple of 7 but
		// below ten, 13 and 15 are not multiples, and 14 and 21 prompt. 13 not prompting shows the
		// check uses the value before it is raised to 14.
		int[] counts = { 7, 13, 14, 15, 21 };
		String[] words = { "water", "house", "friend", "love", "book" };
		boolean[] prompts = { false, false, true, false, true };
		for (int i = 0; i < counts.length; i++) {
			TranslatorPreferences.saveInt(main, "usageCount", counts[i]);
			int dialogs = dialogCount();
			translate(main, words[i]);
			assertEquals("at " + counts[i], prompts[i], dialogCount() > dialogs);
			if (prompts[i]) {
				// The prompt is either the ad stub's interstitial or the usage message formatted
				// with the count.
				String shown = message(latestDialog());
				assertTrue(shown, shown.equals("Advertisement")
						|| shown.equals(main.getString(R.string.message_usage_count, counts[i])));
			}
			assertEquals(counts[i] + 1, TranslatorPreferences.getInt(main, "usageCount", 0));
		}
	}

	private void recordPlayers() {
		// Every player gets a 100 ms duration and no preparation delay, so it prepares at once and
		// completes after 100 ms of idle time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	private void waitForPlayers(int count) throws InterruptedException {
		// Waits until exactly count players exist and the newest one is playing.
		waitFor(() -> players.size() == count && players.get(count - 1).getState() == State.STARTED);
	}

	@Test
	public void listenDownloadsAndPlaysTranslationAndSourceInChunks() throws Exception {
		recordPlayers();
		Main main = translate(launch(), "hello");
		main.findViewById(R.id.btnListen).performClick();
		waitForPlayers(1);
		assertEquals(1, requests("/translate_tts?ie=UTF-8&tl=ko&q=안녕하세요 \nInterjection:"));
		File cache = new File(main.getCacheDir(), "downloadingMedia.dat");
		// The downloaded audio is cached in downloadingMedia.dat. Its first four bytes being RIFF
		// show the stub's WAV was saved there.
		assertEquals("RIFF", new String(Arrays.copyOf(Files.readAllBytes(cache.toPath()), 4), "US-ASCII"));

		// This 77-character text and its tail are split at a word boundary into two speech
		// requests, the second starting with the space.
		String firstChunk = "thank you very much for the food and the water and the book and the beautiful";
		type(main, R.id.text, firstChunk + " weather today friend");
		main.findViewById(R.id.btnListen_source).performClick();
		waitForPlayers(2);
		assertEquals(1, requests("/translate_tts?ie=UTF-8&tl=en&q=" + firstChunk));
		// 150 ms exceeds the 100 ms duration, so the first chunk's player completes and the next
		// chunk is fetched and played.
		idleFor(150); // the first chunk completes, the next one follows
		waitForPlayers(3);
		assertEquals(1, requests("/translate_tts?ie=UTF-8&tl=en&q= weather today friend"));
		// both finished players are released, though a chunk followed one of them
		assertEquals(State.END, players.get(0).getState());
		assertEquals(State.END, players.get(1).getState());
	}

	@Test
	public void listenAfterAFailedDownloadFetchesTheAudioAgain() throws Exception {
		recordPlayers();
		Main main = launch();
		// A baseline count for hello. The final two asserts rest on the difference from it.
		long asked = requests("/translate_tts?ie=UTF-8&tl=en&q=hello");
		type(main, R.id.text, "hello");
		main.findViewById(R.id.btnListen_source).performClick();
		waitForPlayers(1);
		StubServers.stop();
		try {
			type(main, R.id.text, "good morning");
			main.findViewById(R.id.btnListen_source).performClick();
			idle();
			Thread.sleep(500);
		} finally {
			StubServers.start();
		}
		type(main, R.id.text, "hello");
		main.findViewById(R.id.btnListen_source).performClick();
		waitForPlayers(2);
		// The third listen of hello fetched the audio anew, rather than reusing what the first one
		// downloaded, after the failed download in between.
		assertEquals(asked + 2, requests("/translate_tts?ie=UTF-8&tl=en&q=hello"));
	}

	@Test
	public void listenWithoutNetworkShowsTheInternetDialog() {
		Main main = launch();
		// With no connection, listening shows the internet dialog instead of a request.
		disconnect(main);
		type(main, R.id.text, "hello");
		main.findViewById(R.id.btnListen_source).performClick();
		assertEquals(main.getString(R.string.message_internet_not_available), message(latestDialog()));
	}

	@Test
	public void spokenTextIsTranslatedThenSpoken() throws Exception {
		recordPlayers();
		Intent recognize = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "com.example.voice";
		recognizer.activityInfo.name = "Recognizer";
		// Registering a recognizer for the intent is what makes the mic button visible, as
		// asserted next.
		shadowOf(context().getPackageManager()).addResolveInfoForIntent(recognize, recognizer);
		Main main = launch();
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnMic).getVisibility());
		main.findViewById(R.id.btnMic).performClick();
		Intent asked = shadowOf(main).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		// Recognition is asked for in the source language, English.
		assertEquals("en", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

		ArrayList<String> said = new ArrayList<>(Arrays.asList("good morning", "good mourning"));
		// Of the two hypotheses, the first is used. The translation is that of "good morning", and
		// it is then spoken in Korean.
		shadowOf(main).receiveResult(asked, Main.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
		waitForTranslation(main);
		assertEquals("좋은 아침 \njoeun achim ", text(main, R.id.translation));
		waitForPlayers(1);
		assertEquals(1, requests("/translate_tts?ie=UTF-8&tl=ko&q=좋은 아침 "));
	}
}
