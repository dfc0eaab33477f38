/*
 * Dialog fragment that runs a three-step rating flow. onCreateDialog builds an AlertDialog from
 * the arguments "rc", "dlgRateApp", "bpo" and "bne", and RateDialogShowListener then attaches
 * RateButtonClickListener instances, which call handleRating with the step and the answer. Step 1
 * asks whether the app is liked and opens step 3, the store offer, on yes, or step 2, the mail
 * feedback offer, on no, each as a new dialog from RateHelper.createDialog. Steps 2 and 3 record a
 * flag in shared preferences, and every call ends by dismissing this dialog.
 */
package rateapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.text.StringsKt;

/**
 * Fragment DialogFragment para sacar Dialog de calificación de la aplicación.
 */
public final class RateAppFragment extends DialogFragment {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Assigned in onCreateDialog, so handleRating depends on the dialog having been created first.
     */
    public FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = requireArguments();
        // Bundle.getInt returns 0 when the key is missing, and 0 only leads handleRating to
        // dismiss the dialog.
        int rc = bundle.getInt("rc");
        String messageText = bundle.getString("dlgRateApp");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(messageText);
        // These button texts are replaced in onShow by the "bpo" and "bne" arguments; the null
        // listeners leave the click handling to the view listeners installed there.
        String positiveText = "si";
        String negativeText = "no";
        AlertDialog.Builder withButtons = builder.setPositiveButton(positiveText, null)
                .setNegativeButton(negativeText, null);
        withButtons.setTitle(R.string.rate_dialog_title);
        AlertDialog dialog = withButtons.create();
        // The button views only exist once the dialog is shown, so the labels and listeners are
        // attached in the show callback.
        dialog.setOnShowListener(new RateDialogShowListener(bundle, dialog, this, rc));
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity());
        return dialog;
    }

    /**
     * Manejo lógica de presionado en boón positivo o negativo.
     */
    public final void handleRating(int rc, boolean accepted) {
        // rc selects the step: 1 asks whether the app is liked, 2 offers feedback by mail, 3
        // offers the store page. Any other value only reaches the final call. It opens
        // "com.bratafen.rateapp.rate", a file ConsentResultHandler also writes.
        SharedPreferences sharedPreferences = requireActivity()
                .getSharedPreferences("com.bratafen.rateapp.rate", Context.MODE_PRIVATE);
        String str;
        if (rc != 1) {
            if (rc != 2) {
                if (rc == 3) {
                    // si queria votar o no
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    // The flag is set for both answers in step 3, and likewise in step 2.
                    edit.putBoolean("com.bratafen.rateapp.dsha", true);
                    edit.apply();
                    Bundle bundle = new Bundle();
                    if (accepted) {
                        // al presionar en Si, lo abro en PlayStore para votar
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + requireActivity().getPackageName()));
                        // resolveActivity returns null when no app handles the store link, so a
                        // toast is shown instead of starting an activity.
                        if (intent.resolveActivity(requireActivity().getPackageManager()) != null) {
                            requireActivity().startActivity(intent);
                        } else {
                            Toast.makeText(requireActivity(), R.string.no_store_app, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        str = "SI_quiero_votar_app";
                    } else {
                        str = "NO_quiero_votar_app";
                    }
                    bundle.putString("content_type", str);
                    // The event is logged for both answers; only the content_type value differs.
                    mFirebaseAnalytics.logEvent("quiere_votar_app", bundle);
                }
            } else {
                // enviar feedback o no
                SharedPreferences.Editor edit =
                        sharedPreferences.edit();
                edit.putBoolean("com.bratafen.rateapp.dsha", true);
                edit.apply();
                // Declining in step 2 only sets the flag and logs no event.
                if (accepted) {
                    // acepta, mando mail
                    Intent mailIntent = new Intent(Intent.ACTION_SEND);
                    // The recipient list, empty CC, subject and device-info body fill a mail
                    // intent that is shown through a chooser.
                    mailIntent.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@mail.example"});
                    mailIntent.putExtra("android.intent.extra.CC", "");
                    try {
                        mailIntent.putExtra("android.intent.extra.SUBJECT", "Feedback for Your Android App");
                        // The body ends with the OS release, the app version from
                        // RateHelper.currentVersion, and the brand, model and manufacturer from
                        // Build.
                        String body = StringsKt.trimIndent(
                                "-\n                \n                \n                    ----------------------------------\n                    Device OS: Android\n                    Device OS version: "
                                        + Build.VERSION.RELEASE + "\n                    App Version: " + RateHelper.currentVersion(requireActivity()) + "\n                    Device Brand: " + Build.BRAND + "\n                    Device Model: " + Build.MODEL + "\n                    Device Manufacturer: " + Build.MANUFACTURER);
                        mailIntent.putExtra("android.intent.extra.TEXT", StringsKt.trimMargin(body, "|"));
                        mailIntent.setType("message/rfc822");
                        if (mailIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
                            requireActivity().startActivity(Intent.createChooser(mailIntent, requireActivity().getString(R.string.mail_chooser_title)));
                        } else {
                            Toast.makeText(requireActivity(), R.string.no_mail_app, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A failure while building or starting the mail is only printed, and the
                        // dialog is still dismissed below.
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // te gusta o no la aplicación
            String feedbackText;
            String feedbackYes;
            if (accepted) {
                // A yes in step 1 leads to step 3, the store prompt; a no leads to step 2, the
                // feedback prompt. Both branches log "rankear_app" with a different content_type.
                String storeText = getString(R.string.txt_rate_rate_app_store);
                String storeYes = getString(R.string.txt_rate_si);
                String storeNo = getString(R.string.txt_rate_no);
                // dialogo de si, para calificar en la tienda
                RateHelper.createDialog(3, storeText, storeYes, storeNo)
                        .show(getParentFragmentManager(), "dialog");
                Bundle bundle = new Bundle();
                bundle.putString("content_type", "SI_gusta_app");
                mFirebaseAnalytics.logEvent("rankear_app", bundle);
            } else {
                // dialogo de no, para enviar feedback
                feedbackText = getString(R.string.txt_rate_feedback);
                feedbackYes = getString(R.string.txt_rate_si);
                String feedbackNo = getString(R.string.txt_rate_no);
                // Both follow-up dialogs use the tag "dialog" on the parent fragment manager.
                RateHelper.createDialog(2, feedbackText, feedbackYes, feedbackNo).show(
                        getParentFragmentManager(), "dialog");
                Bundle bundle = new Bundle();
                bundle.putString("content_type", "NO_gusta_app");
                mFirebaseAnalytics.logEvent("rankear_app", bundle);
            }
        }
        // Runs for every rc, including values outside 1 to 3, so the current dialog always closes.
        dismiss();
    }
}
