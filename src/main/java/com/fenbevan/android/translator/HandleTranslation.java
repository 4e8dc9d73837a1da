/*
 * Turns a translation service's JSON array response into three strings (translated text,
 * romanization and typo suggestion), stores them on the Main instance and posts a UI update.
 * extractTranslation walks the top-level array and hands each nested array to handleArray2.
 * handleArray2 collects strings containing "<b>" as typo suggestions and passes deeper arrays to
 * handleTranslation. handleTranslation either formats a part-of-speech word list through
 * cleanTranslation or appends a translated segment and its romanization. The three StringBuilders
 * are created once per call and shared down the chain, so every segment lands in response order.
 */
package com.fenbevan.android.translator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Breaks up Google Translate Results JSON string and inserts them into different fields.
 * 
 */
public class HandleTranslation {

	/**
	 * Bracket and quote characters that cleanTranslation strips out of the text form of a JSON
	 * array.
	 */
	private static final char QUOTE = '"';
	private static final CharSequence START_BRACKET = "[";
	private static final CharSequence END_BRACKET = "]";
	/**
	 * Separator appended after every translated segment, labelled word list and romanization
	 * piece.
	 */
	private static char SPACE = ' ';
	/**
	 * Copied from Main.debug when the class is initialized, so later changes to Main.debug do not
	 * reach this class.
	 */
	private static boolean debug = Main.debug;

	/**
	 * html must be the text of a JSON array, otherwise the JSONArray constructor throws
	 * JSONException before any field of main is touched.
	 */
	static public void extractTranslation(Main main, String html) throws JSONException {
		boolean stringIt = false;
		StringBuilder translation = new StringBuilder();
		StringBuilder romanization = new StringBuilder();
		StringBuilder typoSuggestion = new StringBuilder();

		if(debug) log("extractTranslation: html = " + html);
		JSONArray jsonArray = new JSONArray(html);
		if(debug) log("extractTranslation: jsonArray = " + jsonArray);
		// The bound is length()-1, so the last top-level element is never visited; null elements
		// are skipped.
		for(int i=0;i<jsonArray.length()-1;i++) {
			JSONArray jsonArray2;
			Object o;
			if(jsonArray.isNull(i)) {
				continue;
			}
			o = jsonArray.get(i);
			if(debug) log("extractTranslation: o.getClass = " + o.getClass());

			// Once a top-level string is seen, stringIt stays true for every later element, so
			// later nested arrays still add typo suggestions but no translation or romanization.
			if(o instanceof String) {
				if(debug) log("extractTranslation: string = " + o);
				stringIt = true;
			}
			else if(o instanceof JSONArray) {
				jsonArray2 = jsonArray.getJSONArray(i);
				handleArray2(jsonArray2, translation, romanization, typoSuggestion, stringIt);
			}
			else if(debug) log("extractTranslation: else = " +o);
		}

		// The fields are written before the post, so the posted runnable reads complete results; a
		// response with no matching parts leaves all three as "".
		main.translatedTextString = translation.toString();
		main.romanizationText = romanization.toString();
		main.typoSuggestion = typoSuggestion.toString();
		if(debug) log("extractTranslation: results: = main.translatedTextString = " + main.translatedTextString);
		if(debug) log("extractTranslation: results: = main.romanizationText = " + main.romanizationText);
		if(debug) log("extractTranslation: results: = main.typoSuggestion = " + main.typoSuggestion);

		//Post an update to the UI
		main._translationHandler.post(main.updateTranslation);
	}

	/**
	 * stringIt is passed by value and only decides whether nested arrays reach handleTranslation;
	 * typo suggestions are collected either way.
	 */
	private static void handleArray2(JSONArray jsonArray2, StringBuilder translation, StringBuilder romanization, StringBuilder typoSuggestion, boolean stringIt) throws JSONException {
		if(debug) log("handleArray2: -----------------");
		if(debug) log("handleArray2: jsonArray2 = " + jsonArray2);
		for(int j=0;j<jsonArray2.length();j++) {
			Object o;
			String s;

			//grab some translation
			o= jsonArray2.opt(j);
			JSONArray jsonArray3;
			if(o instanceof String) {
				s = (String) o;
				if(debug) log("handleArray2: string = " + o);
				// Only strings containing "<b>" are kept, appended with no separator; other
				// strings at this level are ignored.
				if(s != null && s.indexOf("<b>") >= 0) {
					typoSuggestion.append(s);
				}
			}
			else {
				// Every non-string element is read as a nested array and, while stringIt is false,
				// handed to handleTranslation.
				jsonArray3 = jsonArray2.optJSONArray(j);
				if(debug) log("handleArray2: jsonArray3 = " + jsonArray3);
				if(!stringIt) {
					handleTranslation(jsonArray3, translation, romanization, typoSuggestion);
				}
			}

		}
		if(debug) log("handleArray2: ===================");
	}

