package annotations;

/**
 * The kinds of annotation a user keeps, each stored under its name.
 */
public enum AnnotationType {
    HIGHLIGHT("highlight"),
    NOTE("note"),
    BOOKMARK("bookmark");

    private final String name;

    AnnotationType(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public static AnnotationType fromName(String name) {
        for(AnnotationType type: values()) {
            if(type.name.equals(name)) {
                return type;
            }
        }

        return null;
    }
}
