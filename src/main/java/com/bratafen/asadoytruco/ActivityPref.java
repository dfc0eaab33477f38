/*
 * Settings screen: it applies its own theme, hosts rateapp.SettingsFragment in the contenedor
 * view, and resumes a consent request through the app-wide ConsentManager when recreated with the
 * saved flag set.
 */
package com.bratafen.asadoytruco;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import rateapp.ConsentCallback;
import rateapp.ConsentManager;
import rateapp.GdprConsentListener;

import rateapp.SettingsFragment;

public class ActivityPref extends AppCompatActivity implements ConsentCallback, GdprConsentListener {
    public Boolean bgcFlag = false;

    @Override
    public final void onResult(boolean initialized) {
        bgcFlag = false;
        ((MyApp) getApplication()).consentManager.checkAndPromptConsent(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the layout is inflated.
        setTheme(R.style.AppTheme_Config);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pref);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only a saved true flag triggers requestConsent, with this activity as callback; onResult
        // then clears the flag and prompts through checkAndPromptConsent.
        if ((savedInstanceState != null) && savedInstanceState.getBoolean("bgc")) {
            bgcFlag = savedInstanceState.getBoolean("bgc");
            ((MyApp) getApplication()).consentManager.requestConsent(bgcFlag, this);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.contenedor, new SettingsFragment()).commit();
    }

    @Override
    public final void onDestroy() {
        ConsentManager consentManager = ((MyApp) getApplication()).consentManager;
        // Clears the shared manager's reference to this activity.
        consentManager.activity = null;
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("bgc", bgcFlag);
    }
}
