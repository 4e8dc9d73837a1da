/*
 * Main is the app's main translation screen. Source text arrives by typing, speech, a share
 * intent, an SMS pick or a history entry, and performTranslation turns it into a request URL run
 * as an HttpRequest on a shared Timer. The updateTranslation runnable shows the result stored in
 * translatedTextString and romanizationText and records it in history. The language pair lives in
 * static fields, is persisted through TranslatorPreferences, and drives listen-button visibility,
 * right alignment and typeface. For non-pro installs, usage counters in preferences decide when
 * upgrade alerts or interstitial ads appear.
 */
package com.fenbevan.android.translator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fenbevan.android.translator.ads.AdHandler;
import com.fenbevan.android.translator.alarm.AlarmService;
import com.fenbevan.android.translator.billing.AmazonIAPObserver;
import com.fenbevan.android.translator.billing.AndroidIAPListener;
import com.fenbevan.android.translator.enkr.b.R;
import com.fenbevan.android.wotd.WordOfTheDay;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * The instance publishes itself through the static THIS in onCreate, so static helpers such as
 * showHelp and TypoHandler act on the most recently created screen.
 */
public class Main extends Activity {

	/**
	 * When a launching intent carries exactly this string as EXTRA_TEXT, handleReceiptOfSharing
	 * opens Word of the Day instead of translating the text.
	 */
	public static final String NOTIFICATION = "notification-widget";

	/**
	 * MENU_PAID is added to the options menu only for non-pro installs; MENU_HELP is always added.
	 */
	public static final int MENU_PAID = 0, MENU_HELP = 1;

	private static final int MENU_CLEAR = 3, MENU_GET_SMS = 4, MENU_OCR = 6;

	private static final int HELP_REQUEST_CODE = 1236;

	/**
	 * Each request code differs so onActivityResult can tell voice, history and preferences
	 * results apart; code 10001 is routed separately to the in-app billing helper.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	private static final int HISTORY_REQUEST_CODE = 1235;

	private static final int PREFERENCES_REQUEST_CODE = 1237;

	public static final int PREFERENCES_LOCALE_CHANGED = 12371;

	/**
	 * performTranslation replaces the three placeholders LANGFROM, LANGTO and TEXT with the
	 * current codes and the URL-encoded source text.
	 */
	private static final String translationUrl = "https://translate.google.com/translate_a/t?client=t&hl=en&ie=UTF-8&oe=UTF-8&multires=1&otf=1&ssel=0&tsel=0&sc=1&sl=LANGFROM&tl=LANGTO&text=TEXT";

	/**
	 * The language codes are static, so they outlive a single Main instance, and the static
	 * getTypeface can read them; langFrom is public and can be read from other classes.
	 */
	public static String langFrom;

	private static String langTo;

	EditText _sourceEditView;

	private EditText translatedText;

	/**
	 * Free installs translate this many times before incrementUsageCount starts offering upgrades
	 * or ads.
	 */
	static final int MAX_USAGE_ALLOWED = 10;

	private static String FLURRY_ID = "YOUR_FLURRY_API_KEY";

	/**
	 * When false, log prints nothing and the debug-only log calls are skipped.
	 */
	public static boolean debug = false;

	public static String APP_DISPLAY_NAME = "Talking Translator/Dictionary";

	public static String SUBJECT = "I heart Talking Translator/Dictionary";

	static final String APP_NAME = "Talking Translator";

	public static Main THIS = null;

	/**
	 * Each base URL ends in a lang query parameter, so a language code can be appended directly.
	 */
	public static final String[] WOTD_URLs = {
			"http://wotd-server1.example/wotd?lang=",
			"http://wotd-server2.example/wotd?lang=",
			"http://wotd-server3.example/wotd?lang=",
			"http://wotd-server4.example/wotd?lang=",
			"http://wotd-server6.example/wotd?lang=",
			"http://wotd-server7.example/wotd?lang=",
			"http://wotd-server8.example/wotd?lang=",
			"http://wotd-server9.example/wotd?lang=",
			"http://wotd-server10.example/wotd?lang=",
			"http://wotd-shortcuts.example/wotd?lang=",
			"http://wotd-mirror1.example/wotd?lang=",
			"http://wotd-mirror2.example/wotd?lang=",
			"http://wotd-mirror3.example/wotd?lang=",
			"http://wotd-mirror4.example/wotd?lang=",
			"http://wotd-mirror5.example/wotd?lang=",
			"http://wotd-mirror6.example/wotd?lang=",
			"http://wotd-mirror7.example/wotd?lang=",
			"http://wotd-mirror8.example/wotd?lang=",
			"http://wotd-mirror9.example/wotd?lang=",
			"http://wotd-mirror10.example/wotd?lang=",
	};

