package rateapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.internal.measurement.j0_2;
import com.google.android.gms.internal.measurement.v0_2;
import com.google.firebase.analytics.FirebaseAnalytics;

import common.RateAppHelper;
import common.StringUtils;
import runtime.Preconditions;

/**
 * Fragment DialogFragment para sacar Dialog de calificación de la aplicación.
 */
public final class RateAppFragment extends DialogFragment {
    public static final int DEFAULT_VALUE = 0;

    public FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Builds the dialog for the stage in "rc". The analytics field is assigned here, so
     * handleRating throws if it runs before this method.
     */
    @Override
    public final Dialog c0() {
        Bundle bundle = Q();
        int rc = bundle.getInt("rc");
        String messageText = bundle.getString("dlgRateApp");
        AlertDialog.Builder message = new AlertDialog.Builder(i()).setMessage(messageText);
        // Placeholder labels. RateDialogShowListener replaces them with the "bpo" and "bne"
        // arguments on show and attaches the real listeners.
        String positiveText = "si";
        String negativeText = "no";
        AlertDialog.Builder negativeButton = message.setPositiveButton(positiveText, null)
                .setNegativeButton(negativeText, null);
        negativeButton.setTitle(2131820891);
        AlertDialog create = negativeButton.create();
        create.setOnShowListener(new RateDialogShowListener(bundle, create, this, rc));
        FirebaseAnalytics instance = FirebaseAnalytics.getInstance(P());
        Preconditions.checkNotNullExpressionValue("getInstance(requireActivity())", instance);
        this.mFirebaseAnalytics = instance;
        return create;
    }

