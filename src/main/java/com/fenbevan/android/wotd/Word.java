/*
 * Supplies a word of the day for a language and date. It looks first in the local cache through
 * DbHelper, and otherwise downloads XML from one of Main's URLs and parses it with WotdXMLHandler.
 * A freshly fetched word is stamped with its language and date and saved, so the next request for
 * the same pair is served from the database. The DbHelper is created lazily from the first context
 * passed in and is then shared by later calls. Dates are text in MM-dd-yyyy form, and an empty
 * date means today.
 */
package com.fenbevan.android.wotd;

import android.content.Context;

import com.fenbevan.android.translator.LanguagesManager;
import com.fenbevan.android.translator.Main;
import com.fenbevan.android.translator.TranslatorPreferences;
import com.fenbevan.android.translator.Utilities;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Word {

    public String date;

    public String wordType;

    public String word;

    public String translation;

    public String fnphrase;

    public String enphrase;

    public String lang;

    /**
     * The US locale keeps the formatted date independent of the device's locale settings.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.US);

    private static DbHelper dbHelper = null;

    /**
     * Copied from Main.debug once, when the class initializes.
     */
    static boolean debug = Main.debug;

    private static final String PARAM_DATE = "&date=";

    private static String getRandomDate() {
        // Picks uniformly among the dates list: with 7 entries, a random value of 0.5 gives 3.5,
        // which is truncated to index 3.
        String[] listOfDates = Utilities.getDatesList(7);
        int randomIndex = (int) (Math.random() * listOfDates.length);
        return listOfDates[randomIndex];
    }

    public static Word getWord(Context context) {
        // The language comes from the saved wotdLang preference, falling back to the device
        // locale's short code.
        String lang = TranslatorPreferences.getString(context, "wotdLang",
                LanguagesManager.getDefaultLocaleShort(context));
        String date = getRandomDate();
        Word word = getWord(context, lang, date);
        if (word != null) {
            if (Main.debug) {
                Main.log("#### WallpaperService: populateWidget: word = " + word);
            }
        }
        return word;
    }

    public static Word getWord(Context context, String lang, String date) {
        if (dbHelper == null) {
            dbHelper = new DbHelper(context);
        }
        if (Utilities.isEmpty(date)) {
            date = getTodaysDate();
        }
        // First check DB if the word is already fetched for the given date and
        // the given lang
        Word word = dbHelper.getWord(lang, date);
        // Null from the cache means there is no row for this language and date. Without a network
        // the user is shown the internet dialog and null is returned, so callers must handle a
        // null word.
        if (word == null) {
            // Word not found in DB. Need to fetch it from internet
            if (debug) {
                Word.log("#### is network available: " + Main.isNetworkAvailable(context));
            }
            if (!Main.isNetworkAvailable(context)) {
                Main.showInternetDialog(context);
                word = null;
            } else {
                word = fetchWord(context, lang, date);
            }
        }
        return word;
    }

    public static Word fetchWord(Context context, String lang, String date) {
        Word word = null;
        // Any exception in setup, download, parsing or saving is logged and turns into a null
        // result.
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();

            XMLReader xr = sp.getXMLReader();
            if (Utilities.isEmpty(date)) {
                date = getTodaysDate();
            }
            URL sourceUrl = getWotdUrl(lang, date);
            if (sourceUrl == null) {
                word = null;
            } else {
                word = getWordFromXMLHandler(sourceUrl, xr);
                // Language and date are taken from the request, not the XML, so the saved row
                // matches the key that getWord looks up.
                word.lang = lang;
                word.date = date;

                if (dbHelper == null) {
                    dbHelper = new DbHelper(context);
                }
                dbHelper.saveWord(word);
            }
        } catch (Exception e) {
            Utilities.logExceptionToFlurry("Exception-Word-fetchWord", "" + lang + " " + date, e);
            e.printStackTrace();
            word = null;
        }
        return word;
    }

    private static URL getWotdUrl(String lang, String date) throws MalformedURLException {
        // Spreads requests across Main.WOTD_URLs. random is 0 to 100, so with three URLs a draw of
        // 58 picks index 58 % 3 = 1. The language code is then appended directly to the chosen
        // base, followed by &date= and the date.
        int random = (int) Math.ceil(Math.random() * 100);
        int index = random % Main.WOTD_URLs.length;
        String url = Main.WOTD_URLs[index];
        return new URL(url + lang + PARAM_DATE + date);
    }

    private static Word getWordFromXMLHandler(URL sourceUrl, XMLReader xr) throws IOException,
            SAXException {
        if (debug) {
            log("#### wotd: url = " + sourceUrl.toExternalForm());
        }
        WotdXMLHandler myXMLHandler = new WotdXMLHandler();
        // The handler must be attached before parse so that it receives the document's events.
        xr.setContentHandler(myXMLHandler);
        // Fetch and parse errors are logged and rethrown, so a failed fetch returns no word
        // and nothing is saved.
        try (InputStream in = sourceUrl.openStream()) {
            xr.parse(new InputSource(in));
        } catch (FileNotFoundException fnfe) {
            Utilities.logExceptionToFlurry("Exception-Word-getWordFromXmlHandler",
                    sourceUrl.toString(), fnfe);
            fnfe.printStackTrace();
            throw fnfe;
        } catch (Exception e) {
            Utilities.logExceptionToFlurry("Exception-Word-getWordFromXmlHandler",
                    sourceUrl.toString(), e);
            e.printStackTrace();
            throw e;
        }
        return WotdXMLHandler.getWord();
    }

    static void log(String msg) {
        Main.log(msg);
    }

    @Override
    public String toString() {
        return "date = " + this.date + ", wordType = " + this.wordType + ", word = " + this.word
                + ", transation = " + this.translation + ", fnphrase = " + this.fnphrase
                + ", enphrase =  " + this.enphrase;
    }

    private static String getTodaysDate() {
        String today = null;
        try {
            Date date = Calendar.getInstance().getTime();
            // Uses the current time in the default time zone. If formatting fails, null is
            // returned.
            today = sdf.format(date);
            if (debug) {
                log("Word: isTodaysDate: today = " + today);
            }
        } catch (Exception e) {
            Utilities.logExceptionToFlurry("Exception-Word-getTodaysDate", null, e);
            e.printStackTrace();
            today = null;
        }
        return today;
    }
}
