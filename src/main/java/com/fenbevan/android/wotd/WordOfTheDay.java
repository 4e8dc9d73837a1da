/*
 * Shows the word of the day for a chosen language and lets the user step back through earlier
 * dates. It also speaks the word and phrases aloud when the language supports text to speech.
 * onCreate wires the buttons, restores the saved language and schedules a display. Each later
 * change of date or language updates dateIndex, lang or langLongName and calls displayWord again.
 * displayWord posts displayWordWorker to _translationHandler, which fetches through Word.getWord,
 * fills the text views and keeps the result in the word field that the listen buttons read.
 */
package com.fenbevan.android.wotd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fenbevan.android.translator.LanguagesManager;
import com.fenbevan.android.translator.Main;
import com.fenbevan.android.translator.Media;
import com.fenbevan.android.translator.TranslatorPreferences;
import com.fenbevan.android.translator.Utilities;
import com.fenbevan.android.translator.ads.AdHandler;
import com.fenbevan.android.translator.enkr.b.R;
import com.fenbevan.android.translator.kiip.KiipActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

public class WordOfTheDay extends KiipActivity {
    /**
     * Hidden whenever dateIndex is 0, since there is no later date to move to.
     */
    private Button buttonGoForward;

    private Button buttonGoBack;

    private static final int MENU_WOTD_HISTORY = 11;

    private static final int MENU_WOTD_LANGUAGES = 12;

    /**
     * Short language code sent to the word service and to text to speech. langLongName is the
     * label shown on the date button.
     */
    private String lang;

    private String langLongName;

    /**
     * Last result of Word.getWord, which is null after a failed fetch. The listen buttons do
     * nothing while it is null.
     */
    private Word word;

    private int verticalOffset = 0;

    /**
     * Day offset passed to Utilities.getDateNDaysAgoString. It starts at 0. Going back subtracts
     * 1, and going forward adds 1 but is only possible while the value is non-zero. A history pick
     * sets it to minus the chosen entry, so it stays at 0 or below.
     */
    private int dateIndex = 0;

    /**
     * Counts back steps for invokeKiip.
     */
    private int kiipMomentCounter = 0;

    /**
     * Maps each language name offered in the languages dialog to its short code. The dialog lists
     * the keys sorted, so HashMap order never reaches the user.
     */
    private static HashMap<String, String> ttsLangauges = new HashMap<String, String>();

    /**
     * Bound to the looper of the thread that creates the activity. Click handlers and displayWord
     * post work here so that it runs in a later turn of that loop rather than inside the callback.
     */
    final Handler _translationHandler = new Handler();

    /**
     * The message of the next showToast run.
     */
    String _toastMessage = "";

    /**
     * Reads _toastMessage when it runs, so the message must be set first.
     */
    final Runnable showToast = new Runnable() {
        public void run() {
            Toast.makeText(WordOfTheDay.this, _toastMessage, Toast.LENGTH_SHORT).show();
        }
    };

    static {
        ttsLangauges.put("Arabic", "ar");
        ttsLangauges.put("Chinese", "zh");
        ttsLangauges.put("Dutch", "nl");
        ttsLangauges.put("French", "fr");
        ttsLangauges.put("German", "de");
        ttsLangauges.put("Hebrew", "iw");
        ttsLangauges.put("Hindi", "hi");
        ttsLangauges.put("Indonesian", "id");
        ttsLangauges.put("Irish", "ga");
        ttsLangauges.put("Italian", "it");
        ttsLangauges.put("Japanese", "ja");
        ttsLangauges.put("Korean", "ko");
        ttsLangauges.put("Latin", "la");
        ttsLangauges.put("Norwegian", "no");
        ttsLangauges.put("Polish", "pl");
        ttsLangauges.put("Portguese", "pt");
        ttsLangauges.put("Russian", "ru");
        ttsLangauges.put("Spanish", "es");
        ttsLangauges.put("Swedish", "sv");
        ttsLangauges.put("Turkish", "tr");
        ttsLangauges.put("Urdu", "ur");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which is why this call precedes
        // the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wotd);
        // Hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Display display = getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        // Taller screens get top padding of height / 25, so an 800 pixel display gets 32 pixels.
        if (height > 480) {
            applyVerticalOffset(height);
        }
        // setupButtons assigns buttonGoBack and buttonGoForward, which animate and updateDateIndex
        // use, so it must run before them. loadLanguageSelection sets lang, which the
        // text-to-speech check below reads.
        setupButtons();
        loadLanguageSelection();

        updateTypeface();
        AdHandler.setupAdwhirl_wotd(this);
        boolean isEnabled = Main.isTTS(lang);
        showListenButtons(isEnabled);
        listenPoptartEvents();
        animate();
    }

