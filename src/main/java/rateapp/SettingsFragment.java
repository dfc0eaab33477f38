package rateapp;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.activity.n_2;
import androidx.activity.y_2;
import androidx.preference.Preference;

import actionbar.SupportBar;
import host.HostActivity;
import runtime.Preconditions;
import settings.BasePreferenceFragment;

/**
 * Fragmento PreferenceFragmentCompat para sacar las preferencias configuradas.
 */
public final class SettingsFragment extends BasePreferenceFragment {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Preconditions.checkNotNullParameter("menu", menu);
        Preconditions.checkNotNullParameter("inflater", menuInflater);
        // Clears every item, so no entries added by the host show on this screen.
        menu.clear();
    }

    @Override
    public final void G() {
        V = true;
        // The cast assumes the host is a HostActivity. A null activity or bar leaves the toolbar
        // unchanged.
        HostActivity hostActivity = (HostActivity) i();
        if (hostActivity != null) {
            SupportBar bar = hostActivity.getSupportBar();
            if (bar != null) {
                bar.setDisplayHomeAsUp(true);
            }
        }
    }

    /**
     * Llamado para preparar las preferencias para el fragment.
     * @param str clave raíz de las preferencias
     */
    @Override
    public final void onCreatePreferences(String str) {
        // Each handler gets its own index (0, 1, 2) to tell the preferences apart. A key absent
        // from the resource is skipped.
        setPreferencesFromResource(str, 2132017159);
        Preference preference = findPreference(r(2131820832));
        if (preference != null) {
            preference.v = new PreferenceClickHandler(this, 0);
        }
        Preference preference2 = findPreference(r(2131820825));
        if (preference2 != null) {
            preference2.v = new PreferenceClickHandler(this, 1);
        }
        Preference preference3 = findPreference(r(2131820829));
        if (preference3 != null) {
            preference3.v = new PreferenceClickHandler(this, 2);
        }
        W();
    }

    @Override
    public final boolean E(MenuItem menuItem) {
        Preconditions.checkNotNullParameter("item", menuItem);
        // Only this item id is handled, and returning false leaves other items to other handlers.
        // True is returned even when there is no activity or dispatcher.
        if (menuItem.getItemId() != 16908332) {
            return false;
        }
        n_2 activity = i();
        if (activity != null) {
            y_2 dispatcher = activity.i();
            if (dispatcher != null) {
                dispatcher.b();
            }
        }
        return true;
    }
}
