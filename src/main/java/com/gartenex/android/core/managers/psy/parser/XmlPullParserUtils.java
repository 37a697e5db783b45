/*
 * Stateless helpers that read text and typed attributes from an XmlPullParser and skip whole
 * subtrees. Each method works at the parser's current event, and some methods advance it, so
 * callers must track where the parser ends up.
 */
package com.gartenex.android.core.managers.psy.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlPullParserUtils {
    /**
     * Advances one event. For <name>abc</name> read from its start tag, next() yields TEXT "abc"
     * and nextTag() leaves the parser on </name>. For <name/> the next event is the end tag, so
     * the result stays empty and the parser stays there.
     */
    public String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    public int readAttribute(XmlPullParser parser, String param, boolean isNextTag) throws
            XmlPullParserException, IOException {
        // The attribute is read before any nextTag call, because afterwards the parser sits on a
        // different event. The advance also happens before parsing, so the parser moves even when
        // parseInt then fails on a missing or non-numeric value.
        String l = parser.getAttributeValue(null, param);
        if(isNextTag){
            parser.nextTag();
        }
        return Integer.parseInt(l);
    }

    public int readAttribute(XmlPullParser parser, String param) throws
            XmlPullParserException, IOException {
        return readAttribute(parser, param, false);
    }

    public boolean readBooleanAttribute(XmlPullParser parser, String param) throws
            XmlPullParserException, IOException {
        String l = parser.getAttributeValue(null, param);
        // The match is exact and case-sensitive. A missing attribute makes l null, so equals
        // throws NullPointerException, and any other text throws RuntimeException.
        if(l.equals("True")){
            return true;
        } else if(l.equals("False")){
            return false;
        } else {
            throw new RuntimeException("Param: " + param + "should hold True/False but holds: " + l);
        }
    }

    /**
     * Falls back to defaultValue only for an absent attribute or parser errors. Text other than
     * True/False still throws the RuntimeException.
     */
    public boolean readBooleanAttribute(XmlPullParser parser, String param, boolean defaultValue) {
        try {
            return readBooleanAttribute(parser, param);
        } catch (IOException e) {
            return defaultValue;
        } catch (XmlPullParserException e) {
            return defaultValue;
        } catch (NullPointerException e) {
            return defaultValue;
        }
    }

    public float readFloatAttribute(XmlPullParser parser, String param) throws
            XmlPullParserException, IOException {
        String l = parser.getAttributeValue(null, param);
        // The literal "n/a" maps to -1.0f. Any other text goes to Float.valueOf, which throws on
        // unparseable input.
        if(l.equals("n/a")){
            return -1.0f;
        }
        return Float.valueOf(l);
    }

    public void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Must start on a START_TAG, otherwise it throws IllegalStateException.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth counts open tags. For <a><b/></a> starting at a: START b gives 2, END b gives 1,
        // and END a gives 0. It stops on a's end tag, and text events leave the depth unchanged.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
