/*
 * Settings screen that loads its entries from an XML resource and, while visible, copies each
 * changed value into TranslatorPreferences and applies its side effects. The listener is
 * registered in onResume and removed in onPause, so changes are only handled while the screen is
 * in front. Changing the word-of-the-day notification setting starts or stops the alarm service.
 * Changing the font size or app language refreshes the entry's summary and, when the main activity
 * exists, updates it. The static getters read TranslatorPreferences with the same defaults the
 * change handler uses.
 */
package com.fenbevan.android.translator;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.fenbevan.android.translator.alarm.AlarmService;
import com.fenbevan.android.translator.enkr.b.R;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * These keys name both the entries on this screen, as findPreference shows, and the values
     * saved in TranslatorPreferences.
     */
    public static final String FONT_SIZE = "fontSize";
    public static final String APP_LANGUAGE = "appLanguage";

    private static final String ENTER_IS_NEWLINE = "enterIsNewLine";

    private static final String WOTD_NOTIFICATION_ENABLED = "wotdNotificationEnabled";
    private static final String WOTD_NOTIFICATION_KEEP = "wotdNotificationKeep";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
    }
    @Override
    protected void onResume() {
    	super.onResume();
        // Paired with the unregistration in onPause; without it changes made here would not reach
        // the app's own storage.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Summaries are refreshed on every resume so they match values that may have changed while
        // the screen was away.
        loadPreferences();
    }
 
    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
 
    /**
     * Each key is checked independently and unknown keys are ignored.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (WOTD_NOTIFICATION_ENABLED.equals(key)) {
			// The default true matches isWotdNotificationEnabled, so an unset value means enabled
			// in both places.
			boolean wotdEnabled = sharedPreferences.getBoolean(WOTD_NOTIFICATION_ENABLED, true);
			TranslatorPreferences.saveBoolean(getApplicationContext(), WOTD_NOTIFICATION_ENABLED, wotdEnabled);

			if (Main.debug) Main.log("##### Preferences: wotdEnabled = " + wotdEnabled);
			if (Main.debug) Main.log("##### Preferences: isWotdNotificationEnabled() = " + isWotdNotificationEnabled(getApplicationContext()));
			if (wotdEnabled) {
				AlarmService.startAlarm(this);
			} else {
				AlarmService.stopAlarm(this);
			}
		}
		
		if (WOTD_NOTIFICATION_KEEP.equals(key)) {
			boolean wotdKeep = sharedPreferences.getBoolean(WOTD_NOTIFICATION_KEEP, false);
			TranslatorPreferences.saveBoolean(getApplicationContext(), WOTD_NOTIFICATION_KEEP, wotdKeep);
		}
		
		if (ENTER_IS_NEWLINE.equals(key)) {
			boolean enterIsNewLine = sharedPreferences.getBoolean(ENTER_IS_NEWLINE, true);
			TranslatorPreferences.saveBoolean(getApplicationContext(), ENTER_IS_NEWLINE, enterIsNewLine);
		}
		
		if (FONT_SIZE.equals(key)) {
			// The list stores sizes as strings, so "16" becomes 16; a value that is not an integer
			// makes Integer.valueOf throw NumberFormatException.
			String val = sharedPreferences.getString(FONT_SIZE, "14");
			int fontSize = Integer.valueOf(val);
			TranslatorPreferences.saveInt(getApplicationContext(), FONT_SIZE, fontSize);
			
			updateFontSize();
			
			// Main.THIS is null when the main activity is not running, in which case only the
			// stored value changes.
			if (Main.THIS != null) Main.THIS.updateFontSize();
		}
		
		if (APP_LANGUAGE.equals(key)) {
			String appLanguage = sharedPreferences.getString(APP_LANGUAGE, "English");
			TranslatorPreferences.saveString(getApplicationContext(), APP_LANGUAGE, appLanguage);
			
			updateAppLanguage();
			
			// The new locale is applied and the activity reloaded, and isLocaleChanged is set,
			// only when the main activity exists.
			if (Main.THIS != null) {
				Main.THIS.updateLocale();
				Main.reloadActivity(this);
				
				Main.isLocaleChanged = true;
			}
		}
	}

    public static boolean isWotdNotificationEnabled(Context context) {
    	return TranslatorPreferences.getBoolean(context, WOTD_NOTIFICATION_ENABLED, true);
    }

    public static boolean isWotdNotificationKeep(Context context) {
    	return TranslatorPreferences.getBoolean(context, WOTD_NOTIFICATION_KEEP, false);
    }
    
    public static boolean isEnterNewLine(Context context) {
    	return TranslatorPreferences.getBoolean(context, ENTER_IS_NEWLINE, true);
    }
    

	/**
	 * Shows the saved language as the summary or, when none is saved, the display name of the
	 * current configuration's locale, for example "English".
	 */
	public void updateAppLanguage() {
		ListPreference listPreference = (ListPreference) findPreference(APP_LANGUAGE);
		
		String language = TranslatorPreferences.getString(getApplicationContext(), APP_LANGUAGE, null);
		if (language == null) {
	        android.content.res.Resources res = getResources();
	        Configuration conf = res.getConfiguration();
	        language = conf.locale.getDisplayLanguage();
		}

		listPreference.setSummary(language);
	}
	
	private void loadPreferences() {
		updateAppLanguage();
		updateFontSize();
	}

	private void updateFontSize() {
		ListPreference listPreference = (ListPreference) findPreference(FONT_SIZE);
		// Shows the visible label of the selected entry rather than its stored value, for example
		// a label such as "Medium" instead of "14".
		listPreference.setSummary(listPreference.getEntry());
	}
}
