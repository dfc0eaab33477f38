/*
 * Static helpers for the rate prompts. One reads the installed version code, and the other packs a
 * rate dialog's step and texts into RateAppFragment arguments.
 */
package rateapp;

import android.content.Context;
import android.os.Bundle;

import androidx.core.content.pm.PackageInfoCompat;

/**
 * Helpers for the rate and update prompts.
 */
public final class RateHelper {

    /**
     * Private so the class is used only through its static methods.
     */
    private RateHelper() {
    }

    /**
     * The app's version code, or 0 when the package manager cannot tell it.
     */
    public static long currentVersion(Context context) {
        try {
            return PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (Exception e) {
            // Any failure, such as the package not being found, yields 0 instead of an exception.
            return 0;
        }
    }

    /**
     * A rate dialog for step rc with its message and button labels, read back by onCreateDialog
     * and RateDialogShowListener.
     */
    public static RateAppFragment createDialog(int rc, String message, String positive, String negative) {
        Bundle args = new Bundle();
        args.putInt("rc", rc);
        args.putString("dlgRateApp", message);
        args.putString("bpo", positive);
        args.putString("bne", negative);
        RateAppFragment fragment = new RateAppFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
