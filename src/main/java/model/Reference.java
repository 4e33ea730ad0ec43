package model;

import library.ReferenceId;

/**
 * A passage of the document, as the reader screens name it.
 */
public class Reference extends ReferenceId {
    /**
     * Takes the same PROJECT.ITEM.SECTION.VERSE form as ReferenceId, null included.
     */
    public Reference(String reference) {
        super(reference);
    }
}
