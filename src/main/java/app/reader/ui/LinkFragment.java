/*
 * Renders the document host's text as HTML in the web view and turns "R-" links into popup
 * requests for the activity. The renderer fills a fresh ReferenceList during each build. An "R-n"
 * link looks up reference n in that list, pairs it with the library's current book and passes both
 * to the host's OnPopupLinkListener. Every other link goes to the base class.
 */
package app.reader.ui;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import app.DocumentHost;
import app.ReaderApplication;
import base.BaseWebFragment;
import model.Book;
import model.Reference;
import model.ReferenceList;
import util.StringUtils;

public class LinkFragment extends BaseWebFragment {
    private PopupFragment.OnPopupLinkListener popupListener;
    private ReferenceList annotationSource;

    @Override
    protected void buildPage() {
        String source = this.getDocumentHost().getText();
        // The list is assigned inline so that the references recorded during this render are the
        // ones later links index into; each rebuild replaces it.
        String data = this.getDocumentHost().getRenderer().renderHtml(source, this.annotationSource = new ReferenceList());
        this.getWebView().loadContent(data);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only Activity contexts are cast, and a host that does not implement OnPopupLinkListener
        // fails with a descriptive ClassCastException.
        if(context instanceof Activity) {
            try {
                this.popupListener = (PopupFragment.OnPopupLinkListener) context;
            }
            catch(ClassCastException e) {
                throw new ClassCastException(context + " must implement OnPopupLinkListener");
            }
        }
    }

    @Override
    protected void onLinkClicked(String url) {
        String link = StringUtils.normalizeLink(url);
        if(link.startsWith("R-")) {
            // For example, "R-12" yields 12; a suffix that is not numeric throws
            // NumberFormatException.
            int index = Integer.parseInt(link.substring(2));
            Reference target = this.annotationSource.getReference(index);
            Book book = this.getDocumentHost().getLibrary().getCurrentBook();
            this.popupListener.onPopupLink(book, target, 0);
            return;
        }

        super.onLinkClicked(url);
    }

    private DocumentHost getDocumentHost() {
        return ((ReaderApplication)getApp()).getDocumentHost();
    }

    public static LinkFragment newInstance() {
        return new LinkFragment();
    }
}
