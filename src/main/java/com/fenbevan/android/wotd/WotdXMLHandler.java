/*
 * Builds one Word from word-of-the-day XML through SAX callbacks: startElement opens a new Word on
 * a "words" tag and clears the text buffer, characters appends text while inside an element, and
 * endElement stores that text in the Word field named by the closing tag. The result lives in a
 * static field read through getWord after parsing.
 */
package com.fenbevan.android.wotd;

import com.fenbevan.android.translator.Main;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WotdXMLHandler extends DefaultHandler {

    /**
     * Static, so every handler instance shares it and each parse replaces the last result.
     */
    private static Word word = null;
    Boolean currentElement = false;
    String currentValue = null;

    public static Word getWord() {
        return word;
    }

    public static void setWord(Word word) {
        WotdXMLHandler.word = word;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        currentElement = true;
        // Resetting here keeps text from an earlier element out, so "<word>casa</word>" yields
        // "casa".
        currentValue = "";

        if(Main.debug) Main.log("#### startElement: uri = "+uri+", localName = "+localName+", aName = "+qName+", attributes = "+attributes);

        // Matched case-sensitively, unlike the field tags in endElement.
        if (localName.equals("words")) {
            word = new Word();
        }
    } // End of startElement

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Stops whitespace between a closing tag and the next opening tag from being appended.
        currentElement = false;
        if(Main.debug) Main.log("#### endElement: currentValue = "+ currentValue+", localName = "+localName+", aName = "+qName);

        /** set value */
        if (localName.equalsIgnoreCase("date"))
            word.date = currentValue;
        else if (localName.equalsIgnoreCase("wordtype"))
            word.wordType = currentValue;
        else if (localName.equalsIgnoreCase("word"))
            word.word = currentValue;
        else if (localName.equalsIgnoreCase("translation"))
            word.translation = currentValue;
        else if (localName.equalsIgnoreCase("fnphrase"))
            word.fnphrase = currentValue;
        else if (localName.equalsIgnoreCase("enphrase"))
            word.enphrase = currentValue;

    } // End of endElement

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // the parser may hand an element's text over in several chunks
        if (currentElement) {
            currentValue += new String(ch, start, length);
        }
    } // End of characters

}
