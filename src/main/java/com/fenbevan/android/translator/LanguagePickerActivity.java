/*
 * Shows the languages as an expandable list grouped by region, and hands the tapped language back
 * to Main before the screen closes. A static block fills one name-to-code map per group. The
 * adapter, built in onCreate, sorts each map's names into the static ttsArray, whose rows line up
 * with the adapter's group titles. A tap on a language reads the name at ttsArray[group][child],
 * turns it into a code with getLangCode, and passes both to Main.THIS along with the intent's
 * fromORTo value. ttsArray is filled only when an adapter is built, so onChildClick depends on
 * onCreate having run first.
 */
package com.fenbevan.android.translator;

import android.app.ExpandableListActivity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenbevan.android.translator.enkr.b.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LanguagePickerActivity extends ExpandableListActivity {

    /**
     * Each row holds the sorted names of one group, in the adapter's group order. It is null until
     * the first adapter is built, and each new adapter replaces it with equal rows built from the
     * same unchanged maps.
     */
    private static String[][] ttsArray;

    /**
     * Each map goes from a display name to a language code. No name appears in two maps, which is
     * why getLangCode's search order does not change its result.
     */
    private static HashMap<String, String> ttsLangaugesMore = new HashMap<String, String>();
    private static HashMap<String, String> ttsLangaugesAfrican = new HashMap<String, String>();
    private static HashMap<String, String> ttsLangaugesAsianEast = new HashMap<String, String>();
    private static HashMap<String, String> ttsLangaugesAsianSouth = new HashMap<String, String>();
    private static HashMap<String, String> ttsLangaugesAsianWestern = new HashMap<String, String>();
    private static HashMap<String, String> ttsLangaugesEuropeanOther = new HashMap<String, String>();
    private static HashMap<String, String> ttsLangaugesEuropeanCeltic = new HashMap<String, String>();
    private static HashMap<String, String> ttsLangaugesEuropeanGermanic = new HashMap<String, String>();
    private static HashMap<String, String> ttsLangaugesEuropeanRomance = new HashMap<String, String>();
    private static HashMap<String, String> ttsLangaugesEuropeanSlavic = new HashMap<String, String>();

    ExpandableListAdapter mAdapter;

    static {
        // The keys are the exact strings shown in the list and later passed to getLangCode, so
        // renaming a key changes both the display text and the lookup.
        ttsLangaugesAfrican.put("Afrikaans", "af");
        ttsLangaugesAfrican.put("Hausa", "ha");
        ttsLangaugesAfrican.put("Igbo", "ig");
        ttsLangaugesAfrican.put("Somali", "so");
        ttsLangaugesAfrican.put("Swahili", "sw");
        ttsLangaugesAfrican.put("Yoruba", "yo");
        ttsLangaugesAfrican.put("Zulu", "zu");

        ttsLangaugesAsianEast.put("Cebuano", "ceb");
        ttsLangaugesAsianEast.put("Chinese", "zh-CN");
        ttsLangaugesAsianEast.put("Chinese-Traditional", "zh-TW");
        ttsLangaugesAsianEast.put("Filipino", "tl");
        ttsLangaugesAsianEast.put("Hmong", "hmn");
        ttsLangaugesAsianEast.put("Indonesian", "id");
        ttsLangaugesAsianEast.put("Japanese", "ja");
        ttsLangaugesAsianEast.put("Javanese", "jw");
        ttsLangaugesAsianEast.put("Khmer", "km");
        ttsLangaugesAsianEast.put("Korean", "ko");
        ttsLangaugesAsianEast.put("Lao", "lo");
        ttsLangaugesAsianEast.put("Mongolian", "mn");
        ttsLangaugesAsianEast.put("Thai", "th");
        ttsLangaugesAsianEast.put("Vietnamese", "vi");

        ttsLangaugesAsianSouth.put("Bengali", "bn");
        ttsLangaugesAsianSouth.put("Gujarati", "gu");
        ttsLangaugesAsianSouth.put("Hindi", "hi");
        ttsLangaugesAsianSouth.put("Kannada", "kn");
        ttsLangaugesAsianSouth.put("Malay", "ms");
        ttsLangaugesAsianSouth.put("Marathi", "mr");
        ttsLangaugesAsianSouth.put("Nepali", "ne");
        ttsLangaugesAsianSouth.put("Punjabi", "pa");
        ttsLangaugesAsianSouth.put("Tamil", "ta");
        ttsLangaugesAsianSouth.put("Telugu", "te");
        ttsLangaugesAsianSouth.put("Urdu", "ur");

        ttsLangaugesAsianWestern.put("Arabic", "ar");
        ttsLangaugesAsianWestern.put("Armenian", "hy");
        ttsLangaugesAsianWestern.put("Azerbaijani", "az");
        ttsLangaugesAsianWestern.put("Georgian", "ka");
        ttsLangaugesAsianWestern.put("Persian", "fa");
        ttsLangaugesAsianWestern.put("Turkish", "tr");

        ttsLangaugesEuropeanOther.put("Albanian", "sq");
        ttsLangaugesEuropeanOther.put("Basque", "eu");
        ttsLangaugesEuropeanOther.put("Estonian", "et");
        ttsLangaugesEuropeanOther.put("Finnish", "fi");
        ttsLangaugesEuropeanOther.put("Greek", "el");
        ttsLangaugesEuropeanOther.put("Hebrew", "iw");
        ttsLangaugesEuropeanOther.put("Hungarian", "hu");
        ttsLangaugesEuropeanOther.put("Latvian", "lv");
        ttsLangaugesEuropeanOther.put("Lithuanian", "lt");
        ttsLangaugesEuropeanOther.put("Maltese", "mt");
        ttsLangaugesEuropeanOther.put("Polish", "pl");
        ttsLangaugesEuropeanOther.put("Serbian", "sr");
        ttsLangaugesEuropeanOther.put("Slovenian", "sl");

        ttsLangaugesEuropeanCeltic.put("Irish", "ga");
        ttsLangaugesEuropeanCeltic.put("Welsh", "cy");


        ttsLangaugesEuropeanGermanic.put("Danish", "da");
        ttsLangaugesEuropeanGermanic.put("Dutch", "nl");
        ttsLangaugesEuropeanGermanic.put("English", "en");
        ttsLangaugesEuropeanGermanic.put("German", "de");
        ttsLangaugesEuropeanGermanic.put("Icelandic", "is");
        ttsLangaugesEuropeanGermanic.put("Norwegian", "no");
        ttsLangaugesEuropeanGermanic.put("Swedish", "sv");
        ttsLangaugesEuropeanGermanic.put("Yiddish", "yi");

        ttsLangaugesEuropeanRomance.put("Catalan", "ca");
        ttsLangaugesEuropeanRomance.put("French", "fr");
        ttsLangaugesEuropeanRomance.put("Galician", "gl");
        ttsLangaugesEuropeanRomance.put("Italian", "it");
        ttsLangaugesEuropeanRomance.put("Latin", "la");
        ttsLangaugesEuropeanRomance.put("Portuguese", "pt");
        ttsLangaugesEuropeanRomance.put("Romanian", "ro");
        ttsLangaugesEuropeanRomance.put("Spanish", "es");

        ttsLangaugesEuropeanSlavic.put("Belarusian", "be");
        ttsLangaugesEuropeanSlavic.put("Bosnian", "bs");
        ttsLangaugesEuropeanSlavic.put("Bulgarian", "bg");
        ttsLangaugesEuropeanSlavic.put("Croatian", "hr");
        ttsLangaugesEuropeanSlavic.put("Czech", "cs");
        ttsLangaugesEuropeanSlavic.put("Macedonian", "mk");
        ttsLangaugesEuropeanSlavic.put("Russian", "ru");
        ttsLangaugesEuropeanSlavic.put("Slovak", "sk");
        ttsLangaugesEuropeanSlavic.put("Ukrainian", "uk");

        // These languages belong to no regional group and are listed last, under "More".
        ttsLangaugesMore.put("Esperanto", "eo");
        ttsLangaugesMore.put("Haitian Creole", "ht");
        ttsLangaugesMore.put("Maori", "mi");

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(this.getString(R.string.language_picker));

        // Building the adapter also rebuilds the static ttsArray, which onChildClick indexes.
        mAdapter = new MyExpandableListAdapter();
        setListAdapter(mAdapter);
        // ExpandableListActivity is itself a child-click listener, so taps on a language row reach
        // onChildClick below.
        getExpandableListView().setOnChildClickListener(this);

        // Replaces the list's default toggle, so that opening one group closes the group clicked
        // before it.
        getExpandableListView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Position of the last clicked group, kept by this listener instance across clicks; -1
            // means no group has been clicked yet.
            private int lastExpandedGroupPosition = -1;
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Always expand on first click.
                if (groupPosition != lastExpandedGroupPosition) {
                    // Collapsing the previous group first leaves only the new group open when the
                    // user moves between groups.
                    getExpandableListView().collapseGroup(lastExpandedGroupPosition);
                    getExpandableListView().expandGroup(groupPosition);
                } else {
                    // On second click collapse or expand depending upon prior state.
                    if (groupPosition == lastExpandedGroupPosition) {
                        // Clicking the same group again toggles it: a second click on "Asian-East"
                        // closes it and a third reopens it.
                        if (getExpandableListView().isGroupExpanded(groupPosition)) {
                            getExpandableListView().collapseGroup(groupPosition);
                        } else {
                            getExpandableListView().expandGroup(groupPosition);
                        }
                    } else {
                        getExpandableListView().expandGroup(groupPosition);
                    }
                }
                lastExpandedGroupPosition = groupPosition;
                // Returning true marks the click as handled, so the list's own expand/collapse
                // does not run on top of this one.
                return true;
            }
        });


    }

    /**
     * Maps the tapped row back to a language and reports it. For example, group 1, child 2 reads
     * ttsArray[1][2], which after sorting is "Chinese-Traditional", and getLangCode turns that
     * into "zh-TW".
     */
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Defaults to 0 when the intent carries no fromORTo extra; the value is passed on to Main
        // unchanged.
        int fromORTo = getIntent().getIntExtra("fromORTo", 0);

        String[] ttsGroup = ttsArray[groupPosition];
        String langLongName = ttsGroup[childPosition];
        String lang = getLangCode(langLongName);
        // Main.THIS is a static reference. When it is null the choice is dropped, but the picker
        // still closes.
        if (Main.THIS != null) {
            Main.THIS.handleLanguageSelection(fromORTo, lang, langLongName);
            Main.THIS.writeFlipValueToDisk();
        }
        finish();
        return true;
    }

    /**
     * Looks the display name up in each group map in turn and returns the first code found, or
     * null when no map has the name. The match is exact and case-sensitive. For example, "Welsh"
     * misses the first four maps and is found in the Celtic map as "cy".
     */
    public static String getLangCode(String langLongName) {
        String lang = ttsLangaugesEuropeanOther.get(langLongName);
        if (lang == null) {
            lang = ttsLangaugesAsianEast.get(langLongName);
        }
        if (lang == null) {
            lang = ttsLangaugesAsianSouth.get(langLongName);
        }
        if (lang == null) {
            lang = ttsLangaugesAsianWestern.get(langLongName);
        }
        if (lang == null) {
            lang = ttsLangaugesEuropeanCeltic.get(langLongName);
        }
        if (lang == null) {
            lang = ttsLangaugesEuropeanGermanic.get(langLongName);
        }
        if (lang == null) {
            lang = ttsLangaugesEuropeanRomance.get(langLongName);
        }
        if (lang == null) {
            lang = ttsLangaugesEuropeanSlavic.get(langLongName);
        }
        if (lang == null) {
            lang = ttsLangaugesAfrican.get(langLongName);
        }
        if (lang == null) {
            lang = ttsLangaugesMore.get(langLongName);
        }
        return lang;
    }

    /**
     * Serves the ten group titles and their sorted language names from ttsArray, and builds a new
     * TextView for every group and child row.
     */
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {
        // Group titles; ttsArray[i] holds the sorted language names for groups[i].
        private String[] groups = { "African", "Asian-East", "Asian-South/Indian", "Asian-West",
                "European-Celtic", "European-Germanic", "European-Romance", "European-Slavic", "European", "More" };

        /**
         * Fills ttsArray before the list asks for any counts, because every count and child lookup
         * reads it.
         */
        public MyExpandableListAdapter() {
            setupTtsLanguages();
        }

        private String[] getItemsForGroup(int groupPosition) {
            return ttsArray[groupPosition];
        }

        private void setupTtsLanguages() {
            // One row per group, because getChildrenCount indexes this array for every group
            // position.
            ttsArray = new String[groups.length][];
            // The fill order must match the order of groups. Index 8, "European", takes the map of
            // other European languages, and index 9, "More", takes the leftover languages.
            ttsArray[0] = setupTtsLanguages(ttsLangaugesAfrican);
            ttsArray[1] = setupTtsLanguages(ttsLangaugesAsianEast);
            ttsArray[2] = setupTtsLanguages(ttsLangaugesAsianSouth);
            ttsArray[3] = setupTtsLanguages(ttsLangaugesAsianWestern);
            ttsArray[4] = setupTtsLanguages(ttsLangaugesEuropeanCeltic);
            ttsArray[5] = setupTtsLanguages(ttsLangaugesEuropeanGermanic);
            ttsArray[6] = setupTtsLanguages(ttsLangaugesEuropeanRomance);
            ttsArray[7] = setupTtsLanguages(ttsLangaugesEuropeanSlavic);
            ttsArray[8] = setupTtsLanguages(ttsLangaugesEuropeanOther);
            ttsArray[9] = setupTtsLanguages(ttsLangaugesMore);
        }

        /**
         * Returns the map's keys in natural String order. That order is case-sensitive and puts a
         * prefix before its longer forms, so "Chinese" comes before "Chinese-Traditional". An
         * empty map gives an empty array, and so a group with no rows.
         */
        private String[] setupTtsLanguages(final Map<String, String> ttsLangauges) {
            Set<String> langs = ttsLangauges.keySet();
            String[] items = langs.toArray(new String[langs.size()]);
            Arrays.sort(items);
            return items;
        }

        public Object getChild(int groupPosition, int childPosition) {
            String[] items = getItemsForGroup(groupPosition);
            return items[childPosition];
        }

        /**
         * Child ids are their positions, so they repeat across groups. They stay stable because
         * the rows never change after the adapter is built, which is what hasStableIds promises.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            String[] items = getItemsForGroup(groupPosition);
            return items.length;
        }

        /**
         * Creates a new TextView on every call and does not take convertView, so each group and
         * child row gets its own view.
         */
        public TextView getGenericView() {
            // Layout parameters for the ExpandableListView
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            TextView textView = new TextView(LanguagePickerActivity.this);
            textView.setLayoutParams(lp);
            // Center the text vertically
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Set the text starting position
            textView.setPadding(75, 10, 1, 1);
            return textView;
        }

        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            TextView textView = getGenericView();
            textView.setText(getChild(groupPosition, childPosition).toString());
            // getTextSize() returns pixels, so the new size is set in pixels too.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() + 1);
            return textView;
        }

        public Object getGroup(int groupPosition) {
            return groups[groupPosition];
        }

        public int getGroupCount() {
            return groups.length;
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            TextView textView = getGenericView();
            textView.setText(getGroup(groupPosition).toString());
            // Group titles are drawn 2 pixels above the default text size, one pixel larger than
            // language rows.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() + 2);
            return textView;
        }

        /**
         * Every language row is enabled for selection, which lets taps on it reach onChildClick.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public boolean hasStableIds() {
            return true;
        }
    }

}
