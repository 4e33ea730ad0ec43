package helpers;

import android.text.TextUtils;

import java.util.regex.Matcher;

import model.Document;
import model.Reference;
import model.ReferenceList;

/**
 * Renders a text as a page: the text is escaped and each reference marked in it becomes an "R-n"
 * link, n being its place in the given list.
 */
public class ReaderHelper {
    private final Document document;

    public ReaderHelper(Document document) {
        this.document = document;
    }

    public String renderHtml(String text, ReferenceList references) {
        StringBuilder html = new StringBuilder("<html><body>");
        Matcher mark = Document.REFERENCE_MARK.matcher(text);
        int start = 0;
        while(mark.find()) {
            // Group 1 of the mark is the reference string.
            Reference reference = new Reference(mark.group(1));
            // The link number is the reference's index in the list. A list already holding 3
            // entries makes the first mark "R-3".
            references.add(reference);
            // The text between marks and each label are escaped. Only the anchors are raw HTML.
            html.append(escape(text.substring(start, mark.start())))
                .append("<a href=\"R-").append(references.size() - 1).append("\">")
                .append(escape(this.document.getReferenceText(reference))).append("</a>");
            start = mark.end();
        }

        return html.append(escape(text.substring(start))).append("</body></html>").toString();
    }

    private static String escape(String text) {
        // Encoding comes first, so the <br> tags added afterwards stay unescaped.
        return TextUtils.htmlEncode(text).replace("\n", "<br>");
    }
}
