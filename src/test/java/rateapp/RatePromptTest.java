/*
 * Walks the rate prompt through its answers on a fresh ActivityMain. Liking leads to the store
 * prompt, disliking to the mail feedback prompt, and each path ends by setting dsha so the prompt
 * stops. prompted seeds the rate preferences so the prompt appears at launch, and answer clicks a
 * button and returns the last analytics event with its content_type. install registers an activity
 * that can take the store or mail intent; when none is installed, the steps end in toasts instead.
 */
package rateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;

import com.bratafen.asadoytruco.ActivityMain;
import com.bratafen.asadoytruco.R;
import com.bratafen.asadoytruco.Start;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The rate prompt's steps: rc 1 liked?, rc 2 mail feedback, rc 3 store. */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    /** A third launch long after the first: ActivityMain shows the rc 1 prompt. */
    private static ActivityMain prompted() throws Exception {
        // laco 2, dafl 1 and dsha false make this launch one that shows the prompt; resetting dsha
        // lets a test call prompted again after an earlier answer set it.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.bratafen.rateapp.rate", 0).edit()
                .putLong("com.bratafen.rateapp.laco", 2).putLong("com.bratafen.rateapp.dafl", 1)
                .putBoolean("com.bratafen.rateapp.dsha", false).commit();
        ActivityMain main = Start.main();
        assertEquals(main.getString(R.string.txt_rate),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        return main;
    }

    private static String answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Start.idle();
        // Returns the newest logged event as "name content_type", for example "rankear_app
        // SI_gusta_app"; it fails if nothing was logged.
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).loggedEvents;
        Pair<String, Bundle> last = events.get(events.size() - 1);
        return last.first + " " + last.second.getString("content_type");
    }

    private static boolean dontShowAgain() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.bratafen.rateapp.rate", 0)
                .getBoolean("com.bratafen.rateapp.dsha", false);
    }

    private static void install(String name, IntentFilter filter) throws Exception {
        ComponentName app = new ComponentName(name, name + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        // Implicit startActivity calls only resolve to activities with the DEFAULT category, so it
        // is added to every filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void likedAppOpensStore() throws Exception {
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        install("store.app", market);
        ActivityMain main = prompted();
        assertEquals("rankear_app SI_gusta_app", answer(AlertDialog.BUTTON_POSITIVE));
        // Liking the app leads to the store prompt.
        assertEquals(main.getString(R.string.txt_rate_rate_app_store),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("quiere_votar_app SI_quiero_votar_app", answer(AlertDialog.BUTTON_POSITIVE));
        // Agreeing opens the market link for this package and sets dsha.
        assertEquals("market://details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(dontShowAgain());
    }

    @Test
    public void dislikedAppMailsFeedback() throws Exception {
        // Matches ACTION_SEND with type message/rfc822, the kind of intent the feedback mail
        // sends.
        install("mail.app", new IntentFilter(Intent.ACTION_SEND, "message/rfc822"));
        ActivityMain main = prompted();
        assertEquals("rankear_app NO_gusta_app", answer(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(main.getString(R.string.txt_rate_feedback),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(AlertDialog.BUTTON_POSITIVE);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The mail goes through a chooser titled mail_chooser_title, and its text includes device
        // details such as the model.
        assertEquals(main.getString(R.string.mail_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Device Model: " + Build.MODEL));
        assertTrue(dontShowAgain());
    }

    @Test
    public void withoutMailOrStoreAppToastsShow() throws Exception {
        // No mail app is installed, so choosing feedback shows no_mail_app.
        ActivityMain main = prompted();
        answer(AlertDialog.BUTTON_NEGATIVE);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.no_mail_app), ShadowToast.getTextOfLatestToast());
        // A second launch on the liking path, with no store app either, shows no_store_app and
        // starts nothing.
        main = prompted();
        answer(AlertDialog.BUTTON_POSITIVE);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.no_store_app), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void answeringNoStillStopsThePrompt() throws Exception {
        ActivityMain main = prompted();
        // Declining the feedback logs the same rankear_app NO_gusta_app event again, sets dsha and
        // starts no activity.
        assertEquals("rankear_app NO_gusta_app", answer(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("rankear_app NO_gusta_app", answer(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(dontShowAgain());
        assertNull(shadowOf(main).getNextStartedActivity());
        // On a new launch, declining the store step also sets dsha.
        prompted();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("quiere_votar_app NO_quiero_votar_app", answer(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(dontShowAgain());
    }
}
