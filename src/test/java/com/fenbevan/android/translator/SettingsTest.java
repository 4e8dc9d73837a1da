/*
 * Robolectric tests that open the Preferences screen from a running Main and check what each
 * setting does. They cover the font size reaching Main's two text boxes and later launches, the
 * app language switching the default locale and relaunching both activities, and the
 * word-of-the-day notification switch cancelling and re-arming a daily alarm aimed at
 * AlarmService. Every test launches Main first, because Preferences is reached through Main's
 * button and its effects are read back from Main's views and stored settings.
 */
package com.fenbevan.android.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.TextView;

import com.fenbevan.android.translator.alarm.AlarmService;
import com.fenbevan.android.translator.enkr.b.R;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

	/**
	 * Clicks Main's settings button and builds the activity from the intent Main started for
	 * Preferences, so the settings act on this same Main instance.
	 */
	private static Preferences openSettings(Main main) {
		main.findViewById(R.id.btnPreferences).performClick();
		return start(Preferences.class, started(main, Preferences.class));
	}

	@Test
	public void fontSizeReachesBothBoxesAndFlagsAreKept() {
		Main main = launch();
		Preferences settings = openSettings(main);
		((ListPreference) settings.findPreference("fontSize")).setValue("24");
		// Setting the value alone is enough: the open Main's source and translation boxes both
		// change without being reopened.
		assertEquals(24f, ((TextView) main.findViewById(R.id.text)).getTextSize(), 0.01);
		assertEquals(24f, ((TextView) main.findViewById(R.id.translation)).getTextSize(), 0.01);
		// The summary shows the entry label for value "24", not the raw number.
		assertEquals("Extra large", settings.findPreference("fontSize").getSummary());
		// A freshly launched Main reads the stored size back.
		assertEquals(24f, ((TextView) launch().findViewById(R.id.text)).getTextSize(), 0.01);

		Main.THIS = null; // a new process, brought back to the settings screen
		((ListPreference) settings.findPreference("fontSize")).setValue("18");
		// Even with no live Main, the change is still saved, and as an int, so getInt reads 18.
		assertEquals(18, TranslatorPreferences.getInt(main, "fontSize", 0));

		((CheckBoxPreference) settings.findPreference("enterIsNewLine")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("wotdNotificationKeep")).setChecked(true);
		// Both check boxes are read back through Preferences' static helpers, which see the newly
		// stored values.
		assertTrue(!Preferences.isEnterNewLine(main));
		assertTrue(Preferences.isWotdNotificationKeep(main));
	}

	@Test
	public void appLanguageChangesLocaleAndReloads() {
		Main main = launch();
		main.findViewById(R.id.btnPreferences).performClick();
		// This keeps the request code, which is needed below to hand the result to
		// onActivityResult by hand.
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		Preferences settings = start(Preferences.class, request.intent);
		((ListPreference) settings.findPreference("appLanguage")).setValue("Korean");
		// Choosing Korean changes the JVM default locale at once. Preferences then finishes and
		// starts itself again, as the next lines assert.
		assertEquals("ko", Locale.getDefault().getLanguage());
		assertEquals("Korean", settings.findPreference("appLanguage").getSummary());
		assertTrue(settings.isFinishing());
		started(settings, Preferences.class);

		// Preferences restarted itself with the same intent, which hides the request code from
		// Robolectric's receiveResult: the result is handed on as Android does
		main.onActivityResult(request.requestCode, Main.RESULT_CANCELED, null);
		// On that result Main finishes and relaunches itself, and isLocaleChanged is cleared by
		// then.
		assertTrue(main.isFinishing());
		started(main, Main.class);
		assertTrue(!Main.isLocaleChanged);
		assertEquals("ko", launch().getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void notificationSettingCancelsAndSetsTheDailyAlarm() {
		Main main = launch();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Main.ALARM_SERVICE));
		// Launching Main alone schedules the alarm, repeating every INTERVAL_DAY and first firing
		// at the next 9:00. For example, a launch at 10:30 gives tomorrow 9:00 and a launch at
		// 8:00 gives today 9:00, which the two bounds below allow.
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
		assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
		// The alarm's pending intent must target AlarmService, which posts the notification.
		assertEquals(AlarmService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		Preferences settings = openSettings(main);
		CheckBoxPreference enabled = (CheckBoxPreference) settings.findPreference("wotdNotificationEnabled");
		enabled.setChecked(false);
		// Unchecking cancels the alarm outright, so none is left to peek. Checking it again
		// schedules a fresh daily one.
		assertNull(alarms.peekNextScheduledAlarm());
		assertTrue(!Preferences.isWotdNotificationEnabled(main));
		enabled.setChecked(true);
		assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().interval);
	}
}
