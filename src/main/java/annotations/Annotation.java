package annotations;

import model.Reference;

/**
 * One annotation of the user's: its kind, the passage it is on, its text and its dates.
 */
public class Annotation {
    private final long id;
    private final AnnotationType type;
    private final Reference reference;
    private final String text;
    private final long created;
    private final long modified;

    public Annotation(long id, AnnotationType type, Reference reference, String text, long created, long modified) {
        this.id = id;
        this.type = type;
        this.reference = reference;
        this.text = text;
        this.created = created;
        this.modified = modified;
    }

    public long getId() {
        return this.id;
    }

    public AnnotationType getType() {
        return this.type;
    }

    public Reference getReference() {
        return this.reference;
    }

    public String getText() {
        return this.text;
    }

    public long getCreated() {
        return this.created;
    }

    public long getModified() {
        return this.modified;
    }
}
