/*
 * Shows every supported language in one sorted, searchable list and hands the tapped language back
 * to Main before the screen closes. Two static blocks run in order: the first fills a name-to-code
 * map, and the second sorts its keys into ttsArray. onCreate backs the list with an ArrayAdapter
 * over that array, and typing in the search box filters the adapter. A tap reads the name from the
 * adapter at the tapped position, looks up its code in the same map, and passes both to Main.THIS
 * along with the intent's fromORTo value.
 */
package com.fenbevan.android.translator;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbevan.android.translator.enkr.b.R;

import java.util.Arrays;
import java.util.HashMap;

public class LanguagePickerActivity2 extends Activity {

    /**
     * Maps each display name to a language code. "Chinese-Tr" is a key only here, so
     * LanguagePickerActivity.getLangCode returns null for it.
     */
    private static HashMap<String, String> ttsLangauges = new HashMap<String, String>();

    static {
        // Each key is both the text shown in the list and the lookup key used in onItemClick.
        ttsLangauges.put("Afrikaans", "af");
        ttsLangauges.put("Albanian", "sq");
        ttsLangauges.put("Arabic", "ar");
        ttsLangauges.put("Armenian", "hy");
        ttsLangauges.put("Azerbaijani", "az");
        ttsLangauges.put("Basque", "eu");
        ttsLangauges.put("Belarusian", "be");
        ttsLangauges.put("Bengali", "bn");
        ttsLangauges.put("Bosnian", "bs");
        ttsLangauges.put("Bulgarian", "bg");
        ttsLangauges.put("Catalan", "ca");
        ttsLangauges.put("Cebuano", "ceb");
        ttsLangauges.put("Chinese", "zh-CN");
        ttsLangauges.put("Chinese-Tr", "zh-TW");
        ttsLangauges.put("Croatian", "hr");
        ttsLangauges.put("Czech", "cs");
        ttsLangauges.put("Danish", "da");
        ttsLangauges.put("Dutch", "nl");
        ttsLangauges.put("English", "en");
        ttsLangauges.put("Esperanto", "eo");
        ttsLangauges.put("Estonian", "et");
        ttsLangauges.put("Filipino", "tl");
        ttsLangauges.put("Finnish", "fi");
        ttsLangauges.put("French", "fr");
        ttsLangauges.put("Galician", "gl");
        ttsLangauges.put("Georgian", "ka");
        ttsLangauges.put("German", "de");
        ttsLangauges.put("Greek", "el");
        ttsLangauges.put("Gujarati", "gu");
        ttsLangauges.put("Haitian Creole", "ht");
        ttsLangauges.put("Hausa", "ha");
        ttsLangauges.put("Hebrew", "iw");
        ttsLangauges.put("Hindi", "hi");
        ttsLangauges.put("Hmong", "hmn");
        ttsLangauges.put("Hungarian", "hu");
        ttsLangauges.put("Icelandic", "is");
        ttsLangauges.put("Igbo", "ig");
        ttsLangauges.put("Indonesian", "id");
        ttsLangauges.put("Irish", "ga");
        ttsLangauges.put("Italian", "it");
        ttsLangauges.put("Japanese", "ja");
        ttsLangauges.put("Javanese", "jw");
        ttsLangauges.put("Kannada", "kn");
        ttsLangauges.put("Khmer", "km");
        ttsLangauges.put("Korean", "ko");
        ttsLangauges.put("Lao", "lo");
        ttsLangauges.put("Latin", "la");
        ttsLangauges.put("Latvian", "lv");
        ttsLangauges.put("Lithuanian", "lt");
        ttsLangauges.put("Macedonian", "mk");
        ttsLangauges.put("Malay", "ms");
        ttsLangauges.put("Maltese", "mt");
        ttsLangauges.put("Maori", "mi");
        ttsLangauges.put("Marathi", "mr");
        ttsLangauges.put("Mongolian", "mn");
        ttsLangauges.put("Nepali", "ne");
        ttsLangauges.put("Norwegian", "no");
        ttsLangauges.put("Persian", "fa");
        ttsLangauges.put("Polish", "pl");
        ttsLangauges.put("Portuguese", "pt");
        ttsLangauges.put("Punjabi", "pa");
        ttsLangauges.put("Romanian", "ro");
        ttsLangauges.put("Russian", "ru");
        ttsLangauges.put("Serbian", "sr");
        ttsLangauges.put("Slovak", "sk");
        ttsLangauges.put("Slovenian", "sl");
        ttsLangauges.put("Somali", "so");
        ttsLangauges.put("Spanish", "es");
        ttsLangauges.put("Swahili", "sw");
        ttsLangauges.put("Swedish", "sv");
        ttsLangauges.put("Tamil", "ta");
        ttsLangauges.put("Telugu", "te");
        ttsLangauges.put("Thai", "th");
        ttsLangauges.put("Turkish", "tr");
        ttsLangauges.put("Ukrainian", "uk");
        ttsLangauges.put("Urdu", "ur");
        ttsLangauges.put("Vietnamese", "vi");
        ttsLangauges.put("Welsh", "cy");
        ttsLangauges.put("Yiddish", "yi");
        ttsLangauges.put("Yoruba", "yo");
        ttsLangauges.put("Zulu", "zu");

    }


    private static String[] ttsArray;

    static {
        // This block must stay below the one that fills the map. Static initializers run in source
        // order, so moving it up would sort an empty key set and show an empty list.
        ttsArray = ttsLangauges.keySet().toArray(new String[]{});
        Arrays.sort(ttsArray);
    }

    ListView lv;
    EditText searchBox;
    ArrayAdapter<String> adapter;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.language_picker);

       lv = (ListView)findViewById(R.id.listview);
       searchBox = (EditText)findViewById(R.id.list);

       // Each row uses the language layout and shows its name in the lang_list TextView. Filtering
       // changes only the adapter's own list, not ttsArray.
       adapter = new ArrayAdapter<String>(this, R.layout.language,R.id.lang_list, ttsArray);

       lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // Defaults to 0 when the extra is missing, as in the expandable picker.
                int fromORTo = getIntent().getIntExtra("fromORTo", 0);

                // The name is read from the adapter rather than ttsArray because filtering shifts
                // positions. After typing "Ge", position 1 is "German", while ttsArray[1] is
                // "Albanian".
                String langLongName = adapter.getItem(position);
                // Uses this class's own map, so here "Chinese-Tr" resolves to "zh-TW".
                String lang = ttsLangauges.get(langLongName);
                // When Main.THIS is null the choice is dropped, but the picker still closes.
                if (Main.THIS != null) {
                    Main.THIS.handleLanguageSelection(fromORTo, lang, langLongName);
                    Main.THIS.writeFlipValueToDisk();
                }
                finish();                                 
            }  
         });  

         searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Refilters on every change. ArrayAdapter's filter runs off the UI thread and
                // keeps names that start, ignoring case, with the typed text, or that have a word
                // starting with it.
                LanguagePickerActivity2.this.adapter.getFilter().filter(cs);
            }

            @Override
            public void afterTextChanged(Editable arg0) {}

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
         });


    }
}
