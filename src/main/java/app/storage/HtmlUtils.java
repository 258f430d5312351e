package app.storage;

import android.text.TextUtils;

import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.m_2;

import app.html.DocumentParser;

public class HtmlUtils {

    /**
     * Null or empty input gives 0 without parsing.
     */
    public static int getTextLength(String html) {
        String text;
        if (TextUtils.isEmpty(html)) {
            text = "";
        } else {
            Document doc = DocumentParser.parse(html);
            doc.Q1().n(false);
            text = doc.N1().L1();
        }
        return text.length();
    }

    public static final String elementsToHtml(List<m_2> elements) {
        // A null or empty list gives "" without parsing.
        if (elements == null || elements.size() == 0) {
            return "";
        } else {
            Document employeeDoc = DocumentParser.parse("");
            employeeDoc.Q1().n(false);
            employeeDoc.N1().D0(elements);
            return employeeDoc.N1().a1();
        }
    }

}
