package app.reader.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import app.ReaderActivity;
import app.ReaderApplication;
import base.BaseWebFragment;
import model.Document;

/**
 * A page screen of the reader: knows the document, the app and its host activity, and keeps its
 * page inside the margins (in dp) that getPageMargins gives.
 */
public abstract class AppWebFragment extends BaseWebFragment {
    protected ReaderApplication appInfo;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.appInfo = (ReaderApplication) context.getApplicationContext();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Rect margins = this.getPageMargins();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.setMargins(this.dpToPx(margins.left), this.dpToPx(margins.top), this.dpToPx(margins.right), this.dpToPx(margins.bottom));
        view.setLayoutParams(params);
        super.onViewCreated(view, savedInstanceState);
    }

    public int getScreenId() {
        return 0;
    }

    protected Rect getPageMargins() {
        return new Rect();
    }

    protected Document getAppDocument() {
        return this.appInfo.getDocument();
    }

    protected ReaderActivity getReaderActivity() {
        return (ReaderActivity) this.getActivity();
    }
}
