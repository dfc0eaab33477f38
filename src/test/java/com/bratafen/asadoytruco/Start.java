/*
 * Test helpers that start the app the way the launcher would and drive its main screen. Each one
 * ends by draining the main looper, so posted dialogs and fragment transactions have run before
 * the caller asserts.
 */
package com.bratafen.asadoytruco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does: MyApp, then the launch intent's activity. */
public final class Start {
    private Start() {}

    public static ActivityMain main() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is taken from the launch intent instead of being named here, so it follows
        // whatever the launcher starts; the final cast fails if that is not ActivityMain.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // visible also makes the activity's window visible, as on a real launch.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        idle();
        return (ActivityMain) activity;
    }

    /** Shows tab n of the main screen's pager and returns its fragment of class cls. */
    public static <T extends Fragment> T tab(ActivityMain main, int n, Class<T> cls) {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(n);
        idle();
        // Searches only the fragments held directly by the activity's fragment manager and returns
        // null when none matches.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        return null;
    }

    /** Runs what is queued on the main thread (dialogs, posted work). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
