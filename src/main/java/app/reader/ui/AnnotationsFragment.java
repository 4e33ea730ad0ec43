/*
 * Shows the annotations of one type in a web view and handles the actions the rendered page sends
 * back as links. The type comes from the "type" argument. buildPage creates the AnnotationManager,
 * loads the stored annotations, filters and sorts them, builds a position index and renders the
 * list as HTML. Links prefixed "I-", "D-", "E-" or "S-" carry a position from that index and open,
 * delete, select or share the annotation. Opening and selecting go to the host activity, which
 * must implement AnnotationsListener. A new sort order re-sorts, reindexes and re-renders the
 * list.
 */
package app.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import annotations.Annotation;
import annotations.AnnotationList;
import annotations.AnnotationManager;
import annotations.AnnotationType;
import annotations.SortOrder;
import app.AnnotationStore;
import config.PropertySet;
import model.Book;
import model.Reference;
import ui.ShareHelper;
import ui.WebViewHost;
import util.StringUtils;

import java.util.Iterator;
import java.util.List;

public class AnnotationsFragment extends AppWebFragment {
    public interface AnnotationsListener {
        void onTargetOpened(Reference target);

        void onAnnotationSelected(Annotation annotation);
    }

    /**
     * The filtered, sorted list for the current type; deletions remove entries from it directly.
     */
    private AnnotationList annotations;
    private AnnotationType annotationType;
    private SortOrder sortOrder;
    private AnnotationManager annotationManager;
    /**
     * Maps positions in the list, as of the last rebuild, to annotations; page links carry these
     * keys. A delete removes one key without renumbering the others, so the remaining links still
     * resolve.
     */
    private SparseArray<Annotation> indexedAnnotations;
    private AnnotationsFragment.AnnotationsListener listener;

    public AnnotationsFragment() {
        // Sorting is by modification date until setSortOrder is called.
        this.sortOrder = SortOrder.DATE_MODIFIED;
    }

