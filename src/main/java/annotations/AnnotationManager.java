package annotations;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import model.Book;
import model.Document;
import model.Reference;

/**
 * Filters, sorts and formats annotations of one document, as a page or as lines of text.
 */
public class AnnotationManager {
    private final Document document;

    public AnnotationManager(Document document) {
        this.document = document;
    }

    public AnnotationList filter(AnnotationList annotations, AnnotationType type, SortOrder order) {
        AnnotationList result = new AnnotationList();
        for(Annotation annotation: annotations) {
            if(annotation.getType() == type) {
                result.add(annotation);
            }
        }

        this.sort(result, order);
        return result;
    }

    public void sort(AnnotationList annotations, SortOrder order) {
        if(order == SortOrder.DATE_MODIFIED) {
            Collections.sort(annotations, (a, b) -> Long.compare(b.getModified(), a.getModified()));
        }
        else {
            Collections.sort(annotations, Comparator.comparingInt((Annotation a) -> this.getBookIndex(a.getReference()))
                .thenComparingInt(a -> a.getReference().getSectionNumber())
                .thenComparingInt(a -> a.getReference().getVerseNumber()));
        }
    }

    private int getBookIndex(Reference reference) {
        List<Book> books = this.document.getBooks();
        return books.indexOf(this.document.getItem(reference.getItemId()));
    }

    /**
     * The passage's label, then the annotation's text when it has one; escaped when html is set.
     */
    public String formatAnnotation(Annotation annotation, boolean html) {
        String text = this.document.getReferenceText(annotation.getReference());
        if(!annotation.getText().isEmpty()) {
            text += ": " + annotation.getText();
        }

        return html ? TextUtils.htmlEncode(text) : text;
    }

    /**
     * A row per annotation whose links carry its position: I- opens the passage, E- selects the
     * annotation, S- shares it and D- deletes it. hideAnnotation(n) hides row n.
     */
    public String toHtml(AnnotationList annotations) {
        StringBuilder html = new StringBuilder("<html><head><script>function hideAnnotation(n) {"
            + " document.getElementById('a' + n).style.display = 'none'; }</script></head><body>");
        for(int i = 0; i < annotations.size(); i++) {
            Annotation annotation = annotations.get(i);
            html.append("<p id=\"a").append(i).append("\"><a href=\"I-").append(i).append("\">")
                .append(TextUtils.htmlEncode(this.document.getReferenceText(annotation.getReference())))
                .append("</a> <a href=\"E-").append(i).append("\">").append(TextUtils.htmlEncode(annotation.getText()))
                .append("</a> <a href=\"S-").append(i).append("\">Share</a> <a href=\"D-").append(i).append("\">Delete</a></p>");
        }

        return html.append("</body></html>").toString();
    }

    public List<String> toTextLines(AnnotationList annotations, boolean html) {
        List<String> lines = new ArrayList<>();
        for(Annotation annotation: annotations) {
            lines.add(this.formatAnnotation(annotation, html));
        }

        return lines;
    }
}
