/*
 * newInstance stores the label and text as fragment arguments, and onCreateView builds a single
 * TextView from them. The tap handler pops the top entry of the parent fragment manager's back
 * stack.
 */
package app.reader.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import base.BaseFragment;
import model.Book;
import model.Reference;

/**
 * Shows one passage, its label and its text, at the bottom of the screen; a tap closes it.
 */
public class PopupFragment extends BaseFragment {
    public interface OnPopupLinkListener {
        void onPopupLink(Book book, Reference reference, int index);
    }

    public static PopupFragment newInstance(String label, String text) {
        PopupFragment fragment = new PopupFragment();
        Bundle bundle = new Bundle();
        bundle.putString("label", label);
        bundle.putString("text", text);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(this.getActivity());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the view is full width and as tall as
        // its text, pinned to the bottom of a FrameLayout parent.
        view.setLayoutParams(new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        // The label and the text go on separate lines, and a missing argument shows as "null".
        view.setText(this.getArguments().getString("label") + "\n" + this.getArguments().getString("text"));
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(0xFFFFF3C4);
        view.setPadding(this.dpToPx(16), this.dpToPx(16), this.dpToPx(16), this.dpToPx(16));
        view.setOnClickListener(v -> this.getParentFragmentManager().popBackStack());
        return view;
    }
}
