package com.bratafen.asadoytruco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does: MyApp, then the launch intent's activity. */
public final class Start {
    private Start() {}

    public static ActivityMain main() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        idle();
        return (ActivityMain) activity;
    }

    /** Runs what is queued on the main thread (dialogs, posted work). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
