package annotations;

import java.util.ArrayList;

/**
 * A list of annotations in display order.
 */
public class AnnotationList extends ArrayList<Annotation> {
}
