/*
 * Main screen: it sets up a toolbar, a tabbed ViewPager and a banner AdView, and on first run it
 * stores default unit and quantity preferences. It then either requests ad consent through the
 * app-wide ConsentManager or initializes Mobile Ads directly. When consent handling finishes,
 * onResult loads the banner and asks the manager to prompt for consent. Each onResume reads
 * version numbers from Firebase Remote Config to decide whether to show an UpdateAppDialog and
 * whether the rate-app dialog may appear, using counters kept in SharedPreferences. The static
 * loadBannerAd sizes and loads adaptive banners and is also used by ActivityResultados.
 */
package com.bratafen.asadoytruco;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.os.BundleKt;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import rateapp.ConsentCallback;
import rateapp.ConsentManager;
import rateapp.UpdateAppDialog;
import rateapp.RateAppFragment;

import java.util.Locale;

import kotlin.Pair;

import rateapp.RateHelper;

import app.truco.score.OnCalcularAsadoClicListener;
import ui.MainFragmentListener;
import app.truco.score.SettingsFragment;
import app.truco.score.TabPagerAdapter;

@SuppressWarnings("deprecation")
public class ActivityMain extends AppCompatActivity implements ConsentCallback, OnCalcularAsadoClicListener, MainFragmentListener {
    /**
     * Shared ConsentManager taken from MyApp; it outlives this activity, so onDestroy clears its
     * activity reference.
     */
    public ConsentManager consentManager;
    /**
     * Banner created in code and added to the contenedor_publi container; its pause, resume and
     * destroy calls follow this activity's lifecycle.
     */
    public AdView adView;
    /**
     * Passed to requestConsent, saved across recreation under the "bgc" key, and reset to false
     * once onResult runs; when true, onCreate requests consent even if the form cannot be skipped.
     */
    public Boolean bgcFlag = false;

