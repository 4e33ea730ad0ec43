package app.reader.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.ReaderApplication;
import base.BaseFragment;
import config.AppConfig;
import keyboard.KeyboardLayout;
import model.Document;

/**
 * A screen with a text input: the system keyboard, or the custom keyboard that the settings ask
 * for, whose keys and input buttons send their text to onTextInput.
 */
public abstract class InputFragment extends BaseFragment {
    protected Document appData;
    private EditText keyboardInput;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.appData = ((ReaderApplication) context.getApplicationContext()).getDocument();
    }

    protected abstract boolean isRightToLeft();

    protected abstract void onTextInput(String text);

    public AppConfig getSettings() {
        return this.appData.getConfig();
    }

    protected Context getFontContext() {
        return this.requireContext();
    }

    protected AppConfig getFontSettings() {
        return this.getSettings();
    }

    protected boolean usesCustomKeyboard() {
        return this.getSettings().isEnabled("search-custom-keyboard");
    }

    protected KeyboardLayout getKeyboardLayout() {
        return new KeyboardLayout(this.getSettings().getValue("search-keyboard-layout"));
    }

    protected InputFragment getKeyboard() {
        return this;
    }

    /**
     * The custom keyboard's field: the system keyboard stays hidden for it.
     */
    public EditText createInput(FragmentActivity activity) {
        this.keyboardInput = new EditText(activity);
        this.keyboardInput.setShowSoftInputOnFocus(false);
        return this.keyboardInput;
    }

    /**
     * Adds the layout's rows of keys under the keyboard's field, then a key for the search action.
     */
    public void setLayout(KeyboardLayout layout) {
        ViewGroup parent = (ViewGroup) this.keyboardInput.getParent();
        for(String[] row: layout.getRows()) {
            LinearLayout keys = new LinearLayout(this.getActivity());
            for(String key: row) {
                keys.addView(this.createKey(key, v -> this.onTextInput(key)), new LinearLayout.LayoutParams(0, -2, 1));
            }

            parent.addView(keys);
        }

        parent.addView(this.createKey("Search", v -> this.keyboardInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH)));
    }

    /**
     * A button for each of the characters that the setting "search-input-buttons-text" lists.
     */
    public void addInputButtons(LinearLayout layout) {
        for(String text: this.getSettings().getValue("search-input-buttons-text").split(" ")) {
            layout.addView(this.createKey(text, v -> this.onTextInput(text)));
        }
    }

    private Button createKey(String text, View.OnClickListener listener) {
        Button key = new Button(this.getActivity());
        key.setText(text);
        key.setAllCaps(false);
        key.setOnClickListener(listener);
        return key;
    }

    public void insertText(String text, EditText input) {
        input.getText().replace(input.getSelectionStart(), input.getSelectionEnd(), text);
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) this.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void hideKeyboard(EditText input) {
        this.getInputMethodManager().hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    public void showKeyboard(EditText input) {
        this.getInputMethodManager().showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }
}
