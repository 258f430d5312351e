/*
 * Runs HTML through DocumentParser, either to measure its visible text length or to serialize a
 * list of nodes as body HTML.
 */
package app.storage;

import android.text.TextUtils;

import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;

import app.html.DocumentParser;

public class HtmlUtils {

    public static int getTextLength(String html) {
        String text;
        if (TextUtils.isEmpty(html)) {
            text = "";
        } else {
            Document doc = DocumentParser.parse(html);
            doc.outputSettings().prettyPrint(false);
            // body().text() drops the tags and normalizes whitespace, so "<p>a  b</p>" counts as
            // 3.
            text = doc.body().text();
        }
        return text.length();
    }

    public static final String elementsToHtml(List<Node> elements) {
        if (elements == null || elements.size() == 0) {
            return "";
        } else {
            Document doc = DocumentParser.parse("");
            doc.outputSettings().prettyPrint(false);
            doc.body().appendChildren(elements);
            return doc.body().html();
        }
    }

}
