/*
 * Preference screen that loads its entries from an XML resource and attaches
 * PreferenceClickHandler with codes 0, 1 and 2 to the consent, privacy-policy and data-deletion
 * entries. It clears every options-menu item and shows an up arrow in the host's action bar on
 * resume. Pressing that arrow is routed to the activity's back-press dispatcher.
 */
package rateapp;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;

import settings.BasePreferenceFragment;

/**
 * Fragmento PreferenceFragmentCompat para sacar las preferencias configuradas.
 */
public final class SettingsFragment extends BasePreferenceFragment {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // setHasOptionsMenu(true) below makes this method run, and clearing the menu removes items
        // that other parts of the screen added.
        menu.clear();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The cast assumes the host is an AppCompatActivity. A null activity or bar leaves the
        // toolbar unchanged.
        AppCompatActivity hostActivity = (AppCompatActivity) getActivity();
        if (hostActivity != null) {
            ActionBar bar = hostActivity.getSupportActionBar();
            if (bar != null) {
                bar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * Llamado para preparar las preferencias para el fragment.
     * @param rootKey clave raíz de las preferencias
     */
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The preferences must be loaded before findPreference can locate the three keyed entries.
        setPreferencesFromResource(R.xml.preferences, rootKey);
        Preference requestConsent = findPreference(getString(R.string.pref_key_request_consent));
        // An entry missing from the XML is skipped, with no listener attached.
        if (requestConsent != null) {
            requestConsent.setOnPreferenceClickListener(new PreferenceClickHandler(this, 0));
        }
        Preference acceptPolicy = findPreference(getString(R.string.pref_key_accept_privacy_policy));
        if (acceptPolicy != null) {
            acceptPolicy.setOnPreferenceClickListener(new PreferenceClickHandler(this, 1));
        }
        Preference requestDeletion = findPreference(getString(R.string.pref_key_request_data_deletion));
        if (requestDeletion != null) {
            requestDeletion.setOnPreferenceClickListener(new PreferenceClickHandler(this, 2));
        }
        setHasOptionsMenu(true);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Returning false for other items lets other handlers process them.
        if (menuItem.getItemId() != android.R.id.home) {
            return false;
        }
        ComponentActivity activity = getActivity();
        if (activity != null) {
            OnBackPressedDispatcher dispatcher = activity.getOnBackPressedDispatcher();
            if (dispatcher != null) {
                // Going through the dispatcher lets registered back callbacks run before the
                // default back behavior.
                dispatcher.onBackPressed();
            }
        }
        // The home item is consumed even when there is no activity to send the back press to.
        return true;
    }
}
