/*
 * Creates one app-wide ConsentManager at process start from the pref_policy string; activities
 * reach it through the consentManager field.
 */
package com.bratafen.asadoytruco;

import android.app.Application;

import rateapp.ConsentManager;

public class MyApp extends Application {
    public ConsentManager consentManager = null;

    @Override
    public final void onCreate() {
        super.onCreate();
        consentManager = new ConsentManager(getApplicationContext(), getString(R.string.pref_policy));
    }
}
