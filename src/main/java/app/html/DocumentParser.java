/*
 * Parses text into a jsoup Document, using an empty base URI.
 */
package app.html;

import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;

public class DocumentParser {
    public static Document parse(String text) {
        return Parser.parse(text, "");
    }
}
