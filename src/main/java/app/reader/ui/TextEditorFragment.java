/*
 * A padded white column holds two EditTexts, filled in from the "text" and "ref-text" arguments,
 * and a Save button. Save first removes this editor from the parent back stack. It then looks up
 * the fragment in android.R.id.content and passes it the two edited strings through setText. The
 * cast assumes that a TextOnImageFragment is what remains in that container once this editor is
 * gone.
 */
package app.reader.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import base.BaseFragment;
import library.Project;
import library.ProjectItem;

/**
 * Edits the text and the reference text of the text-on-image editor below it; Save hands both
 * back to that editor.
 */
public class TextEditorFragment extends BaseFragment {
    public interface OnTextSelectedListener {
        void onTextSelected(Project project, ProjectItem item, String text, String refText);
    }

    public static TextEditorFragment newInstance(String text, String refText) {
        TextEditorFragment fragment = new TextEditorFragment();
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        bundle.putString("ref-text", refText);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(this.getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Making the column clickable lets it consume taps on its blank area, so they don't reach
        // the views beneath it.
        layout.setClickable(true);
        layout.setPadding(this.dpToPx(16), this.dpToPx(16), this.dpToPx(16), this.dpToPx(16));
        EditText text = new EditText(this.getActivity());
        text.setText(this.getArguments().getString("text"));
        EditText refText = new EditText(this.getActivity());
        refText.setText(this.getArguments().getString("ref-text"));
        Button save = new Button(this.getActivity());
        save.setText("Save");
        save.setOnClickListener(v -> {
            FragmentManager manager = this.getParentFragmentManager();
            // Popping immediately, rather than asynchronously, ensures this editor has been
            // removed before the lookup below runs.
            manager.popBackStackImmediate();
            ((TextOnImageFragment) manager.findFragmentById(android.R.id.content)).setText(text.getText().toString(), refText.getText().toString());
        });
        layout.addView(text);
        layout.addView(refText);
        layout.addView(save);
        return layout;
    }
}