    @Override
    public int getScreenId() {
        // Maps each annotation type to a fixed screen id; any other type yields 0.
        switch(this.getAnnotationType()) {
            case HIGHLIGHT: {
                return 61;
            }
            case NOTE: {
                return 62;
            }
            case BOOKMARK: {
                return 60;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Returns true as soon as any book lacks the "bc-allow-long-press-select" feature, and false
     * when every book has it or there are no books.
     */
    private boolean hasLongPressBlocked() {
        for(Book book: this.getAppDocument().getBooks()) {
            if(!book.getFeatures().isEnabled("bc-allow-long-press-select")) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void buildPage() {
        WebViewHost webView = this.getWebView();
        webView.reset();
        if(this.hasLongPressBlocked()) {
            webView.disableLongPressSelect();
        }

        // The manager is created here, before loadAnnotations filters through it; setSortOrder
        // also uses it and so depends on buildPage having run.
        this.annotationManager = new AnnotationManager(this.getAppDocument());
        this.loadAnnotations();
        this.renderAnnotations();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only Activity contexts are cast; a host activity that does not implement
        // AnnotationsListener fails here with a descriptive ClassCastException.
        if(context instanceof Activity) {
            try {
                this.listener = (AnnotationsFragment.AnnotationsListener) context;
            }
            catch(ClassCastException e) {
                throw new ClassCastException(context + " must implement OnAnnotationsListener");
            }
        }
    }

    private void loadAnnotations() {
        AnnotationList loaded = new AnnotationStore(this.getReaderActivity(), this.getAppDocument()).loadAnnotations();
        // Filtering applies both the type and the sort order, and reindexing follows so that
        // positions match the list's iteration order.
        this.annotations = this.annotationManager.filter(loaded, this.getAnnotationType(), this.getSortOrder());
        this.rebuildIndex();
    }

    public static AnnotationsFragment newInstance(AnnotationType annotationType) {
        AnnotationsFragment fragment = new AnnotationsFragment();
        Bundle bundle = new Bundle();
        // The type is stored by name and decoded lazily in getAnnotationType.
        bundle.putString("type", annotationType.getName());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected Rect getPageMargins() {
        return new Rect(1, 3, 1, 3);
    }

    @Override
    protected void onLinkClicked(String url) {
        String link = StringUtils.normalizeLink(url);
        // For example, "I-3" gives index 3, and the annotation at position 3 has its reference
        // passed to onTargetOpened; an index with no entry is ignored.
        if(link.startsWith("I-")) {
            int index = StringUtils.toInt(link.substring("I-".length()));
            Annotation annotation = this.indexedAnnotations.get(index);
            if(annotation != null) {
                this.listener.onTargetOpened(annotation.getReference());
            }

            return;
        }

        if(link.startsWith("D-")) {
            int index = StringUtils.toInt(link.substring("D-".length()));
            Annotation annotation = this.indexedAnnotations.get(index);
            if(annotation != null) {
                // The index entry is removed first, then the stored and listed annotation, then
                // the page element with the same index is hidden by script.
                this.indexedAnnotations.remove(index);
                this.deleteAnnotation(annotation);
                this.getWebView().runScript("hideAnnotation(" + index + ")");
            }

            return;
        }

        if(link.startsWith("E-")) {
            int index = StringUtils.toInt(link.substring("E-".length()));
            Annotation annotation = this.indexedAnnotations.get(index);
            if(annotation != null) {
                this.listener.onAnnotationSelected(annotation);
            }

            return;
        }

        if(link.startsWith("S-")) {
            int index = StringUtils.toInt(link.substring("S-".length()));
            Annotation annotation = this.indexedAnnotations.get(index);
            if(annotation != null) {
                this.shareAnnotation(annotation);
            }

            return;
        }
    }

    /**
     * The share recipient and subject come from the configured properties "annotation-share-email"
     * and "annotation-share-subject".
     */
    private void applyShareExtras(ShareHelper shareHelper) {
        PropertySet properties = this.getAppDocument().getConfig().getProperties();
        shareHelper.setEmail(properties.getValue("annotation-share-email"));
        shareHelper.setSubject(properties.getValue("annotation-share-subject"));
    }

    private void shareAnnotation(Annotation annotation) {
        String summary = this.annotationManager.formatAnnotation(annotation, false);
        // Nothing is shared when the formatted summary is empty.
        if(StringUtils.isNotEmpty(summary)) {
            ShareHelper shareHelper = new ShareHelper(this.getActivity(), this.getAppDocument());
            this.applyShareExtras(shareHelper);
            shareHelper.shareText(this.getLocalizedString("Share_Via"), summary);
        }
    }

    private void refreshAnnotations() {
        // Sorts the existing list in place and reindexes; rendering is left to the caller.
        this.annotationManager.sort(this.annotations, this.getSortOrder());
        this.rebuildIndex();
    }

    private void rebuildIndex() {
        // Keys run from 0 in iteration order; three annotations get keys 0, 1 and 2.
        this.indexedAnnotations = new SparseArray<>();
        Iterator<Annotation> it = this.annotations.iterator();
        int count = 0;
        while(it.hasNext()) {
            Annotation item = it.next();
            this.indexedAnnotations.put(count++, item);
        }
    }

    private void deleteAnnotation(Annotation annotation) {
        FragmentActivity activity = this.getActivity();
        // The annotation is deleted from storage and the list only while the fragment is attached
        // to an activity.
        if(activity != null) {
            new AnnotationStore(activity, this.getAppDocument()).delete(annotation);
            this.annotations.remove(annotation);
        }
    }

    private void renderAnnotations() {
        String text = this.annotationManager.toHtml(this.annotations);
        this.getWebView().loadContent(text);
    }

    public void exportAnnotations() {
        List<String> annotations = this.annotationManager.toTextLines(this.annotations, false);
        annotations.add(0, appInfo.getTitle());
        annotations.add(1, String.format(this.getLocalizedString("Version_Number"), appInfo.getVersionName()));
        annotations.add("");
        String annotationsText = StringUtils.join(annotations, "\r\n");
        ShareHelper shareHelper = new ShareHelper(this.getActivity(), this.getAppDocument());
        this.applyShareExtras(shareHelper);
        shareHelper.shareFile(this.getLocalizedString("Share_Via"), annotationsText, "annotations.txt");
    }

    private SortOrder getSortOrder() {
        return this.sortOrder;
    }

    public void setSortOrder(SortOrder order) {
        // Relies on buildPage having created the manager and the list.
        this.sortOrder = order;
        this.refreshAnnotations();
        this.renderAnnotations();
    }

    public AnnotationType getAnnotationType() {
        // Decoded once from the "type" argument and then cached.
        if(this.annotationType == null) {
            this.annotationType = AnnotationType.fromName(this.getArguments().getString("type"));
        }

        return this.annotationType;
    }
}
