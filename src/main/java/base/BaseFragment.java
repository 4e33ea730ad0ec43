package base;

import androidx.fragment.app.Fragment;

import app.ReaderApplication;
import config.AppConfig;
import model.Document;

/**
 * Base of every screen of the app: the loaded content, its config and the app's strings.
 */
public abstract class BaseFragment extends Fragment {
    public int dpToPx(int dp) {
        return Math.round(dp * this.getResources().getDisplayMetrics().density);
    }

    /**
     * The string resource of that name.
     */
    public String getLocalizedString(String key) {
        return this.getString(this.getResources().getIdentifier(key, "string", this.requireContext().getPackageName()));
    }

    public Document getLibrary() {
        return ((ReaderApplication) this.requireContext().getApplicationContext()).getDocument();
    }

    public AppConfig getAppConfig() {
        return this.getLibrary().getConfig();
    }
}
