/*
 * Drives ActivityMain under Robolectric to check the toolbar menu and the prompts its onResume
 * shows: the update prompt, tagged MSJ, and the rate prompt, tagged dlgRateApp. start sets the
 * package's version code and the remote config defaults app_min_version and app_new_version before
 * the activity is built, so the first onResume already compares them. resume runs onResume again
 * on the same controller. Every step that can post a dialog or a click handler ends with
 * Start.idle. That way the fragment manager, the latest AlertDialog, the rate preferences and the
 * logged analytics events are settled before they are read.
 */
package com.bratafen.asadoytruco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Main menu and the prompts ActivityMain.onResume shows. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * Fragment tag of the update prompt and also the key of the long in its arguments: the newest
     * version offered, or -1 when the app is below the minimum.
     */
    private static final String MSJ = "com.bratafen.rateapp.msj";
    /**
     * Set by start and reused by resume and dialog, so start must run before either of them.
     */
    private ActivityController<ActivityMain> controller;

    /**
     * Empties the remote config defaults after each test so the versions set by start are not left
     * in place for the next one.
     */
    @After
    public void clearRemoteConfig() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(new HashMap<>());
    }

    /** The app's version code and the remote config values, then ActivityMain starts. */
    private ActivityMain start(long version, long min, long newest) {
        // The version code goes into the package info the shadow package manager returns for this
        // package, so the activity sees the given version.
        String name = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(name).setLongVersionCode(version);
        Map<String, Object> values = new HashMap<>();
        values.put("app_min_version", min);
        values.put("app_new_version", newest);
        // Defaults are set before the activity is built because the first onResume, during setup,
        // already runs the version check.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
        // setup takes the activity through create, start and resume, so the first round of prompts
        // happens here.
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        Start.idle();
        return controller.get();
    }

    private void resume() {
        // Pausing first lets resume run onResume again on the same activity, with whatever
        // preferences and version code the test changed in between.
        controller.pause().resume();
        Start.idle();
    }

    private DialogFragment dialog(String tag) {
        // Returns null when no fragment has that tag, which is how the tests assert that a prompt
        // was not shown.
        return (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static SharedPreferences ratePrefs(ActivityMain main) {
        // The preferences file where the prompts keep their state, such as the una and dafl longs
        // these tests read and rewrite.
        return main.getSharedPreferences("com.bratafen.rateapp.rate", 0);
    }

    private static void click(int button) {
        // Clicks a button of the most recent AlertDialog, then drains the main looper so the
        // click's work, such as starting an activity or logging an event, is done before
        // asserting.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Start.idle();
    }

    @Test
    public void menuSharesLinkAndOpensSettings() throws Exception {
        ActivityMain main = Start.main();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // The share item wraps its ACTION_SEND in a chooser, so the shared text is read from the
        // chooser's EXTRA_INTENT.
        menu.performIdentifierAction(R.id.menu_compartir, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.text_link_app), send.getStringExtra(Intent.EXTRA_TEXT));
        menu.performIdentifierAction(R.id.menu_settings, 0);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityPref.class.getName(), settings.getComponent().getClassName());
        // Building ActivityPref from the exact intent the menu produced checks that the settings
        // screen starts from it without an exception.
        Robolectric.buildActivity(ActivityPref.class, settings).setup();
    }

    @Test
    public void newVersionPromptOpensStoreAndRemembersIt() throws Exception {
        // A store activity that answers VIEW intents with the market scheme, in the DEFAULT
        // category that implicit activity starts need, so the store link resolves.
        ComponentName store = new ComponentName("store.app", "store.app.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, filter);
        // Current 7 is at least min 5 but below newest 9, so the prompt offers the update without
        // forcing it and the activity must not finish.
        ActivityMain main = start(7, 5, 9);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.xapp_must_update), shadowOf(shown).getMessage().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
        // Accepting records the offered version 9 under una, the value the prompt compares the
        // newest version against on later resumes.
        assertEquals(9, ratePrefs(main).getLong("com.bratafen.rateapp.una", 0));
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(main).loggedEvents;
        Pair<String, Bundle> last = events.get(events.size() - 1);
        assertEquals("actualizar_app", last.first);
        assertEquals("SI_quiero_actualizar_app", last.second.getString("content_type"));
        // The prompt fragment is gone once it has been answered.
        assertNull(dialog(MSJ));
        assertFalse(main.isFinishing());
    }

    @Test
    public void updatePromptFollowsVersions() {
        // min 5, newest 9, current 7: last notified 9 gives nothing, 8 gives 9; version 0 never triggers.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.bratafen.rateapp.rate", 0).edit()
                .putLong("com.bratafen.rateapp.una", 9).commit();
        // With 9 already stored under una, newest 9 brings no prompt.
        ActivityMain main = start(7, 5, 9);
        assertNull(dialog(MSJ));
        ratePrefs(main).edit().putLong("com.bratafen.rateapp.una", 8).commit();
        // Version code 0 brings no prompt even though only 8 is stored now.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).setLongVersionCode(0);
        resume();
        assertNull(dialog(MSJ));
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).setLongVersionCode(7);
        resume();
        // Back at version 7 with 8 stored, the prompt offers 9.
        assertEquals(9, dialog(MSJ).requireArguments().getLong(MSJ));
        int logged = FirebaseAnalytics.getInstance(main).loggedEvents.size();
        // Declining logs exactly one event.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(logged + 1, FirebaseAnalytics.getInstance(main).loggedEvents.size());
        resume();
        // After declining, the prompt does not come back on the next resume, and una later reads
        // 9.
        assertNull(dialog(MSJ));
        // Below app_min_version: "must update", no rate prompt; without a store a toast; closing finishes.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).setLongVersionCode(4);
        // dafl 1 puts the first launch far in the past, so the rate prompt's time condition holds;
        // its absence below comes from the forced update prompt.
        ratePrefs(main).edit().putLong("com.bratafen.rateapp.dafl", 1).commit();
        resume();
        // 4 is below min 5, so the argument is -1 instead of a version.
        assertEquals(-1, dialog(MSJ).requireArguments().getLong(MSJ));
        assertEquals(main.getString(R.string.appMustBeUpdated),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(dialog("dlgRateApp"));
        click(AlertDialog.BUTTON_POSITIVE);
        // No activity handles market links in this test, so accepting only shows a toast, logs
        // nothing and leaves una at 9; the activity finishes anyway.
        assertEquals(main.getString(R.string.cantStartGooglePlay), ShadowToast.getTextOfLatestToast());
        assertEquals(logged + 1, FirebaseAnalytics.getInstance(main).loggedEvents.size());
        assertEquals(9, ratePrefs(main).getLong("com.bratafen.rateapp.una", 0));
        assertTrue(main.isFinishing());
    }

    @Test
    public void ratePromptFromThirdResumeFiveDaysAfterFirst() {
        // Version 1 with min 0 and newest 0 keeps the update prompt out of the way.
        ActivityMain main = start(1, 0, 0);
        resume();
        assertNull(dialog("dlgRateApp"));
        resume();
        assertNull(dialog("dlgRateApp"));
        // The stored time of the first launch; the test moves it back instead of waiting.
        long first = ratePrefs(main).getLong("com.bratafen.rateapp.dafl", 0);
        // 5 days less one minute is 431,940,000 ms, just short of 432,000,000 ms, so nothing shows
        // yet.
        ratePrefs(main).edit().putLong("com.bratafen.rateapp.dafl", first - Duration.ofDays(5).minusMinutes(1).toMillis()).commit();
        resume();
        assertNull(dialog("dlgRateApp"));
        // Exactly 5 days back reaches the threshold, and the prompt shows with its text passed in
        // the arguments under its own tag.
        ratePrefs(main).edit().putLong("com.bratafen.rateapp.dafl", first - Duration.ofDays(5).toMillis()).commit();
        resume();
        assertEquals(main.getString(R.string.txt_rate), dialog("dlgRateApp").requireArguments().getString("dlgRateApp"));
        assertTrue(dialog("dlgRateApp").getDialog().isShowing());
    }
}
