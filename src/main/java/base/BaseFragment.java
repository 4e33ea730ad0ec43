package base;

import androidx.fragment.app.Fragment;

/**
 * Base of every screen of the app.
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
}