    /**
     * Consent callback: a successful initialization loads the banner, while a failed one is logged
     * and recorded to Crashlytics and no ad is loaded; in both cases checkAndPromptConsent runs
     * afterwards.
     */
    @Override
    public final void onResult(boolean initialized) {
        bgcFlag = false;
        if (initialized) {
            loadBannerAd(adView, this);
        } else {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log("No se pudo inicializar Admob xq el UMP fallo al obtener el gdpr-constent");
            crashlytics.recordException(new Exception("UMP-GDPR"));
        }
        consentManager.checkAndPromptConsent(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        consentManager = ((MyApp) getApplication()).consentManager;
        ViewGroup containerAdv = findViewById(R.id.contenedor_publi);
        // The ad unit id is set before any loadAd call; the ad size is chosen later in
        // loadBannerAd.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.id_publi_result));
        containerAdv.addView(adView);
        //Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //Firebase Analytics
        FirebaseAnalytics.getInstance(this);
        //Pager
        TabPagerAdapter theAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
        ViewPager theViewPager = findViewById(R.id.view_pager);
        theViewPager.setAdapter(theAdapter);
        TabLayout theTabLayout = findViewById(R.id.tabs);
        theTabLayout.setupWithViewPager(theViewPager);
        //Setear medidas predeterminadas
        SharedPreferences sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        // First-run defaults: while the "set" int in the "pref" file is 0, the unit is stored
        // under "un" and seventeen quantities under keys "0" to "16"; writing set=1 in the same
        // apply keeps this from running again.
        if (sharedPreferences.getInt("set", 0) == 0) {
            SharedPreferences preferences = SettingsFragment.sharedPrefs;
            SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
            String tempMeasurement;
            // Spanish locales default to kilograms, every other language to pounds.
            if (Locale.getDefault().getLanguage().equals("es")) {
                tempMeasurement = "kg";
            } else {
                tempMeasurement = "lb";
            }
            preferencesEditor.putString("un", tempMeasurement);
            for (int ii = 0; ii < 17; ++ii) {
                // Each default quantity comes from SettingsFragment.formatQuantity as text for the
                // chosen unit and is parsed back to a float, so that text must be parseable by
                // Float.parseFloat.
                String tempIngredients = SettingsFragment.formatQuantity(tempMeasurement, ii);
                preferencesEditor.putFloat(Integer.toString(ii), Float.parseFloat(tempIngredients));
            }
            preferencesEditor.putInt("set", 1);
            preferencesEditor.apply();
        }
        // Restores the flag so requestConsent below sees the value saved before recreation.
        if (savedInstanceState != null) {
            bgcFlag = savedInstanceState.getBoolean("bgc");
        }
        // With a skippable form or a restored flag, consent goes through the ConsentManager with
        // this activity as callback, and the banner then loads from onResult; otherwise Mobile Ads
        // is initialized here and the banner is loaded at once, with any exception discarded so
        // the screen still opens without ads.
        if (consentManager.canSkipConsentForm(this) || bgcFlag) {
            consentManager.requestConsent(bgcFlag, this);
        } else {
            try {
                MobileAds.initialize(this);
                loadBannerAd(adView, this);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final void onDestroy() {
        adView.destroy();
        // Drops the shared manager's reference to this activity so the application-scoped object
        // does not keep a destroyed activity.
        consentManager.activity = null;
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        adView.pause();
        super.onPause();
    }

    /**
     * Runs on every resume: it first decides about the update dialog from Remote Config version
     * numbers, then, unless the installed version is below the minimum, counts this resume toward
     * the rate-app prompt.
     */
    @Override
    public final void onResume() {
        super.onResume();
        adView.resume();
        //Este fragmento se ejecuta para mostrar el cuadro dialogo (RateAppFragment)
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetches may take up to 60 seconds and are throttled to once every 86400 seconds, which
        // is one day.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setFetchTimeoutInSeconds(60)
                .setMinimumFetchIntervalInSeconds(86400)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        // These reads return the last activated values, or zero when none exist; fetchAndActivate
        // below runs asynchronously, so newly fetched values only affect a later resume.
        long newest = remoteConfig.getLong("app_new_version");  // Last version of the app
        long belowThan = remoteConfig.getLong("app_min_version");  // Minimum supported version of the app
        remoteConfig.fetchAndActivate();
        long newMsj;
        long currentVers = RateHelper.currentVersion(this);
        // newMsj is -1 when the installed version is below the minimum. It is the newest version
        // when that is above both the installed version and the one stored under the "una" key,
        // and 0 otherwise. A version of 0 counts as supported and never triggers a notice.
        // Example: minimum 10, newest 15, installed 12, stored 14 gives 15; installed 8 gives -1;
        // newest 14 with stored 14 gives 0.
        if ((belowThan <= currentVers) || (currentVers == 0)) {
            long lastNotified = getSharedPreferences("com.bratafen.rateapp.rate", Context.MODE_PRIVATE).getLong("com.bratafen.rateapp.una", 0);
            if (newest > lastNotified && newest > currentVers && currentVers != 0) {
                newMsj = newest;
            } else {
                newMsj = 0;
            }
        } else {
            newMsj = -1;
        }
        FragmentManager ft = getSupportFragmentManager();
        if (newMsj != 0) {
            // Any nonzero value, including -1 for an unsupported version, shows the dialog with
            // that value as its argument; the tag lookup avoids stacking a second copy on repeated
            // resumes.
            if (ft.findFragmentByTag("com.bratafen.rateapp.msj") == null) {
                UpdateAppDialog updateDialog = new UpdateAppDialog();
                updateDialog.setArguments(BundleKt.bundleOf(new Pair<>("com.bratafen.rateapp.msj", newMsj)));
                //Time to show
                updateDialog.show(ft, "com.bratafen.rateapp.msj");
            }
        }
        // An unsupported version skips the rate prompt entirely; every exception in this block is
        // discarded so a failure here never breaks resuming.
        if (newMsj != -1) {
            try {
                RateAppFragment mRateAppFragment = (RateAppFragment) ft.findFragmentByTag("dlgRateApp");
                // Proceeds only if no such dialog fragment is attached; a detached fragment whose
                // dialog is still showing also ends the method.
                if ((mRateAppFragment == null) || !mRateAppFragment.isAdded()) {
                    if (mRateAppFragment != null) {
                        Dialog dialog = mRateAppFragment.getDialog();
                        if (dialog != null && dialog.isShowing()) {
                            return;
                        }
                    }
                    SharedPreferences ratePrefs = getSharedPreferences("com.bratafen.rateapp.rate", Context.MODE_PRIVATE);
                    //If the user don´t want be reminded, don´t show
                    if (!ratePrefs.getBoolean("com.bratafen.rateapp.dsha", false)) {
                        // Each resume that gets this far adds one to the stored launch count
                        // before the threshold check, so the third such resume is the first that
                        // can continue.
                        long launchCount = ratePrefs.getLong("com.bratafen.rateapp.laco", 0) + 1;
                        SharedPreferences.Editor countEditor = ratePrefs.edit();
                        countEditor.putLong("com.bratafen.rateapp.laco", launchCount);
                        countEditor.apply();

                        //Wait number of launches
                        if (launchCount >= 3) {
                            //Read date first launch
                            long dateFirstLaunch = ratePrefs.getLong("com.bratafen.rateapp.dafl", 0);
                            //If it is first time, Date to task
                            if (dateFirstLaunch == 0) {
                                // The date is stamped the first time the count reaches 3, not on
                                // the very first launch, so the five-day wait is measured from the
                                // third counted resume.
                                dateFirstLaunch = System.currentTimeMillis();
                                SharedPreferences.Editor dateEditor = ratePrefs.edit();
                                dateEditor.putLong("com.bratafen.rateapp.dafl", dateFirstLaunch);
                                dateEditor.apply();
                            }
                            // Wait at least 5 days before opening
                            long daysLaunch = (1000 * 60 * 60 * 24) * 5;
                            // Five days is 432,000,000 ms, which still fits in an int. Example: if
                            // the date was stamped at T, the dialog appears on the first counted
                            // resume at or after T plus five days, and it keeps being offered on
                            // later resumes while the flag checked above stays false.
                            if (System.currentTimeMillis() >= dateFirstLaunch + (daysLaunch)) {
                                String title, ok, cancel;
                                title = getString(R.string.txt_rate);
                                ok = getString(R.string.txt_rate_si);
                                cancel = getString(R.string.txt_rate_no);
                                // The "dlgRateApp" tag is the one looked up above, which is how a
                                // dialog already on screen is detected.
                                RateHelper.createDialog(1, title, ok, cancel).show(getSupportFragmentManager(), "dlgRateApp");
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Share item: sends the text_link_app string as plain text through a chooser titled with
        // txt_compartir.
        if (itemId == R.id.menu_compartir) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            String link = getString(R.string.text_link_app);
            sendIntent.putExtra(Intent.EXTRA_TEXT, link);
            sendIntent.setType("text/plain");
            Intent chooser = Intent.createChooser(sendIntent, getString(R.string.txt_compartir));
            if (chooser != null) {
                startActivity(chooser);
            }
            return true;
        }
        // The settings item opens ActivityPref.
        if (itemId == R.id.menu_settings) {
            Intent myIntent = new Intent(this, ActivityPref.class);
            startActivity(myIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can pass the same flag to requestConsent after recreation.
        outState.putBoolean("bgc", bgcFlag);
    }

    /**
     * Builds a plain AdRequest, picks an anchored adaptive size for the current orientation if the
     * view has none, then loads the ad.
     */
    public static void loadBannerAd(AdView theAdView, Activity theActivity) {
        AdRequest theAdRequest = new AdRequest.Builder().build();
        // The size is only set when none is present, so reloading the same AdView keeps its first
        // size.
        if (theAdView.getAdSize() == null) {
            Display display = theActivity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            int widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;
            // Width in density-independent pixels: for example, 1080 px at density 3.0 gives 360
            // dp.
            int adWidth = (int) (widthPixels / density);
            theAdView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(theActivity, adWidth));
        }
        theAdView.loadAd(theAdRequest);
    }
}