    private void animate() {
        // Slides the back button in from 100 pixels to the left with a bounce, lasting one second
        // after a two second delay.
        TranslateAnimation anim = new TranslateAnimation(-100.0f, 0.0f, 0.0f, 0.0f);
        anim.setInterpolator(new BounceInterpolator());
        anim.setDuration(1000);
        anim.setStartOffset(2000);
        buttonGoBack.startAnimation(anim);
    }

    private void updateTypeface() {
        TextView fnWord = (TextView) findViewById(R.id.fnWord);
        TextView fnPhrase = (TextView) findViewById(R.id.fnPhrase);
        fnWord.setTypeface(Main.typeFace);
        fnPhrase.setTypeface(Main.typeFace);
    }

    private void applyVerticalOffset(int height) {
        verticalOffset  = height / 25;
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        rootLayout.setPadding(0, verticalOffset, 0, 0);
    }

    private void showListenButtons(boolean visible) {
        Button listenButtonFnWord = (Button) findViewById(R.id.btnListenFnWord);
        Button listenButtonEnWord = (Button) findViewById(R.id.btnListenEnWord);
        Button listenButtonFnPhrase = (Button) findViewById(R.id.btnListenFnPhrase);
        Button listenButtonEnPhrase = (Button) findViewById(R.id.btnListenEnPhrase);
        // INVISIBLE rather than GONE keeps the buttons' space, so the layout does not shift when
        // the language changes.
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        listenButtonFnWord.setVisibility(visibility);
        listenButtonEnWord.setVisibility(visibility);
        listenButtonFnPhrase.setVisibility(visibility);
        listenButtonEnPhrase.setVisibility(visibility);
    }