	/**
	 * Shared typeface chosen by getTypeface for the current language pair and applied to both text
	 * boxes.
	 */
	public static Typeface typeFace;
	/**
	 * Last translation result; null until a translation completes or a history entry is picked,
	 * and read by listen, share and favorites.
	 */
	String translatedTextString = null;
	String romanizationText = null;
	String typoSuggestion = null;

	private Button speakButton = null, listenButton = null,
			listenSourceButton = null, preferencesButton = null,
			buttonLangFrom = null, buttonLangTo = null, buttonSwitchLang = null;

	/**
	 * Both managers are obtained at the end of onCreate; the history one receives an entry after
	 * each completed translation.
	 */
	private HistoryManager _historyManager;

	private HistoryManager _favoritesManager;
	/**
	 * Set only when text came from speech recognition, so updateTranslation speaks that one result
	 * aloud and then clears it.
	 */
	private boolean _fromVoice;

	/**
	 * Set elsewhere when the app language changes; checked and reset when Preferences returns.
	 */
	public static boolean isLocaleChanged = false;

	private String langToLongName;

	private String langFromLongName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// THIS is set first so anything reached during the rest of onCreate can already use it.
		THIS = this;

		// The locale is applied before super.onCreate and setContentView so the inflated layout
		// and strings use the chosen app language.
		updateLocale();
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		_sourceEditView = (EditText) findViewById(R.id.text);
		translatedText = (EditText) findViewById(R.id.translation);
		speakButton = (Button) findViewById(R.id.btnMic);
		listenButton = (Button) findViewById(R.id.btnListen);
		listenSourceButton = (Button) findViewById(R.id.btnListen_source);
		preferencesButton = (Button) findViewById(R.id.btnPreferences);
		buttonLangFrom = (Button) findViewById(R.id.btnLangFrom);
		buttonLangTo = (Button) findViewById(R.id.btnLangTo);
		buttonSwitchLang = (Button) findViewById(R.id.btnLangFlip);

		// adjust the height of the input boxes
		Display display = getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		// Each box gets about a quarter of the display height; for an 800-pixel display the source
		// box is 190 pixels and the translation box 188.
		_sourceEditView.getLayoutParams().height = height / 4 - 10;
		translatedText.getLayoutParams().height = height / 4 - 12;

		// set various listeners etc
		setupButtons();
		// updateSelection loads langFrom and langTo from preferences, so it must run before
		// enableTTS and handleTextAlignment, which read them.
		updateSelection();
		enableVoice();
		enableTTS();

		// font adjustments
		updateFontSize();
		handleTextAlignment();

		// Hide keyboard from popping up
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Makes the hardware volume keys control the music stream that Media uses for playback.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// handle different versions
		handleVersion();
		// rate after a number of uses
		AppRater.app_launched(this);
		// handle content received via Share API
		handleReceiptOfSharing();

