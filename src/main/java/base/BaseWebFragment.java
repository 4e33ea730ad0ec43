/*
 * onCreateView makes a WebViewHost the whole view and routes every link navigation to
 * onLinkClicked instead of letting the web view load it. onViewCreated then calls buildPage, so
 * subclasses fill the page only after the view exists and getWebView can return it.
 */
package base;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import ui.WebViewHost;

/**
 * A screen showing one web page: buildPage fills it, and each link clicked in it goes to
 * onLinkClicked.
 */
public abstract class BaseWebFragment extends BaseFragment {
    private WebViewHost webView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.webView = new WebViewHost(this.getActivity());
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                BaseWebFragment.this.onLinkClicked(url);
                // Returning true stops the web view from loading the URL itself, so onLinkClicked
                // alone decides what a link does.
                return true;
            }
        });
        return this.webView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.buildPage();
    }

    protected abstract void buildPage();

    /**
     * Opens web links outside the app; other links do nothing here.
     */
    protected void onLinkClicked(String url) {
        // Only http and https URLs leave the app, through ACTION_VIEW. Any other URL is ignored
        // unless a subclass overrides this method.
        if(url.startsWith("http://") || url.startsWith("https://")) {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    protected WebViewHost getWebView() {
        return this.webView;
    }

    protected Application getApp() {
        // getActivity is null once the fragment is detached, so this call throws unless the
        // fragment is attached.
        return this.getActivity().getApplication();
    }
}
