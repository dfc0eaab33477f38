/*
 * Exercises the app's ConsentManager against the IABTCF keys in the default shared preferences. It
 * covers the form and explanation dialogs at start, the re-request path, the counters that wait
 * for consent, the purpose and vendor rules, and how stored purposes switch analytics, ad storage,
 * crash and performance collection. Tests write IABTCF values directly, then call manager methods
 * or click views. They read the outcome from the latest dialog, the nmgm counter in the rate
 * preferences and the consent flags the Firebase instances hold. manager is the instance MyApp
 * created, so changes to its consentStatus reach the running activity.
 */
package rateapp;

import static com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.DENIED;
import static com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.bratafen.asadoytruco.ActivityMain;
import com.bratafen.asadoytruco.MyApp;
import com.bratafen.asadoytruco.R;
import com.bratafen.asadoytruco.Start;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    /** A TCF vendor string granting vendor 755 only. */
    private static final String VENDOR_755 = "0".repeat(754) + "1";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The default preferences are where the tests put the IABTCF_ keys the manager reads.
     */
    private final SharedPreferences tcf = PreferenceManager.getDefaultSharedPreferences(context);
    private final ConsentManager manager = ((MyApp) context).consentManager;

    private static AlertDialog dialog() {
        // Reads whichever dialog was shown last, which is how the tests tell a new dialog from one
        // already on screen.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private int nmgm() {
        // Defaults to 0; the tests see -1 after the explanation at start and 1 after the
        // never-show button.
        return context.getSharedPreferences("com.bratafen.rateapp.rate", 0).getInt("com.bratafen.gdpr.nmgm", 0);
    }

    @Test
    public void startInGdprShowsTheFormThenLoadsTheBannerAndExplains() throws Exception {
        // gdprApplies is stored as an int here; a later test stores the string "1", and both are
        // honoured.
        tcf.edit().putInt("IABTCF_gdprApplies", 1).commit();
        ActivityMain main = Start.main();
        // Start shows the form and ends at status 3; the banner then gets its ad size and the
        // after_message explanation follows.
        assertEquals(3, manager.consentInformation.getConsentStatus());
        assertNotNull(main.adView.getAdSize());
        assertEquals(main.getString(R.string.after_message), message(dialog()));
        assertEquals(-1, nmgm());
        // No purpose string is stored, so analytics storage stays denied.
        assertEquals(DENIED, FirebaseAnalytics.getInstance(main).consent.get(ConsentType.ANALYTICS_STORAGE));
    }

    @Test
    public void consentRequestRefreshesWhetherTheUpdateSucceedsOrFails() throws Exception {
        ActivityMain main = Start.main();
        // Clearing the status makes requestConsent(true) ask again, which ends at status 1 with
        // the gdpr_message dialog.
        manager.consentStatus = null;
        manager.requestConsent(true, main);
        assertEquals(Integer.valueOf(1), manager.consentStatus);
        assertEquals(main.getString(R.string.gdpr_message), message(dialog()));
        AlertDialog updated = dialog();
        manager.consentStatus = null;
        // With no network the update fails and the status stays null, yet a new dialog with the
        // same message is still shown.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        manager.requestConsent(true, main);
        assertNull(manager.consentStatus);
        assertNotSame(updated, dialog());
        assertEquals(main.getString(R.string.gdpr_message), message(dialog()));
    }

    @Test
    public void countersWaitForConsentAndTheExplanationCanBeSilenced() throws Exception {
        ActivityMain main = Start.main();
        assertNotNull(main.adView.getAdSize());
        Start.tab(main, 1, Fragment.class);
        View add = main.findViewById(R.id.add_men);
        TextView men = main.findViewById(R.id.cantHombres);
        // GDPR does not apply yet, so the counter moves at once.
        add.performClick();
        assertEquals("1", men.getText().toString());
        // GDPR now applies with no consent stored, so the next click is held and explained.
        tcf.edit().putString("IABTCF_gdprApplies", "1").commit();
        add.performClick();
        assertEquals("1", men.getText().toString());
        // The first explanation has no never-show button.
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.idle();
        add.performClick();
        // From the second explanation on, the negative button reads gdpr_never_show; pressing it
        // sets nmgm to 1.
        assertEquals(main.getString(R.string.gdpr_never_show), dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Start.idle();
        assertEquals(1, nmgm());
        AlertDialog last = dialog();
        add.performClick();
        // Once silenced, clicking again opens no new dialog.
        assertSame(last, dialog());
        // With publisher consent, purpose 1 and vendor 755 stored, the click counts again and the
        // total goes from 1 to 2.
        tcf.edit().putString("IABTCF_PublisherConsent", "1").putString("IABTCF_PurposeConsents", "1")
                .putString("IABTCF_VendorConsents", VENDOR_755).commit();
        add.performClick();
        assertEquals("2", men.getText().toString());
    }

    @Test
    public void consentNeedsPublisherPurposeOneAndVendor755OrItsLegitimateInterest() throws Exception {
        ActivityMain main = Start.main();
        // VENDOR_755.substring(1) is only 754 characters long, so vendor 755 has no consent, but
        // its legitimate interest bit at position 755 is enough.
        tcf.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PublisherConsent", "1")
                .putString("IABTCF_PurposeConsents", "1").putString("IABTCF_VendorConsents", VENDOR_755.substring(1))
                .putString("IABTCF_VendorLegitimateInterests", VENDOR_755).commit();
        assertTrue(manager.checkAndPromptConsent(main));
        // Clearing that bit as well leaves neither, so the check fails.
        tcf.edit().putString("IABTCF_VendorLegitimateInterests", VENDOR_755.replace('1', '0')).commit();
        assertFalse(manager.checkAndPromptConsent(main));
        // The vendor consent is back, but the purpose string "01" has purpose 1 off.
        tcf.edit().putString("IABTCF_VendorConsents", VENDOR_755).putString("IABTCF_PurposeConsents", "01").commit();
        assertFalse(manager.checkAndPromptConsent(main));
        // With everything else in place, an empty publisher consent still fails.
        tcf.edit().putString("IABTCF_PurposeConsents", "1").putString("IABTCF_PublisherConsent", "").commit();
        assertFalse(manager.checkAndPromptConsent(main));
    }

    /**
     * Checks the four results of applyStoredConsent: analytics storage, ad storage, and the
     * Crashlytics and Performance collection flags, which both follow analytics.
     */
    private void assertApplied(boolean analytics, boolean adStorage) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        assertEquals(analytics ? GRANTED : DENIED, firebaseAnalytics.consent.get(ConsentType.ANALYTICS_STORAGE));
        assertEquals(adStorage ? GRANTED : DENIED, firebaseAnalytics.consent.get(ConsentType.AD_STORAGE));
        assertEquals(analytics, FirebaseCrashlytics.getInstance().crashlyticsCollectionEnabled);
        assertEquals(analytics, FirebasePerformance.getInstance().performanceCollectionEnabled);
    }

    @Test
    public void purposeStringSetsAnalyticsAdStorageCrashAndPerformance() {
        // With false as the second argument, an empty string grants everything and returns true;
        // with true, it denies everything and returns false.
        assertTrue(manager.applyStoredConsent("", false));
        assertApplied(true, true);
        assertFalse(manager.applyStoredConsent("", true));
        assertApplied(false, false);
        assertTrue(manager.applyStoredConsent("1111111111", true));
        assertApplied(true, true);
        // With only the first and tenth characters set, analytics is granted and ad storage
        // denied.
        assertTrue(manager.applyStoredConsent("1000000001", true));
        assertApplied(true, false);
        // A null string makes the manager read IABTCF_PurposeConsents itself; with purpose 1 off,
        // everything is denied even though the call returns true.
        tcf.edit().putString("IABTCF_PurposeConsents", "0111111111").commit();
        assertTrue(manager.applyStoredConsent(null, true));
        assertApplied(false, false);
    }

    @Test
    public void formIsNeededWhenRequiredOrObtainedUnderAddtlConsentVersion2() {
        // Status 2 can skip the form, 1 cannot, and 3 can while no AddtlConsent is stored.
        manager.consentStatus = 2;
        assertTrue(manager.canSkipConsentForm(null));
        manager.consentStatus = 1;
        assertFalse(manager.canSkipConsentForm(null));
        manager.consentStatus = 3;
        assertTrue(manager.canSkipConsentForm(null));
        // Under status 3, a string starting "1~" still allows skipping, while "2~7.12~dv." and
        // "v1~7", whose first field is not 1, need the form.
        tcf.edit().putString("IABTCF_AddtlConsent", "1~7.12").commit();
        assertTrue(manager.canSkipConsentForm(null));
        tcf.edit().putString("IABTCF_AddtlConsent", "2~7.12~dv.").commit();
        assertFalse(manager.canSkipConsentForm(null));
        tcf.edit().putString("IABTCF_AddtlConsent", "v1~7").commit();
        assertFalse(manager.canSkipConsentForm(null));
    }
}
