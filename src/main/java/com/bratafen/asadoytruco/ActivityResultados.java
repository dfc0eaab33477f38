/*
 * Results screen that shows one of three fragments, picked by the "fragm" string:
 * IngredientsFragment fed a result list and total, ResultsFragment fed counts of men, women and
 * children, or SettingsFragment. It also shows a banner through ActivityMain.loadBannerAd and
 * starts loading an interstitial with an InterstitialLoadCallback that receives this activity.
 * Leaving through the back key or the up button shows the interstitial when one is held, except on
 * the config screen.
 */
package com.bratafen.asadoytruco;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;

import app.truco.score.IngredientsFragment;
import app.truco.score.InterstitialLoadCallback;
import app.truco.score.ResultsFragment;
import app.truco.score.SettingsFragment;

@SuppressWarnings("deprecation")
public class ActivityResultados extends AppCompatActivity {
    public AdView bannerAd;
    /**
     * Read from the intent first, and from saved state only when the intent lacks it; saved in
     * onSaveInstanceState whenever set.
     */
    public String fragmentName = null;
    /**
     * Shown on back only while non-null.
     */
    public InterstitialAd interstitialAd;

    @Override
    public final void onResume() {
        super.onResume();
        bannerAd.resume();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaquita);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String key = "fragm";
        this.fragmentName = getIntent().getStringExtra(key);
        if ((fragmentName == null) && (savedInstanceState != null)) {
            fragmentName = savedInstanceState.getString(key);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // An existing fragment in contenedor is reused after recreation instead of adding a
        // duplicate. Its fields are assigned from the intent on every onCreate either way, so a
        // new or restored instance gets the same data. An unknown name adds nothing and commits an
        // empty transaction.
        switch (fragmentName) {
            case "vaquita":
                ArrayList items;
                float total;
                // Missing extras fall back to null for the list and 0 for the total.
                items = getIntent().getParcelableArrayListExtra("listaResultado");
                total = getIntent().getFloatExtra("total", 0);
                IngredientsFragment frag = (IngredientsFragment) fragmentManager.findFragmentById(R.id.contenedor);
                if (frag == null) {
                    frag = new IngredientsFragment();
                    fragmentTransaction.add(R.id.contenedor, frag);
                }
                frag.items = items;
                frag.total = total;
                break;
            case "asado":
                int guests_men, guests_women, guests_children;
                // Each guest count defaults to 0 when its extra is missing.
                guests_men = getIntent().getIntExtra("hombres", 0);
                guests_women = getIntent().getIntExtra("mujeres", 0);
                guests_children = getIntent().getIntExtra("ninos", 0);
                ResultsFragment fragm = (ResultsFragment) fragmentManager.findFragmentById(R.id.contenedor);
                if (fragm == null) {
                    fragm = new ResultsFragment();
                    fragmentTransaction.add(R.id.contenedor, fragm);
                }
                fragm.men = guests_men;
                fragm.women = guests_women;
                fragm.children = guests_children;
                break;
            case "config":
                SettingsFragment frgmentconfig = (SettingsFragment) fragmentManager.findFragmentById(R.id.contenedor);
                if (frgmentconfig == null) {
                    frgmentconfig = new SettingsFragment();
                    fragmentTransaction.add(R.id.contenedor, frgmentconfig);
                }
                break;
        }
        // Confirm the details.
        fragmentTransaction.commit();
        //Banner Ad
        ViewGroup containerAdv = findViewById(R.id.contenedor_publi_result);
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.id_publi_result2));
        containerAdv.addView(bannerAd);
        ActivityMain.loadBannerAd(bannerAd, this);
        // Interstitial ID
        String adUnitId = getString(R.string.id_interstitial);
        AdRequest theAdRequest = new AdRequest.Builder().build();
        // The load runs asynchronously, and its result goes to InterstitialLoadCallback together
        // with this activity.
        InterstitialAd.load(this, adUnitId, theAdRequest, new InterstitialLoadCallback(0, this));
    }

    @Override
    public final void onPause() {
        bannerAd.pause();
        super.onPause();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button goes through onBackPressed so it gets the same interstitial handling as
        // the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.fragmentName != null) {
            String key = "fragm";
            outState.putString(key, fragmentName);
        }
    }

    @Override
    public final void onBackPressed() {
        // The check reads the original intent extra, so the config screen never shows the
        // interstitial; show is called before super.onBackPressed finishes the activity.
        if ((interstitialAd != null) && (!"config".equals(getIntent().getStringExtra("fragm")))) {
            interstitialAd.show(this);
        }
        super.onBackPressed();
    }

    @Override
    public final void onDestroy() {
        bannerAd.destroy();
        super.onDestroy();
    }
}
