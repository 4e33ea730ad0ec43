package app;

import helpers.ReaderHelper;
import model.Document;

/**
 * What the reading view shows: the current book's text, the renderer that turns it into a page,
 * and the library that knows the current book.
 */
public class DocumentHost {
    private final Document document;
    private final ReaderHelper renderer;

    public DocumentHost(Document document, ReaderHelper renderer) {
        this.document = document;
        this.renderer = renderer;
    }

    public String getText() {
        return this.document.getCurrentBook().getText();
    }

    public ReaderHelper getRenderer() {
        return this.renderer;
    }

    public Document getLibrary() {
        return this.document;
    }
}
