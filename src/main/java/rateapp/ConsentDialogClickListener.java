package rateapp;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.truco.score.ItemListFragment;

/**
 * Listener generico para clicks de los dos boones de los dos dialogos de consentimiento.
 */
public final class ConsentDialogClickListener implements DialogInterface.OnClickListener {
    public final int action; // 0 = reject, 1 = accept, otro = vaciar la lista de la vaquita
    /**
     * Its type depends on action: SharedPreferences for 0 and 1, ItemListFragment otherwise. A
     * mismatch throws ClassCastException.
     */
    public final Object target;

    public ConsentDialogClickListener(
            int action,
            Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (action) {
            case 0:
                SharedPreferences sharedPreferences = (SharedPreferences) target;
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // se rechaza el consentimiento
                edit.putInt("com.bratafen.gdpr.nmgm", -1);
                edit.apply();
                return;
            case 1:
                SharedPreferences sharedPreferences2 = (SharedPreferences) target;
                SharedPreferences.Editor edit2 = sharedPreferences2.edit();
                // Stored values are -1 for rejected and 1 for accepted, and ConsentResultHandler
                // resets it to 0. apply() writes in the background.
                edit2.putInt("com.bratafen.gdpr.nmgm", 1);
                edit2.apply();
                dialogInterface.dismiss();
                return;
            default:
                ItemListFragment fragment = (ItemListFragment) target;
                fragment.items.clear();
                fragment.total = 0;
                fragment.updateItems();
                return;
        }
    }
}