		// refresh alarm
		AlarmService.startAlarm(this);
		// The history and favorites managers are separate stores; onActivityResult picks one based
		// on the value HistoryListView returns.
		_historyManager = HistoryManager.getHistory(Main.this);
		_favoritesManager = HistoryManager.getFavorites(Main.this);
	}

	/**
	 * Handle content received via Share API
	 */
	private void handleReceiptOfSharing() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			String text = b.getString(Intent.EXTRA_TEXT);
			// Blank or whitespace-only shared text is ignored; any other text is put in the source
			// box and translated immediately.
			if (text != null && !text.trim().equals("")) {
				if (NOTIFICATION.equals(text)) {
					handleWotd();
				} else {
					_sourceEditView.setText(text);
					performTranslation();
				}
			}
		}
	}

	/**
	 * Handle different versions
	 */
	private void handleVersion() {
		// Ads are set up only for non-pro installs; a setup failure is logged to Flurry and
		// swallowed so the screen still opens.
		if (!TranslatorPreferences.isProVersion(Main.this)) {
			try {
				AdHandler.setupAdwhirl(this);
			} catch (Exception e) {
				Utilities.logExceptionToFlurry("Exception-Main-setupAdwhirl",
						null, e);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			FlurryAgent.onStartSession(Main.this, FLURRY_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// RunOnce is called on every start, not only on the first launch.
		RunOnce.runOnce(this);
	}

	@Override
	public void onStop() {
		try {
			// Speech playback is stopped when the screen leaves the foreground; a failing player
			// is only logged.
			if (Media.mediaPlayer != null && Media.mediaPlayer.isPlaying()) {
				Media.mediaPlayer.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
		FlurryAgent.onEndSession(Main.this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Ads are disabled on each resume, so a purchase completed while away takes effect on
		// return.
		if (TranslatorPreferences.isProVersion(Main.this)) {
			AdHandler.disableAds(this);
		}
	}

	/**
	 * Read language selection from disk
	 */
	private void readFlipValueFromDisk() {
		// With nothing saved, the source defaults to English and the target to the device locale's
		// language.
		langFrom = TranslatorPreferences.getString(Main.this, "langFrom", "en");
		langTo = TranslatorPreferences.getString(Main.this, "langTo",
				LanguagesManager.getDefaultLocaleShort(Main.this));

		langFromLongName = TranslatorPreferences.getString(Main.this,
				"langFromLongName", "English");
		langToLongName = TranslatorPreferences.getString(Main.this,
				"langToLongName",
				LanguagesManager.getDefaultLangName(Main.this));

		if (debug)
			log("#### readFlipValue: langFrom = " + langFrom + ", langTo = "
					+ langTo + ", langFromLongName = " + langFromLongName
					+ ", langToLongName = " + langToLongName);
	}

	/**
	 * Write input/output language selection to disk
	 */
	void writeFlipValueToDisk() {
		// All four keys must be written together so readFlipValueFromDisk restores codes and
		// display names that match.
		TranslatorPreferences.saveString(this, "langFrom", langFrom);
		TranslatorPreferences.saveString(this, "langTo", langTo);

		TranslatorPreferences.saveString(this, "langFromLongName",
				langFromLongName);
		TranslatorPreferences.saveString(this, "langToLongName",
				langToLongName);

		if (debug)
			log("#### writeFlipValue: langFrom = " + langFrom + ", langTo = "
					+ langTo + ", langFromLongName = " + langFromLongName
					+ ", langToLongName = " + langToLongName);
	}

	/**
	 * Update Locale/language
	 */
	public void updateLocale() {
		// A null stored app language keeps the system locale unchanged.
		String appLanguage = TranslatorPreferences.getString(Main.this,
				Preferences.APP_LANGUAGE, null);

		if (appLanguage != null) {
			String locale = LanguagePickerActivity.getLangCode(appLanguage);

			Resources res = getResources();
			Configuration conf = res.getConfiguration();
			conf.locale = new Locale(locale);
			// This also changes the JVM default locale, which affects locale-sensitive formatting
			// throughout the process.
			Locale.setDefault(conf.locale);
			res.updateConfiguration(conf, res.getDisplayMetrics());
		}
	}

	/**
	 * Finishing and restarting with the same intent rebuilds the screen so resources load with the
	 * new locale.
	 */
	public static void reloadActivity(Activity activity) {
		activity.finish();
		activity.startActivity(activity.getIntent());
	}

	/**
	 * All button listeners are initialized here
	 */
	private void setupButtons() {
		// Voice button
		speakButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("speak");
				Intent intent = new Intent(
						RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
						RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				// The current source language code is passed as the recognizer language; the
				// recognized text returns through onActivityResult.
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, langFrom);
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
						getString(R.string.mic_speak, langFromLongName));
				startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
			}
		});

		// Translator button
		findViewById(R.id.btnTranslate).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						FlurryAgent.onEvent("translate");
						hideKeyboard();
						performTranslation();
					}
				});

		// button share
		findViewById(R.id.btnShare).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareOptionsDialog();
			}
		});

		// button favorites and history
		findViewById(R.id.btnHistory).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						showFavAndHistoryDialog();
					}
				});

		// button to clear the text
		findViewById(R.id.btnClearText).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						clearText();
					}
				});

		// button to handle Word of The Day
		findViewById(R.id.btnWotd).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleWotd();
			}
		});

		// button to Listen to the translated text
		listenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("listen");
				listenTranslation();
			}
		});

		// button handle "Preferences Button"
		preferencesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("preferences");
				showPreferences();
			}
		});

		// button to Listen to the source text
		listenSourceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("listenSource");
				listenTranslationSource();
			}
		});

		buttonLangFrom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("pickLangFrom");
				showLanguagesDialog(0);
			}
		});

		buttonLangTo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("pickLangTo");
				showLanguagesDialog(1);
			}
		});

		buttonSwitchLang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("pickLangSwitch");

				// Swapping exchanges both the codes and their display names so the buttons and
				// saved values stay paired.
				String temp = langFrom;
				langFrom = langTo;
				langTo = temp;

				temp = langFromLongName;
				langFromLongName = langToLongName;
				langToLongName = temp;

				updateButtonLabel(buttonLangFrom, langFromLongName);
				updateButtonLabel(buttonLangTo, langToLongName);

				// The swap is saved at once so the next launch restores the flipped pair.
				writeFlipValueToDisk();
				enableTTS();
			}
		});

		// Translate when "GO" is pressed on the keyboard.
		EditText sourceText = (EditText) findViewById(R.id.text);
		sourceText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				FlurryAgent.onEvent("keyboard-go");
				boolean handled = false;

				// translate unless Enter should insert a new line
				if (actionId == EditorInfo.IME_NULL
						&& event.getAction() == KeyEvent.ACTION_DOWN
						&& !Preferences.isEnterNewLine(Main.this)) {
					hideKeyboard();
					performTranslation();
					handled = true;
				}
				return handled;
			}

		});
	}

	protected void showPreferences() {
		Intent i = new Intent(this, Preferences.class);
		startActivityForResult(i, PREFERENCES_REQUEST_CODE);
	}

	/**
	 * Returns false for any activity, so getPaidApp and the options menu always take the Android
	 * purchase paths.
	 */
	private static boolean isAmazonInstall(Activity activity) {
		return false;
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the source box's window token, so the keyboard is hidden even when the translation
		// box has focus.
		imm.hideSoftInputFromWindow(_sourceEditView.getWindowToken(), 0);
	}

	private void enableVoice() {
		// Disable button if no recognition service is present
		speakButton.setVisibility(View.INVISIBLE);
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0) {
			speakButton.setVisibility(View.VISIBLE);
		}
	}

	private void handleTextAlignment() {
		// These codes get right gravity; other languages keep the layout's gravity.
		if (langFrom.equals("yi") || langFrom.equals("ar")
				|| langFrom.equals("iw")) {
			_sourceEditView.setGravity(Gravity.RIGHT);
		}

		if (langTo.equals("yi") || langTo.equals("ar") || langTo.equals("iw")) {
			translatedText.setGravity(Gravity.RIGHT);
		}
	}

	/**
	 * Enable Speak buttons based on language selection
	 */
	private void enableTTS() {

		// listen button next to translated text
		if (isTTS(langTo)) {
			// A listen button is visible only when isTTS accepts the corresponding language code.
			listenButton.setVisibility(View.VISIBLE);
		} else {
			listenButton.setVisibility(View.INVISIBLE);
		}

		// listen button next to source text
		if (isTTS(langFrom)) {
			listenSourceButton.setVisibility(View.VISIBLE);
		} else {
			listenSourceButton.setVisibility(View.INVISIBLE);
		}
	}

	public static boolean isTTS(String lang) {
		// Returns false only for the listed codes and true for any other code, including null,
		// since each check calls equals on the literal.
		return !("az".equals(lang) || "eu".equals(lang) || "be".equals(lang)
				|| "bn".equals(lang) || "bg".equals(lang) || "ceb".equals(lang)
				|| "et".equals(lang) || "tl".equals(lang) || "gl".equals(lang)
				|| "ka".equals(lang) || "gu".equals(lang) || "ha".equals(lang)
				|| "iw".equals(lang) || "hmn".equals(lang)
				|| "ig".equals(lang) || "ga".equals(lang) || "jw".equals(lang)
				|| "kn".equals(lang) || "km".equals(lang) || "lo".equals(lang)
				|| "lt".equals(lang) || "ms".equals(lang) || "mt".equals(lang)
				|| "mi".equals(lang) || "mr".equals(lang) || "mn".equals(lang)
				|| "ne".equals(lang) || "fa".equals(lang) || "pa".equals(lang)
				|| "sl".equals(lang) || "so".equals(lang) || "te".equals(lang)
				|| "uk".equals(lang) || "ur".equals(lang) || "yi".equals(lang)
				|| "yo".equals(lang) || "zu".equals(lang));
	}

	/**
	 * Handle result of various calls such as voice, history and preferences
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (debug)
			log("##### Main: onActivityResult: requestCode = "
					+ requestCode + ", resultCode = " + resultCode);

		// Result from Voice
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			// Only the first and most likely recognition result is used; _fromVoice makes the
			// translation be spoken when it arrives.
			ArrayList<String> thingsYouSaid = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			_sourceEditView.setText(thingsYouSaid.get(0));
			_fromVoice = true;
			performTranslation();

			// Result from history or favorites
		} else if (requestCode == HISTORY_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			// The index defaults to -1 if the extra is missing; 0 for the second extra selects
			// history and any other value selects favorites, matching showHistoryDialog.
			int index = data.getIntExtra(HistoryListView.HistoryIndex, -1);
			int historyOrFavorites = data.getIntExtra(
					HistoryListView.HistoryOrFavorites, 0);

			HistoryManager manager;
			if (historyOrFavorites == 0) {
				manager = _historyManager;
			} else {
				manager = _favoritesManager;
			}

			// from history
			translatedTextString = manager.getTranslatedText(index);

			// from history
			romanizationText = manager.getRomanizedText(index);

			// A history pick shows a stored result, so any typo suggestion from an earlier live
			// translation is dropped.
			typoSuggestion = null;

			translatedText.setText(translatedTextString + "\n"
					+ romanizationText);

			// Languages are restored before the source text is set, so the buttons match the entry
			// being shown.
			handleLangFromHistory(manager, index);

			String textToTranslate = manager.getTextToTranslate(index);

			_sourceEditView.setText(textToTranslate);

		} else if (requestCode == PREFERENCES_REQUEST_CODE) {
			// The screen is rebuilt only if Preferences flagged a locale change, and the flag is
			// reset for the next visit.
			if (isLocaleChanged) {
				reloadActivity(this);
				isLocaleChanged = false;
			}
		} else {
			// Results for request code 10001 go to the in-app billing helper first; if it handles
			// them, the method returns without calling super.
			if (requestCode == 10001 && AndroidIAPListener.mHelper != null
					&& AndroidIAPListener.mHelper.handleActivityResult(requestCode,
							resultCode, data)) {
				return;
			}
			// Any other result, for example after a purchase, re-checks pro status and turns ads
			// off.
			if (TranslatorPreferences.isProVersion(Main.this)) {
				AdHandler.disableAds(this);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Listen to Translation
	 */
	private void listenTranslation() {
		if (debug)
			log("#### is network available: " + isNetworkAvailable(this));

		// The network check runs first; nothing is spoken while translatedTextString is empty,
		// such as before the first translation.
		if (!isNetworkAvailable(this)) {
			showInternetDialog(this);
		} else if (!Utilities.isEmpty(translatedTextString)) {

			showToast(getString(R.string.translator_working));

			// Speaking is posted to the UI handler so the working toast can be queued first; a
			// false return from Media.speakText shows an error toast.
			_translationHandler.post(new Runnable() {
				public void run() {
					if (!Media.speakText(translatedTextString, langTo, Main.this)) {
						showToast(getString(R.string.translator_error));
					}
				}
			});
		}
	}

	/**
	 * Listen to source text
	 */
	private void listenTranslationSource() {
		if (!isNetworkAvailable(this)) {
			showInternetDialog(this);
		} else {
			// The text is copied into a final local now so the posted runnable speaks what was in
			// the box when the button was pressed.
			final String textToTranslate = _sourceEditView.getText().toString();
			if (!Utilities.isEmpty(textToTranslate)) {
				showToast(getString(R.string.translator_working));
				_translationHandler.post(new Runnable() {
					public void run() {
						if (!Media.speakText(textToTranslate, langFrom, Main.this))
							showToast(getString(R.string.translator_error));
					}
				});
			}
		}
	}

	/**
	 * Carries the message into the reusable showToast runnable, which takes no arguments.
	 */
	String _toastMessage = "";

	/**
	 * One background thread for every translation request.
	 */
	private static final Timer translationTimer = new Timer();

	/**
	 * Created during field initialization, so it binds to the looper of the thread constructing
	 * the activity, the UI thread.
	 */
	final Handler _translationHandler = new Handler();

	final Runnable showToast = new Runnable() {
		public void run() {
			Toast.makeText(Main.this, _toastMessage, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Show a short toast through the handler
	 */
	private void showToast(String message) {
		// The message is stored in the shared field and the toast is posted rather than shown
		// directly, so callers on any thread go through the handler.
		_toastMessage = message;
		_translationHandler.post(showToast);
	}

	/**
	 * Reads translatedTextString and romanizationText, which must already hold the new result when
	 * this runs; it then checks typos and appends a history entry.
	 */
	final Runnable updateTranslation = new Runnable() {
		public void run() {
			translatedText.setText(translatedTextString + "\n"
					+ romanizationText);

			// The flag is cleared before speaking so only the translation triggered by voice input
			// is read aloud.
			if (_fromVoice) {
				_fromVoice = false;
				listenTranslation();
			}
			TypoHandler.handleTypos(THIS);

			_historyManager.addNewEntry(_sourceEditView.getText().toString(),
					translatedTextString, romanizationText, langFrom, langTo,
					langFromLongName, langToLongName);
		}
	};

	/**
	 * Update language buttons
	 */
	private void updateSelection() {
		// Reads saved values and applies each side through handleLanguageSelection, which also
		// refreshes the typeface and listen buttons.
		readFlipValueFromDisk();
		handleLanguageSelection(0, langFrom,
				langFromLongName);
		handleLanguageSelection(1, langTo,
				langToLongName);
	}

	private void updateTypeface() {
		typeFace = getTypeface(this);
		translatedText.setTypeface(typeFace);
		_sourceEditView.setTypeface(typeFace);
	}

	/**
	 * Static because it depends only on the static language codes; if either side is ar it uses
	 * the KacstOne.ttf asset, otherwise freesans.ttf.
	 */
	private static Typeface getTypeface(Activity activity) {
		String typefaceName = "freesans.ttf";
		if (langTo.equals("ar") || langFrom.equals("ar"))
			typefaceName = "KacstOne.ttf";

		if (debug)
			log("#### updateTypeface: typefaceName = " + typefaceName);
		return Typeface.createFromAsset(activity.getAssets(), typefaceName);
	}

	/**
	 * Perform language translation using HttpRequest
	 */
	void performTranslation() {
		String textToTranslate = _sourceEditView.getText().toString();
		// Empty source text does nothing; with no network the settings dialog is shown instead of
		// sending a request.
		if (!Utilities.isEmpty(textToTranslate)) {

			if (!isNetworkAvailable(this)) {
				showInternetDialog(this);
			} else {
				// update the bottom textview so user's know
				// something is happening
				translatedText.setText(getString(R.string.translator_working));

				// encode the text before sending
				String textString = URLEncoder.encode(textToTranslate);

				// Only the text is URL-encoded; the language codes are inserted as they are
				// stored.
				String link = translationUrl.replace("TEXT", textString);
				link = link.replace("LANGFROM", langFrom);
				link = link.replace("LANGTO", langTo);

				// java.util.Timer runs the task on its background thread after 3 ms, keeping the
				// network request off the UI thread.
				translationTimer.schedule(new HttpRequest(this, link), 3);

				// Usage is counted only when a request is actually scheduled.
				incrementUsageCount();
			}
		}
	}

	/**
	 * Starting at MAX_USAGE_ALLOWED, counts divisible by 7 trigger a prompt: stored 10 to 13 show
	 * nothing, 14 shows an upgrade alert when the current milliseconds are even and an
	 * interstitial ad when odd, then 15 is saved.
	 */
	private void incrementUsageCount() {
		if (!TranslatorPreferences.isProVersion(this)) {
			int usageCount = TranslatorPreferences.getInt(this, "usageCount", 0);
			if (usageCount >= MAX_USAGE_ALLOWED) {

				if (usageCount % 7 == 0) {
					if ((System.currentTimeMillis() % 2L) == 0) {
						String message = getString(
								R.string.message_usage_count, usageCount);
						showUpgradeAlert(message, true);
					} else {
						AdHandler.showInterstitial(this);
					}
				}
			}
			usageCount++;
			TranslatorPreferences.saveInt(this, "usageCount", usageCount);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The ad-free item is offered only to non-pro installs.
		if (!TranslatorPreferences.isProVersion(this)) {
			menu.add(0, MENU_PAID, 0, getString(R.string.menu_ad_free));
		}

		menu.add(0, MENU_HELP, 0, getString(R.string.menu_help));
		menu.add(0, MENU_CLEAR, 0, getString(R.string.menu_clear_text));

		if (!isAmazonInstall(this)) {
			// The SMS item appears for packages ending in enes.b even when pro, and for other
			// packages only when not pro.
			if (getPackageName().endsWith("enes.b")) {
				menu.add(0, MENU_GET_SMS, 0, getString(R.string.menu_get_sms));
			} else if (!TranslatorPreferences.isProVersion(this)) {
				menu.add(0, MENU_GET_SMS, 0, getString(R.string.menu_get_sms));
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_PAID:
			getPaidApp(true, this);
			break;
		case MENU_CLEAR:
			clearText();
			break;
		case MENU_HELP:
			showHelp();
			break;
		case MENU_GET_SMS:
			// Exceptions from the SMS feature are printed and swallowed so a menu tap cannot close
			// the screen.
			try {
				getSMS();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MENU_OCR:
			handleOcr();
			break;
		default:
			return false;
		}
		return true;
	}

	private void handleOcr() {

	}

	private void clearText() {
		_sourceEditView.setText("");
		translatedText.setText("");
	}

	/**
	 * Static and launched through THIS, so it needs a created Main instance; a null THIS would
	 * fail here.
	 */
	public static void showHelp() {
		FlurryAgent.onEvent("help");
		Intent myIntent = new Intent(THIS, Help.class);
		THIS.startActivityForResult(myIntent, HELP_REQUEST_CODE);
	}

	/**
	 * The flag is passed through to getPaidApp when Upgrade is tapped: true requests an in-app
	 * purchase, false opens the store listing.
	 */
	void showUpgradeAlert(String message, final boolean showInAppUpgrade) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setCancelable(true)
				.setPositiveButton(getString(R.string.upgrade),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								getPaidApp(showInAppUpgrade, Main.this);
							}
						})

				.setNegativeButton(getString(R.string.close),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public static void getPaidApp(boolean showInAppUpgrade, Activity activity) {
		FlurryAgent.onEvent("paid");
		// Amazon takes priority, then the flag chooses between in-app purchase and the Android
		// market.
		if (isAmazonInstall(activity)) {
			AmazonIAPObserver.getPaidAppAmazon();
		} else if (showInAppUpgrade) {
			AndroidIAPListener.getInAppPurchaseAndroid(activity);
		} else {
			AndroidIAPListener.getPaidAppAndroidMarket(activity);
		}
	}

	private void getSMS() {

		// Non-pro installs only see the premium-feature alert; pro installs go on to list inbox
		// messages.
		if (!TranslatorPreferences.isProVersion(this)) {
			String message = getString(R.string.message_sms_premium_feature);
			showUpgradeAlert(message, false);
		} else {
			if (!TranslatorPreferences.isProVersion(this)) {
				int usageCountSMS = TranslatorPreferences.getInt(this,
						"smsUsagecount", 1);
				if (usageCountSMS == 1) {
					String message = getString(R.string.message_sms_trial_feature);

					showUpgradeAlert(message, false);
				}
				if (usageCountSMS > 50) {
					FlurryAgent.onEvent("trial-expired-get-sms");
					String message = getString(R.string.message_sms_expired);

					showUpgradeAlert(message, false);

					return;
				}
				usageCountSMS++;
				TranslatorPreferences.saveInt(this, "smsUsagecount",
						usageCountSMS);
			}

			FlurryAgent.onEvent("get-sms");

			List<String> list = null;
			try {
				// If reading fails, for example without SMS permission, the list becomes empty and
				// the placeholder message is shown instead.
				list = readInboxSMSBody(this, 15);
			} catch (Exception e) {
				list = new ArrayList<String>();
				e.printStackTrace();
			}
			// With no messages, a single placeholder item is listed; picking it puts that text in
			// the source box and translates it.
			if (list.size() == 0) {
				list.add(getString(R.string.message_sms_no_found));
			}

			final String[] items = list.toArray(new String[] {});
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.message_pick_message));
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// The tapped message becomes the source text and is translated immediately.
					_sourceEditView.setText(items[item]);
					performTranslation();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	private static List<String> readInboxSMSBody(Context context, int count) {
		// Queries the SMS inbox content provider and collects the body column; a null cursor
		// throws inside the try and reaches the caller's catch.
		Cursor c = context.getContentResolver().query(
				Uri.parse("content://sms/inbox"), null, null, null, null);
		List<String> list = new ArrayList<String>();
		try {
			while (c.moveToNext()) {
				list.add(c.getString(c.getColumnIndex("body")));
				// The check runs after adding, so reading stops once the list exceeds count: a
				// count of 15 yields up to 16 bodies.
				if (list.size() > count)
					break;
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Show various options for sharing the translated text
	 */
	protected void showShareOptionsDialog() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// Shares the last translation result, not the current contents of the translation box.
		sendIntent.putExtra(Intent.EXTRA_TEXT, translatedTextString);
		startActivity(Intent
				.createChooser(sendIntent, getString(R.string.share)));
	}

	/**
	 * Show favorites and history dialog
	 */
	private void showFavAndHistoryDialog() {

		// Choice positions map directly to actions: 0 marks a favorite, 1 opens favorites, 2 opens
		// history.
		final String[] items = { "Mark favorite", "Favorites", "History" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(items, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {

						dialog.dismiss();

						if (item == 0) {
							addToFavorites();
						} else if (item == 1) {
							showHistoryDialog(1);
						} else if (item == 2) {
							showHistoryDialog(0);
						}
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * add current translation to favorites
	 */
	protected void addToFavorites() {
		// Stores the current source text with the last result and current languages; the shown
		// text and the stored result can differ if the source was edited afterwards.
		_favoritesManager.addNewEntry(_sourceEditView.getText().toString(),
				translatedTextString, romanizationText, langFrom, langTo,
				langFromLongName, langToLongName);
	}

	/**
	 * Show history view
	 */
	private void showHistoryDialog(int historyOrFavorites) {
		Intent myIntent = new Intent(this, HistoryListView.class);
		// 0 opens history and 1 opens favorites; the same value returns in the result so
		// onActivityResult picks the matching manager.
		myIntent.putExtra(HistoryListView.HistoryOrFavorites, historyOrFavorites);
		startActivityForResult(myIntent, HISTORY_REQUEST_CODE);
	}

	/**
	 * handle language selection from the history
	 */
	protected void handleLangFromHistory(HistoryManager historyManager,
			int index) {
		// Entries with no stored source language leave the current pair unchanged; otherwise all
		// four values come from the entry.
		String tempLangFrom = historyManager.getLangFrom(index);
		if (!Utilities.isEmpty(tempLangFrom)) {
			langFrom = tempLangFrom;
			langTo = historyManager.getLangTo(index);
			langFromLongName = historyManager.getLangFromLong(index);
			langToLongName = historyManager.getLangToLong(index);

			updateButtonLabel(buttonLangFrom, langFromLongName);
			updateButtonLabel(buttonLangTo, langToLongName);

			enableTTS();
		}
	}

	/**
	 * Show language dialog
	 */
	private void showLanguagesDialog(int fromORTo) {
		Intent intent = new Intent(this, LanguagePickerActivity2.class);
		intent.putExtra("fromORTo", fromORTo);
		// The picker receives which side is being changed, 0 for source and 1 for target, and that
		// side's current code.
		intent.putExtra("lang",
				fromORTo == 0 ? langFrom : langTo);
		startActivity(intent);
	}

	/**
	 * Handle selection for languages
	 */
	protected void handleLanguageSelection(int fromORTo, String lang,
			String langLongName) {
		// Any value other than 0 is treated as the target side.
		if (fromORTo == 0) {
			langFrom = lang;
			langFromLongName = langLongName;

			updateButtonLabel(buttonLangFrom, langFromLongName);
		} else {
			langTo = lang;
			langToLongName = langLongName;

			updateButtonLabel(buttonLangTo, langToLongName);
		}
		// The typeface and listen buttons depend on both languages, so they are refreshed after
		// either side changes.
		updateTypeface();
		enableTTS();
	}

	/**
	 * Update the button width based on text
	 */
	private void updateButtonLabel(Button button, String label) {
		if (label != null) {
			// Widths in dp: labels up to 8 characters get 100, 9 to 12 get 120, and longer labels
			// get 130.
			int width = 100;

			int len = label.length();
			if (len > 8 && len <= 10)
				width = 120;
			if (len > 10 && len <= 12)
				width = 120;
			if (len > 12)
				width = 130;

			float scale = getResources().getDisplayMetrics().density;
			// dp is converted to pixels with rounding; at density 1.5 a width of 120 becomes 180.5
			// and then 180 pixels.
			int pixels = (int) (width * scale + 0.5f);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button
					.getLayoutParams();
			params.width = pixels;
			button.setLayoutParams(params);

			button.setText(label);
		}
	}

	/**
	 * handle Word of The Day
	 */
	private void handleWotd() {

		// set the usage count
		if (!TranslatorPreferences.isProVersion(this)) {
			// The counter starts at 1 and an upgrade alert appears whenever the stored value is a
			// multiple of 7, so on the 7th, 14th and later visits; Word of the Day still opens.
			int usageCountWotd = TranslatorPreferences.getInt(this,
					"WotdUsagecount", 1);
			if (usageCountWotd % 7 == 0) {
				String message = getString(R.string.message_wotd_please_upgrade);
				showUpgradeAlert(message, true);
			}
			usageCountWotd++;
			TranslatorPreferences.saveInt(this, "WotdUsagecount", usageCountWotd);
		}

		FlurryAgent.onEvent("wotd");
		Intent myIntent = new Intent(this, WordOfTheDay.class);
		startActivity(myIntent);
	}

	public static void log(String string) {
		// Prints to standard error only when debug is true, so callers' own debug checks only
		// avoid building the string.
		if (debug)
			System.err.println(string);
	}

	/**
	 * Check whether the network is available
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Returns true if the active network is connected or if any network reports the CONNECTED
		// state; otherwise false.
		boolean ret = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			ret = true;
		}

		NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
		if (netInfo != null) {
			for (int i = 0; i < netInfo.length; i++) {
				if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}

		return ret;
	}

	/**
	 * show dialog to get the user to enable Wifi
	 */
	public static void showInternetDialog(final Context context) {

		// The dialog is built only for an Activity context; with any other context the method does
		// nothing.
		if (context instanceof Activity) {
			String message = context
					.getString(R.string.message_internet_not_available);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(message)
					.setCancelable(true)
					.setPositiveButton(context.getString(R.string.dialog_close),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							})
					.setNegativeButton(
							context.getString(R.string.dialog_settings),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The negative button opens the system wireless settings so
									// the user can turn on a connection.
									context.startActivity(new Intent(
											Settings.ACTION_WIRELESS_SETTINGS));
								}
							});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	public void updateFontSize() {
		// The font size comes from preferences with a default of 14 and is applied to both boxes
		// in scaled pixels.
		int fontSize = TranslatorPreferences.getInt(getApplicationContext(),
				Preferences.FONT_SIZE, 14);
		_sourceEditView.setTextSize(fontSize);
		translatedText.setTextSize(fontSize);
	}

}
