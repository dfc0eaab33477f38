/*
 * Base for preference screens, wrapping loading from XML and redrawing the visible list.
 */
package settings;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the preference screens.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Shows the preferences of the XML resource xmlId, starting at rootKey.
     */
    public void loadPreferences(String rootKey, int xmlId) {
        // Replaces whatever hierarchy was set before, so findPreference sees only this XML.
        setPreferencesFromResource(xmlId, rootKey);
    }

    /**
     * Redraws the shown list, so changed preferences show their current state. Before the list
     * exists there is nothing to redraw.
     */
    public void refreshPreferences() {
        RecyclerView list = getListView();
        if (list != null && list.getAdapter() != null) {
            // Rebinds every row, so each preference redraws from its current state.
            list.getAdapter().notifyDataSetChanged();
        }
    }
}
