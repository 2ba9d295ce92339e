/*
 * Pulls the text of every path element out of an XML stream into a list of entries, in document
 * order, and closes the stream whether parsing succeeds or throws.
 */
package ru.welrozo.kdsproserver.extensions;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the config written by Extension.writePathToXml: {@code <xml><path>…</path></xml>}, one entry a path element.
 */
public class XmlParser {

    public static class Entry {
        public String path;
    }

    public static List<Entry> parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            List<Entry> entries = new ArrayList<>();
            // Matches by tag name alone, so a path element nested anywhere is read, not only one
            // directly under the root; nextText throws if the element holds child elements, and
            // leaves the parser on the end tag, which the loop's next call then steps past.
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "path".equals(parser.getName())) {
                    Entry entry = new Entry();
                    entry.path = parser.nextText();
                    entries.add(entry);
                }
            }
            return entries;
        } finally {
            in.close();
        }
    }
}
