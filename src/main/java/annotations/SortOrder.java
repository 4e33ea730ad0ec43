package annotations;

/**
 * Orders of an annotation list: the most recently changed first, or in the document's order.
 */
public enum SortOrder {
    DATE_MODIFIED,
    REFERENCE
}
