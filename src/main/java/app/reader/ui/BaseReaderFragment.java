/*
 * Gives reader fragments access to the ReaderApplication, its document and its helper. The
 * document is cached on the first non-null result, while the helper is looked up on every call.
 */
package app.reader.ui;

import app.ReaderApplication;
import base.BaseFragment;
import helpers.ReaderHelper;
import model.Document;

public abstract class BaseReaderFragment extends BaseFragment {
    private Document cachedDocument;
    protected ReaderApplication getReaderApp() {
        return (ReaderApplication) this.getActivity().getApplicationContext();
    }

    protected Document getDocument() {
        if(this.cachedDocument == null) {
            // While the result stays null, later calls try the lookup again.
            this.cachedDocument = this.getReaderApp() == null ? null : this.getReaderApp().getDocument();
        }

        return this.cachedDocument;
    }

    ReaderHelper getHelper() {
        ReaderApplication app = this.getReaderApp();
        return app == null ? null : app.getHelper();
    }
}