    private void setupButtons() {
        Button listenButtonFnWord = (Button) findViewById(R.id.btnListenFnWord);
        Button listenButtonEnWord = (Button) findViewById(R.id.btnListenEnWord);
        Button listenButtonFnPhrase = (Button) findViewById(R.id.btnListenFnPhrase);
        Button listenButtonEnPhrase = (Button) findViewById(R.id.btnListenEnPhrase);
        buttonGoBack = (Button) findViewById(R.id.btnGoback);
        buttonGoForward = (Button) findViewById(R.id.btnGoforward);

        // The screen opens on today's word (dateIndex 0), so there is nothing to go forward to
        // yet.
        buttonGoForward.setVisibility(View.INVISIBLE);

        listenButtonFnWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaking is posted to the handler instead of running in the click callback. The
                // first toast shows before playback is attempted, and a second toast reports a
                // failed start.
                _translationHandler.post(new Runnable() {
                    public void run() {

                        FlurryAgent.onEvent("wotd-listen-fn");

                        if (word != null) {
                            showToast(getString(R.string.translator_working));
                            if (!Media.speakText(word.word, word.lang, WordOfTheDay.this)) {
                                showToast(getResources().getString(
                                        R.string.translation_unable_to_play_audio));
                            }
                        }
                    }
                });
            }
        });

        listenButtonEnWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the foreign word button, but speaks the translation with the
                // fixed code en.
                _translationHandler.post(new Runnable() {
                    public void run() {

                        FlurryAgent.onEvent("wotd-listen-en");

                        if (word != null) {
                            showToast(getString(R.string.translator_working));
                            if (!Media.speakText(word.translation, "en", WordOfTheDay.this)) {
                                showToast(getResources().getString(
                                        R.string.translation_unable_to_play_audio));
                            }
                        }
                    }
                });
            }
        });

        listenButtonFnPhrase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Foreign phrase, spoken in the word's language.
                _translationHandler.post(new Runnable() {
                    public void run() {

                        FlurryAgent.onEvent("wotd-listen-fn-phrase");

                        if (word != null) {
                            showToast(getString(R.string.translator_working));
                            if (!Media.speakText(word.fnphrase, word.lang, WordOfTheDay.this)) {
                                showToast(getResources().getString(
                                        R.string.translation_unable_to_play_audio));
                            }
                        }
                    }
                });
            }
        });

        listenButtonEnPhrase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // English phrase, spoken with the code en.
                _translationHandler.post(new Runnable() {
                    public void run() {

                        FlurryAgent.onEvent("wotd-listen-en-phrase");

                        if (word != null) {
                            showToast(getString(R.string.translator_working));
                            if (!Media.speakText(word.enphrase, "en", WordOfTheDay.this)) {
                                showToast(getResources().getString(
                                        R.string.translation_unable_to_play_audio));
                            }
                        }
                    }
                });
            }
        });

        buttonGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.onEvent("wotd-go-back");
                goBack();
            }
        });

        buttonGoForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.onEvent("wotd-go-forward");
                goForward();
            }
        });

        // The date button shows the language name and opens the history or languages choice.
        final Button btnDate = (Button) findViewById(R.id.btnDate);
        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateAndLanguageDialog();
            }
        });
    }

    private void goBack() {
        // Moves one day further back, redisplays, then counts the step for Kiip. Steps forward are
        // not counted.
        updateDateIndex(-1);
        displayWord();
        invokeKiip();
    }

    private void goForward() {
        updateDateIndex(+1);
        displayWord();
    }

    private void invokeKiip() {
        kiipMomentCounter++;
        // Save a Kiip moment on every fifth step back
        if (kiipMomentCounter % 5 == 0) {
            saveMoment();
        }
    }

    void showToast(String toastString) {
        _toastMessage = toastString;
        // Called on the UI thread, so each message is shown at once rather than the last one twice.
        showToast.run();
    }

    private void showDateAndLanguageDialog() {
        String[] mainMenu = { "History", "Languages" };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(mainMenu, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                // Item 0 opens history, and any other choice opens the languages list.
                if (item == 0) {
                    showHistoryDialog();
                } else {
                    showLanguagesDialog();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showHistoryDialog() {
        // The same seven-date list that Word uses for its random picks.
        String[] items = Utilities.getDatesList(7);
        AlertDialog.Builder builder = new AlertDialog.Builder(WordOfTheDay.this);
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                FlurryAgent.onEvent("wotd-history");

                // With dateIndex at -2 and entry 4 chosen, the change is -4 - (-2) = -2, leaving
                // dateIndex at -4.
                dialog.dismiss();
                // Entry n is n days before today, whatever date is shown now.
                updateDateIndex(-item - dateIndex);
                displayWord();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void updateDateIndex(int index) {
        // Forward visibility is recomputed on every change, so it tracks dateIndex whichever path
        // changed it.
        dateIndex += index;
        if (dateIndex == 0) {
            buttonGoForward.setVisibility(View.INVISIBLE);
        } else {
            buttonGoForward.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Pro users get no ad-free entry, while the other three items are added in every case.
        if (!TranslatorPreferences.isProVersion(this)) {
            // The history and language ids must stay distinct from Main's paid and help ids.
            menu.add(0, Main.MENU_PAID, 0, getString(R.string.menu_ad_free));
        }
        menu.add(0, Main.MENU_HELP, 0, getString(R.string.menu_help));
        menu.add(0, MENU_WOTD_HISTORY, 0, getString(R.string.menu_wotd_history));
        menu.add(0, MENU_WOTD_LANGUAGES, 0, getString(R.string.preferences_language));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case Main.MENU_PAID:
            Main.getPaidApp(true, this);
            return true;
        case Main.MENU_HELP:
            Main.showHelp();
            return true;
        case MENU_WOTD_HISTORY:
            showHistoryDialog();
            return true;
        case MENU_WOTD_LANGUAGES:
            showLanguagesDialog();
            return true;
        }
        // Unhandled ids return false so the system can process them.
        return false;
    }

    private void showLanguagesDialog() {
        Set<String> langs = ttsLangauges.keySet();
        // Sorting fixes the displayed order. The click index refers to this sorted array, so the
        // code is looked up through items[item], not by map order.
        final CharSequence[] items = langs.toArray(new CharSequence[langs.size()]);

        Arrays.sort(items);

        AlertDialog.Builder builder = new AlertDialog.Builder(WordOfTheDay.this);
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                lang = ttsLangauges.get(items[item]);
                langLongName = (String) items[item];

                FlurryAgent.onEvent("wotd-lang-" + lang);

                handleLanguageSelection();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void handleLanguageSelection() {
        // Saved under wotdLang and wotdlangLongName, the keys that loadLanguageSelection reads
        // back. Word.getWord(Context) also reads wotdLang.
        TranslatorPreferences.saveString(this, "wotdLang", lang);
        TranslatorPreferences.saveString(this, "wotdlangLongName", langLongName);
        // Listen buttons are shown only for languages that Main.isTTS accepts, and this is
        // re-checked on every change.
        boolean isTTS = Main.isTTS(lang);
        showListenButtons(isTTS);
        displayWord();
    }

    protected void loadLanguageSelection() {
        // Both values default to the device locale's language. If reading preferences throws, the
        // defaults are used directly.
        try {
            lang = TranslatorPreferences.getString(this, "wotdLang",
                    LanguagesManager.getDefaultLocaleShort(this));
            langLongName = TranslatorPreferences.getString(this, "wotdlangLongName",
                    LanguagesManager.getDefaultLangName(this));
        } catch (Exception e) {
            Utilities.logExceptionToFlurry("Exception-WordOfTheDay-loadLanguageSelection", lang
                    + " " + langLongName, e);
            lang = LanguagesManager.getDefaultLocaleShort(this);
            langLongName = LanguagesManager.getDefaultLangName(this);
            e.printStackTrace();
        }
        // Displays the word for the current dateIndex, which is 0 on first load.
        displayWord();
    }

    private void displayWord() {
        // Posting with a 1 ms delay lets the caller, such as onCreate or a dialog click, return
        // before the fetch runs.
        _translationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                displayWordWorker();
            }
        }, 1L);
    }

    private void displayWordWorker() {
        try {
            final Button btnLang = (Button) findViewById(R.id.btnDate);
            // The label is updated first so that it reflects the selection even if the fetch
            // fails.
            btnLang.setText(langLongName);

            // Word.getWord may hit the network or show the internet dialog. A null result leaves
            // the previous word's text on screen.
            word = Word.getWord(WordOfTheDay.this, lang, Utilities.getDateNDaysAgoString(dateIndex));

            if (word != null) {
                TextView fnWord = (TextView) findViewById(R.id.fnWord);
                TextView fnWordType = (TextView) findViewById(R.id.fnWordType);
                TextView enWord = (TextView) findViewById(R.id.enWord);
                TextView fnPhrase = (TextView) findViewById(R.id.fnPhrase);
                TextView enPhrase = (TextView) findViewById(R.id.enPhrase);
                fnWord.setText(word.word);
                // The word type in parentheses is followed by the word's date in the same view.
                fnWordType.setText(" (" + word.wordType + ") " + word.date);
                enWord.setText(word.translation);
                fnPhrase.setText(word.fnphrase);
                enPhrase.setText(word.enphrase);
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so they do not propagate out of the posted
            // runnable.
            Utilities.logExceptionToFlurry("Exception-WordOfTheDate-displayWordWorker",
                    langLongName, e);
            e.printStackTrace();
        }
    }

}
