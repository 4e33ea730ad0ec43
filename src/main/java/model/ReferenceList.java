package model;

import java.util.ArrayList;

/**
 * The references of one rendered page, in the order of their links.
 */
public class ReferenceList extends ArrayList<Reference> {
    public Reference getReference(int index) {
        // The index counts from 0, in the order the references were added.
        return this.get(index);
    }
}
