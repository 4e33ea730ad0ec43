/*
 * Builds the search entry view, using either the layout's EditText or an input field created by a
 * custom keyboard. onCreateView inflates the layout, and setupSearchView chooses the input and
 * applies text direction, hint, initial text, optional buttons and styles. Every later method acts
 * on whichever input was chosen. On resume the input gets focus and the system keyboard is shown
 * after 100 ms, unless the custom keyboard is in use; on stop the keyboard is hidden.
 */
package app.reader.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.R;
import keyboard.KeyboardLayout;
import style.FontManager;
import util.StringUtils;
import utils.ImageUtils;

public abstract class SearchBarFragment extends InputFragment {
    private Typeface typeface;
    /**
     * The active field; inlineInput is set only for the keyboard-created field, so that field can
     * be removed if setup later runs without the custom keyboard.
     */
    private EditText input;
    private EditText inlineInput;
    private View root;

    @SuppressLint("NewApi")
    private void setupSearchView(View view) {
        this.typeface = FontManager.INSTANCE.loadTypeface(this.getFontContext(), this.getFontSettings(), "ui.search.entry-text");
        EditText editText = view.findViewById(R.id.search_text);
        LinearLayout linearLayout = view.findViewById(R.id.search_layout);
        if(this.usesCustomKeyboard()) {
            // The custom keyboard supplies its own input field, placed at the top of the layout
            editText.setVisibility(View.GONE);

            // Both fields point to the created input, which is inserted first in the layout with 8
            // dp side margins and a 16 dp top margin.
            this.input = this.inlineInput = this.getKeyboard().createInput(this.getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(this.dpToPx(8), this.dpToPx(16), this.dpToPx(8), 0);
            this.input.setLayoutParams(layoutParams);
            linearLayout.addView(this.input, 0);

            this.input.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes the touch, so the field's own touch handling does
                    // not run and the touch only calls hideKeyboard.
                    SearchBarFragment.this.hideKeyboard(SearchBarFragment.this.input);
                    return true;
                }
            });

            KeyboardLayout layout = this.getKeyboardLayout();
            this.getKeyboard().setLayout(layout);
        }
        else {
            // Removes an input left over from an earlier custom-keyboard setup before switching
            // back to the layout's field.
            if(this.inlineInput != null) {
                linearLayout.removeView(this.inlineInput);
                this.inlineInput = null;
            }

            this.input = editText;
            this.input.setVisibility(View.VISIBLE);
        }

        // The hint stays empty, except in right-to-left mode, where it is a single space and text
        // direction is set to any-RTL.
        String hint = "";
        if(this.isRightToLeft()) {
            hint = " ";
            this.input.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
        }

        this.input.setHint(hint);
        String text = this.getInitialText();
        if(StringUtils.isNotEmpty(text)) {
            this.input.setText("");
            this.input.append(text);
            // Select-all on focus is turned off so the prefilled text is not selected when the
            // field gains focus.
            this.input.setSelectAllOnFocus(false);
        }

        // Extra input buttons appear only when the "search-input-buttons" setting is enabled.
        if(getSettings().isEnabled("search-input-buttons")) {
            this.addInputButtons(view.findViewById(R.id.search_buttons));
        }

        this.applyStyles();
    }

    @Override
    protected boolean isRightToLeft() {
        return this.appData.getSettings().isRightToLeft();
    }

    protected String getInitialText() {
        return this.getArguments().getString("text");
    }

    protected String getSearchText() {
        // Surrounding whitespace is trimmed, so a query of spaces becomes empty.
        return this.input.getText().toString().trim();
    }

    @Override
    protected void onTextInput(String text) {
        insertText(text, this.input);
    }

    public void hideSearchKeyboard() {
        this.hideKeyboard(this.input);
    }

    protected void applyStyles() {
        EditText editText = this.input;
        // The font is applied only when an input exists. The background is always set and falls
        // back to white, so root must already be inflated by onCreateView.
        if(editText != null) {
            FontManager.INSTANCE.applyFont(this.appData, editText, "ui.search.entry-text", this.typeface);
        }

        // Falls back to white when no background color is configured
        int color = ImageUtils.parseColor(this.getSettings().getBackgroundColor(), Color.WHITE);
        this.root.setBackgroundColor(color);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.root = inflater.inflate(R.layout.fragment_search, container, false);
        this.setupSearchView(this.root);
        return this.root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Depends on input having been chosen during onCreateView.
        this.input.setFocusableInTouchMode(true);
        this.input.requestFocus();
        if(this.usesCustomKeyboard()) {
            this.hideKeyboard(this.input);
            return;
        }

        // The system keyboard is shown after a 100 ms delay instead of immediately.
        this.input.postDelayed(new Runnable() {
            @Override
            public void run() {
                SearchBarFragment.this.showKeyboard(SearchBarFragment.this.input);
            }
        }, 100L);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.hideSearchKeyboard();
    }
}
