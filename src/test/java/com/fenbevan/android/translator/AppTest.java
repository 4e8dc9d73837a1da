/*
 * Base class for the Robolectric tests. Before each test it starts the stub servers, clears the
 * static singletons and caches that outlive an activity, and saves the default locale to restore
 * afterwards. The helpers launch activities through setup, drive views, menus and dialogs, and
 * pump the main looper while network threads finish. Static fields keep their values between tests
 * in the same class loader, so without this reset a history manager or Main.THIS from one test
 * would carry into the next.
 */
package com.fenbevan.android.translator;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.fenbevan.android.translator.enkr.b.R;
import com.fenbevan.android.wotd.Word;
import com.fenbevan.android.wotd.WotdXMLHandler;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import stubservers.StubServers;

/**
 * Starts the stand-in servers once per JVM, resets the app's statics that outlive a test, launches
 * Main as the launcher does and drives its screens.
 */
public abstract class AppTest {
	private Locale locale;

	@Before
	public void resetAndStartServers() throws Exception {
		StubServers.start();
		// With the managers null, the next getHistory or getFavorites builds a fresh one from
		// storage, which HistoryTest uses to act out a restart.
		setStatic(HistoryManager.class, "historyManager", null);
		setStatic(HistoryManager.class, "favoritesManager", null);
		setStatic(Word.class, "dbHelper", null);
		setStatic(Media.class, "streamingMediaPlayer", new StreamingMediaPlayer());
		WotdXMLHandler.setWord(null);
		Media.mediaPlayer = null;
		Main.THIS = null;
		Main.isLocaleChanged = false;
		// The locale is saved because picking or changing languages can change the default locale.
		locale = Locale.getDefault();
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared in that exact class. A wrong name throws
		// NoSuchFieldException and fails the test.
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The intent the launcher starts the app with. */
	static Intent launcherIntent() {
		return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
	}

	static Main launch() {
		return launch(launcherIntent());
	}

	static Main launch(Intent intent) {
		// setup runs create, start, postCreate, resume and visible. So by the time the activity is
		// returned, its start-up work, such as first-run Help or the rate prompt, has already
		// happened.
		return Robolectric.buildActivity(Main.class, intent).setup().get();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The intent that activity started last, which must be of the given class. */
	static Intent started(Activity activity, Class<?> type) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each start can be
		// checked only once. Null means none is left.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			fail("started " + intent);
		}
		return intent;
	}

	/** Takes every network away, as with no Wi-Fi and no mobile data. */
	static void disconnect(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both steps are needed, since the shadow keeps the active network info apart from its
		// list of all networks.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		shadowOf(connectivity).clearAllNetworks();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds, while other threads do their work. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 20 seconds of wall time. Each pass runs the due main-looper tasks,
		// checks the condition, then sleeps 25 ms so background threads such as HttpRequest can
		// post their results.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("condition not reached");
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Types the text, taps Translate and waits for the answer in the translation box. */
	static Main translate(Main main, String text) throws InterruptedException {
		type(main, R.id.text, text);
		main.findViewById(R.id.btnTranslate).performClick();
		waitForTranslation(main);
		return main;
	}

	static void waitForTranslation(Main main) throws InterruptedException {
		String working = main.getString(R.string.translator_working);
		// The wait ends once the box shows anything other than the working text, an error text
		// included.
		waitFor(() -> !text(main, R.id.translation).equals(working));
	}

	static long requests(String prefix) {
		// The list is locked because the stub servers add to it from their own threads.
		synchronized (StubServers.requests) {
			return StubServers.requests.stream().filter(r -> r.startsWith(prefix)).count();
		}
	}

	static int dialogCount() {
		return ShadowDialog.getShownDialogs().size();
	}

	static AlertDialog latestDialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// This takes the last dialog shown. It throws if none has been shown or if that dialog is
		// not an AlertDialog.
		return (AlertDialog) dialogs.get(dialogs.size() - 1);
	}

	static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The options menu as Android builds it for the activity. */
	static RoboMenu menu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		// A fresh menu is built on each call, so its items reflect the state at that moment. A
		// menu kept from earlier keeps its old items.
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	static boolean hasMenuItem(Activity activity, String title) {
		return findItem(menu(activity), title) != null;
	}

	static void selectMenuItem(Activity activity, RoboMenu menu, String title) {
		MenuItem item = findItem(menu, title);
		assertNotNull(title, item);
		activity.onOptionsItemSelected(item);
	}

	static void selectMenuItem(Activity activity, String title) {
		selectMenuItem(activity, menu(activity), title);
	}

	private static MenuItem findItem(RoboMenu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			// Returns the first item whose title matches exactly, or null when none does.
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				return menu.getItem(i);
			}
		}
		return null;
	}
}