    /**
     * Manejo lógica de presionado en boón positivo o negativo.
     */
    public final void handleRating(int rc, boolean accepted) {
        // rc selects the step: 1 asks whether the app is liked, 2 offers feedback by mail, 3
        // offers the store page. Any other value only reaches the final call. Mode 0 opens
        // "com.bratafen.rateapp.rate", a file ConsentResultHandler also writes.
        SharedPreferences sharedPreferences = P()
                .getSharedPreferences("com.bratafen.rateapp.rate", DEFAULT_VALUE);
        String str;
        if (rc != 1) {
            if (rc != 2) {
                if (rc == 3) {
                    // si queria votar o no
                    Preconditions.checkNotNullExpressionValue("prefs", sharedPreferences);
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    // Written whether the user accepted or not, so either answer at this step is
                    // recorded.
                    edit.putBoolean("com.bratafen.rateapp.dsha", true);
                    edit.apply();
                    Bundle bundle = new Bundle();
                    if (accepted) {
                        // al presionar en Si, lo abro en PlayStore para votar
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + P().getPackageName()));
                        // If no app can handle the market link, a toast replaces the launch. The
                        // event is still logged.
                        if (intent.resolveActivity(P().getPackageManager()) != null) {
                            P().startActivity(intent);
                        } else {
                            Toast.makeText(P(), 2131820673, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        str = "SI_quiero_votar_app";
                    } else {
                        str = "NO_quiero_votar_app";
                    }
                    bundle.putString("content_type", str);
                    FirebaseAnalytics firebaseAnalytics = this.mFirebaseAnalytics;
                    if (firebaseAnalytics != null) {
                        j0_2 measurement = firebaseAnalytics.a;
                        measurement.f(new v0_2(measurement, null, "quiere_votar_app", bundle, false));
                    } else {
                        Preconditions.throwUninitializedPropertyAccessException("mFirebaseAnalytics");
                        throw null;
                    }
                }
            } else {
                // enviar feedback o no
                Preconditions.checkNotNullExpressionValue("prefs", sharedPreferences);
                SharedPreferences.Editor edit2 =
                        sharedPreferences.edit();
                // Written for both answers. Declining sends nothing and logs no event.
                edit2.putBoolean("com.bratafen.rateapp.dsha", true);
                edit2.apply();
                if (accepted) {
                    // acepta, mando mail
                    Intent intent2 = new Intent(Intent.ACTION_SEND);
                    intent2.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@mail.example"});
                    intent2.putExtra("android.intent.extra.CC", "");
                    // Any exception while building or launching the mail is printed and swallowed,
                    // so the final call still runs.
                    try {
                        intent2.putExtra("android.intent.extra.SUBJECT", "Feedback for Your Android App");
                        String body = StringUtils.formatBlock(
                                "-\n                \n                \n                    ----------------------------------\n                    Device OS: Android\n                    Device OS version: "
                                        + Build.VERSION.RELEASE + "\n                    App Version: " + RateAppHelper.getAppVersion(P()) + "\n                    Device Brand: " + Build.BRAND + "\n                    Device Model: " + Build.MODEL + "\n                    Device Manufacturer: " + Build.MANUFACTURER);
                        intent2.putExtra("android.intent.extra.TEXT", StringUtils.formatText(body));
                        // message/rfc822 limits the chooser to apps that handle mail.
                        intent2.setType("message/rfc822");
                        if (intent2.resolveActivity(P().getPackageManager()) != null) {
                            P().startActivity(Intent.createChooser(intent2, P().getString(2131820889)));
                        } else {
                            Toast.makeText(P(), 2131820672, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // te gusta o no la aplicación
            String feedbackText;
            String feedbackYes;
            if (accepted) {
                // A yes opens the store step (code 3) and a no opens the feedback step (code 2).
                // Both log "rankear_app" and differ only in content_type. This step writes no
                // preference.
                String storeText = r(R.string.txt_rate_rate_app_store);
                Preconditions.checkNotNullExpressionValue(
                        "getString(R.string.txt_rate_rate_app_store)", storeText);
                String storeYes = r(R.string.txt_rate_si);
                Preconditions.checkNotNullExpressionValue("getString(R.string.txt_rate_si)", storeYes);
                String storeNo = r(R.string.txt_rate_no);
                Preconditions.checkNotNullExpressionValue("getString(R.string.txt_rate_no)", storeNo);
                // dialogo de si, para calificar en la tienda
                RateAppHelper.newRateDialog(3, storeText, storeYes, storeNo)
                        .d0(m(), "dialog");
                Bundle bundle2 = new Bundle();
                bundle2.putString("content_type", "SI_gusta_app");
                FirebaseAnalytics firebaseAnalytics2 = this.mFirebaseAnalytics;
                if (firebaseAnalytics2 != null) {
                    j0_2 measurement2 = firebaseAnalytics2.a;
                    measurement2.f(new v0_2(measurement2, null, "rankear_app", bundle2, false));
                } else {
                    Preconditions.throwUninitializedPropertyAccessException("mFirebaseAnalytics");
                    throw null;
                }
            } else {
                // dialogo de no, para enviar feedback
                feedbackText = r(R.string.txt_rate_feedback);
                Preconditions.checkNotNullExpressionValue(
                        "getString(R.string.txt_rate_feedback)", feedbackText);
                feedbackYes = r(R.string.txt_rate_si);
                Preconditions.checkNotNullExpressionValue("getString(R.string.txt_rate_si)", feedbackYes);
                String feedbackNo = r(R.string.txt_rate_no);
                Preconditions.checkNotNullExpressionValue("getString(R.string.txt_rate_no)", feedbackNo);
                RateAppHelper.newRateDialog(2, feedbackText, feedbackYes, feedbackNo).d0(
                        m(), "dialog");
                Bundle bundle3 = new Bundle();
                bundle3.putString("content_type", "NO_gusta_app");
                FirebaseAnalytics firebaseAnalytics3 = this.mFirebaseAnalytics;
                if (firebaseAnalytics3 != null) {
                    j0_2 measurement3 = firebaseAnalytics3.a;
                    measurement3.f(new v0_2(measurement3, null, "rankear_app", bundle3, false));
                } else {
                    Preconditions.throwUninitializedPropertyAccessException("mFirebaseAnalytics");
                    throw null;
                }
            }
        }
        // Runs after every branch, including unknown rc values.
        b0(false, false);
    }
}
