/*
 * Checks the privacy entries of the settings screen reached from the main menu. These are
 * re-requesting consent, accepting the privacy policy, and the data-deletion request sent to a
 * ForgetServer over HTTPS, plus the sample SettingsHostActivity with its drawer and privacy
 * options. openSettings walks the real menu path to ActivityPref and returns its preference
 * fragment, and the tests click preferences by their string-resource keys. The deletion test swaps
 * the process-wide default SSLSocketFactory and MyApp's consentManager. stopServer puts back the
 * factory saved when the test object was built and stops any server that was started.
 */
package rateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.bratafen.asadoytruco.ActivityMain;
import com.bratafen.asadoytruco.ActivityPref;
import com.bratafen.asadoytruco.MyApp;
import com.bratafen.asadoytruco.R;
import com.bratafen.asadoytruco.Start;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.installations.FirebaseInstallations;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import app.truco.score.DrawerSettingsFragment;
import examples.SettingsHostActivity;
import forgetserver.ForgetServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsTest {
    /**
     * Captured before any test changes it, so stopServer can put it back.
     */
    private final SSLSocketFactory systemFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final Application app = RuntimeEnvironment.getApplication();
    private ForgetServer server;

    @After
    public void stopServer() {
        HttpsURLConnection.setDefaultSSLSocketFactory(systemFactory);
        if (server != null) server.stop();
    }

    /** Main menu -> settings: the ActivityPref the menu starts, with its preference screen. */
    private static PreferenceFragmentCompat openSettings() throws Exception {
        ActivityMain main = Start.main();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_settings, 0);
        // The intent the menu started is reused to build ActivityPref.
        ActivityPref pref = Robolectric.buildActivity(ActivityPref.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        Start.idle();
        // The preference screen is the fragment in the contenedor container.
        return (PreferenceFragmentCompat) pref.getSupportFragmentManager().findFragmentById(R.id.contenedor);
    }

    private static void click(PreferenceFragmentCompat settings, int key) {
        settings.findPreference(settings.getString(key)).performClick();
        Start.idle();
    }

    private static String installationId() {
        // getResult reads the task without waiting, so the id task must already be complete.
        return FirebaseInstallations.getInstance().getId().getResult();
    }

    @Test
    public void settingsReRequestConsentAcceptPolicyAndGoBack() throws Exception {
        PreferenceFragmentCompat settings = openSettings();
        ActivityPref pref = (ActivityPref) settings.requireActivity();
        click(settings, R.string.pref_key_request_consent);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(pref.getString(R.string.gdpr_message), message.getText().toString());
        assertFalse(pref.bgcFlag);
        // An event logged before accepting and the current installation id give the accept step
        // something to clear.
        FirebaseAnalytics.getInstance(pref).logEvent("before", null);
        String id = installationId();
        click(settings, R.string.pref_key_accept_privacy_policy);
        assertEquals(pref.getString(R.string.xaccept_privacy_policy), ShadowToast.getTextOfLatestToast());
        // Accepting empties the logged events and replaces the installation id.
        assertTrue(FirebaseAnalytics.getInstance(pref).loggedEvents.isEmpty());
        assertFalse(id.equals(installationId()));
        // The toolbar's home item finishes the settings screen.
        shadowOf(pref).clickMenuItem(android.R.id.home);
        assertTrue(pref.isFinishing());
    }

    /**
     * Installs a ConsentManager pointed at url, clicks the deletion preference and checks the
     * under_analysis toast at once. It then polls until the toast changes, up to 200 rounds of 50
     * ms (about 10 s), draining the main looper each round so the result posted back from the
     * request can show its toast.
     */
    private void deleteData(PreferenceFragmentCompat settings, String url, int toast) throws Exception {
        ((MyApp) app).consentManager = new ConsentManager(app, url);
        // No idle before the first check: a fast answer could replace the toast's text.
        settings.findPreference(settings.getString(R.string.pref_key_request_data_deletion)).performClick();
        assertEquals(app.getString(R.string.request_data_deletion_under_analysis), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast().equals(
                app.getString(R.string.request_data_deletion_under_analysis)); i++) {
            Thread.sleep(50);
            Start.idle();
        }
        // If the polling ran out, the toast still has the under_analysis text, so this fails
        // instead of hanging.
        assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dataDeletionPostsTheInstallationIdToTheForgetServer() throws Exception {
        PreferenceFragmentCompat settings = openSettings();
        server = new ForgetServer(0);
        // HttpsURLConnection's default factory now comes from the server's SSL context, so
        // connections made through it reach the server.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext.getSocketFactory());
        String id = installationId();
        deleteData(settings, server.url(), R.string.xaccept_privacy_policy);
        // The request body carries the package, tp=g and the installation id read before the call;
        // success shows the accept toast and replaces the id.
        assertEquals(List.of("app=com.bratafen.asadoytruco&tp=g&id=" + id), server.deletionRequests);
        assertFalse(id.equals(installationId()));
        // Replacing forget with gone in the URL makes the request fail: the failure toast shows
        // and the server records nothing new.
        deleteData(settings, server.url().replace("forget", "gone"), R.string.request_data_deletion_failed);
        assertEquals(1, server.deletionRequests.size());
    }

    @Test
    public void exampleHostShowsPrivacyOptionsOnlyWhereGdprApplies() {
        // No gdprApplies is stored, so the outside-EEA dependence preference is hidden.
        ActivityController<SettingsHostActivity> run = Robolectric.buildActivity(SettingsHostActivity.class).setup();
        SettingsHostActivity outside = run.get();
        DrawerSettingsFragment settings = (DrawerSettingsFragment) outside.getSupportFragmentManager().findFragmentById(R.id.contenedor);
        assertFalse(settings.findPreference(outside.getString(R.string.dependence_outside_eea)).isVisible());
        // The drawer stays locked on the settings screen and is free again once the screen is left.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, outside.drawer.getDrawerLockMode(Gravity.START));
        // Pausing the host unlocks the drawer.
        run.pause();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, outside.drawer.getDrawerLockMode(Gravity.START));
        // gdprApplies stored as the string "1" makes a new host show that preference.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IABTCF_gdprApplies", "1").commit();
        SettingsHostActivity host = Robolectric.buildActivity(SettingsHostActivity.class).setup().get();
        FragmentManager fragments = host.getSupportFragmentManager();
        settings = (DrawerSettingsFragment) fragments.findFragmentById(R.id.contenedor);
        assertTrue(settings.findPreference(host.getString(R.string.dependence_outside_eea)).isVisible());
        List<Fragment> created = new ArrayList<>();
        // Registered after setup, so only fragments created by the click below are recorded; false
        // limits it to this manager's own fragments and leaves out child managers.
        fragments.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager manager, Fragment fragment, Bundle state) {
                created.add(fragment);
            }
        }, false);
        // Clicking privacy options creates a PrivacyOptionsFragment first, yet adds nothing to the
        // back stack and leaves DrawerSettingsFragment in the container.
        settings.findPreference(host.getString(R.string.p_privacy_options)).performClick();
        Start.idle();
        assertTrue(created.get(0) instanceof PrivacyOptionsFragment);
        assertEquals(0, fragments.getBackStackEntryCount());
        assertTrue(fragments.findFragmentById(R.id.contenedor) instanceof DrawerSettingsFragment);
    }
}
