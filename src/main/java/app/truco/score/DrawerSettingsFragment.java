/*
 * Builds the settings screen from R.xml.settings and shows its privacy category only when stored
 * consent data says GDPR applies. In that case it also points the privacy-options preference at
 * PrivacyOptionsFragment. While resumed it asks the host's DrawerHelper to lock the drawer, and it
 * re-enables the drawer on pause, so the host must implement HostActivity.
 */
package app.truco.score;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;

import com.bratafen.asadoytruco.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import rateapp.PrivacyOptionsFragment;
import settings.BasePreferenceFragment;
import ui.HostActivity;

/**
 * Settings screen. The host activity must be a HostActivity, since the drawer calls below cast to
 * it.
 */
public class DrawerSettingsFragment extends BasePreferenceFragment {

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The Up arrow behaves like Back. Other items return false so the activity or other
        // fragments can handle them.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            // Returning true marks the Up item as consumed, so no other fragment receives it.
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
        // The drawer is disabled while this screen is resumed and enabled again when it pauses.
        super.onPause();
        ((HostActivity) getActivity()).getDrawerHelper()
                .setDrawerEnabled(true);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ((HostActivity) getActivity()).getDrawerHelper()
                .setDrawerEnabled(false);
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must run before findPreference, which only searches the hierarchy loaded here.
        loadPreferences(rootKey, R.xml.settings);

        PreferenceCategory category = findPreference(getString(R.string.dependence_outside_eea));
        // The category is changed only if the layout defines it; otherwise nothing here runs.
        if (category != null) {

            // The privacy section is only shown where GDPR applies
            Context context = getContext();
            // IABTCF_gdprApplies is the key the IAB Transparency and Consent Framework defines for
            // this flag in the default preferences; an int 1 gives true, while 0 or a missing key
            // gives false through the default.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean gdprApplies;
            try {
                // getInt throws if the key holds a string, which sends control to the string
                // fallback below.
                gdprApplies = sharedPreferences.getInt("IABTCF_gdprApplies", 0) == 1;
            } catch (Exception e) {
                // The failure is logged and sent to Crashlytics but not rethrown, so the screen
                // still opens. A stored "1" then shows the section and "0" hides it.
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                // The value may be stored as a string
                String value = sharedPreferences.getString("IABTCF_gdprApplies", "");
                // A missing or empty string counts as GDPR applying, so the privacy section is
                // shown.
                gdprApplies = value == null || value.length() == 0 || value.charAt(0) == '1';
            }
            if (gdprApplies) {
                category.setVisible(true);

                // This assumes the privacy-options preference exists whenever the category does.
                Preference privacyPref = findPreference(getString(R.string.p_privacy_options));
                // Tapping the preference then opens PrivacyOptionsFragment, named by class so the
                // preference framework can create it.
                privacyPref.setFragment(PrivacyOptionsFragment.class.getName());
            }
        }


        // Runs after visibility is set so the refresh sees the final state.
        refreshPreferences();

    }
}