	/**
	 * Element 0 decides the case: a known part-of-speech name selects a labelled word list from
	 * element 1, and anything else is treated as translated text.
	 */
	private static void handleTranslation(JSONArray jsonArray3, StringBuilder translation, StringBuilder romanization, StringBuilder typoSuggestion) throws JSONException {
		String val = jsonArray3.getString(0);
		String translationN, translationV,  translationOther;
		// Each part-of-speech branch starts its label on a new line, then adds the cleaned word
		// list and a space. For element 1 ["cat","kitty"] the result is "\nNoun:  cat , kitty "
		// plus the space.
		if("noun".equals(val)) {
			String translationTemp = jsonArray3.getJSONArray(1).toString();
			translationTemp = "\nNoun: " + translationTemp;
			translationN = cleanTranslation(translationTemp);
			if(debug) log("handleTranslation: translation: noun = " + translationN);
			translation.append(translationN);
			translation.append(SPACE);
		}
		else if("verb".equals(val)) {
			String translationTemp = jsonArray3.getJSONArray(1).toString();
			translationTemp = "\nVerb: " + translationTemp;
			translationV = cleanTranslation(translationTemp);
			if(debug) log("handleTranslation: translationV = " + translationV);
			translation.append(translationV);
			translation.append(SPACE);
		}
		else if("adverb".equals(val)) {
			String translationTemp = jsonArray3.getJSONArray(1).toString();
			translationTemp = "\nAdverb: " + translationTemp;
			translationN = cleanTranslation(translationTemp);
			if(debug) log("handleTranslation: translation: adv = " + translationN);
			translation.append(translationN);
			translation.append(SPACE);
		}
		else if("adjective".equals(val)) {
			String translationTemp = jsonArray3.getJSONArray(1).toString();
			translationTemp = "\nAdjective: " + translationTemp;
			translationN = cleanTranslation(translationTemp);
			if(debug) log("handleTranslation: translation: Adj = " + translationN);
			translation.append(translationN);
			translation.append(SPACE);
		}
		else if("pronoun".equals(val)) {
			String translationTemp = jsonArray3.getJSONArray(1).toString();
			translationTemp = "\nPronoun: " + translationTemp;
			translationN = cleanTranslation(translationTemp);
			if(debug) log("handleTranslation: translation: pronoun = " + translationN);
			translation.append(translationN);
			translation.append(SPACE);
		}
		else if("interjection".equals(val)) {
			String translationTemp = jsonArray3.getJSONArray(1).toString();
			translationTemp = "\nInterjection: " + translationTemp;
			translationN = cleanTranslation(translationTemp);
			if(debug) log("handleTranslation: translation: interjection = " + translationN);
			translation.append(translationN);
			translation.append(SPACE);
		}
		else if("conjunction".equals(val)) {
			String translationTemp = jsonArray3.getJSONArray(1).toString();
			translationTemp = "\nConjunction: " + translationTemp;
			translationN = cleanTranslation(translationTemp);
			if(debug) log("handleTranslation: translation: conjunction = " + translationN);
			translation.append(translationN);
			translation.append(SPACE);
		}
		else if("preposition".equals(val)) {
			String translationTemp = jsonArray3.getJSONArray(1).toString();
			translationTemp = "\nPreposition: " + translationTemp;
			translationN = cleanTranslation(translationTemp);
			if(debug) log("handleTranslation: translation: preposition = " + translationN);
			translation.append(translationN);
			translation.append(SPACE);
		}
		else if("phrase".equals(val)) {
			String translationTemp = jsonArray3.getJSONArray(1).toString();
			translationTemp = "\nPhrase: " + translationTemp;
			translationN = cleanTranslation(translationTemp);
			if(debug) log("handleTranslation: translation: phrase = " + translationN);
			translation.append(translationN);
			translation.append(SPACE);
		}
		else if("abbreviation".equals(val)) {
			String translationTemp = jsonArray3.getJSONArray(1).toString();
			translationTemp = "\nAbbreviation: " + translationTemp;
			translationN = cleanTranslation(translationTemp);
			if(debug) log("handleTranslation: translation: abbreviation = " + translationN);
			translation.append(translationN);
			translation.append(SPACE);
		}
		else if("article".equals(val)) {
			String translationTemp = jsonArray3.getJSONArray(1).toString();
			translationTemp = "\nArticle: " + translationTemp;
			translationN = cleanTranslation(translationTemp);
			if(debug) log("handleTranslation: translation: article = " + translationN);
			translation.append(translationN);
			translation.append(SPACE);
		}
		else {
			translationOther = val;
			translation.append(translationOther);
			translation.append(SPACE);
			String romanized = "";
			// Element 2 is read as romanization only when it is not null and the segment is
			// non-empty; otherwise "" is used, so romanization still gets one space per segment.
			if(!jsonArray3.isNull(2) && !Utilities.isEmpty(translationOther)) {
				romanized = jsonArray3.getString(2);
			}
			if(debug) log("handleTranslation: translation = " + translationOther +", romanized = " +romanized);
			romanization.append(romanized);
			romanization.append(SPACE);
		}
	}
	/**
	 * Removes every "[" and "]" and turns each double quote into a space, including any that
	 * appear inside the words themselves.
	 */
	private static String cleanTranslation(String translationTemp) {
		String translationN = translationTemp.replace(START_BRACKET, ""); // Remove the brackets
		translationN = translationN.replace(END_BRACKET, "");
		translationN = translationN.replace(QUOTE, ' ');
		return translationN;
	}
	/**
	 * Debug output goes to standard error with a class prefix.
	 */
	private static void log(String msg) {
		String debugMsg = "### HandleTranslation: " + msg;
		System.err.println(debugMsg);
	}
}
