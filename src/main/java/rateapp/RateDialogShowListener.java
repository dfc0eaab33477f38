/*
 * Runs once the rating AlertDialog is shown, sets the button labels from the "bpo" and "bne"
 * arguments, and installs the RateButtonClickListener instances that route presses to
 * RateAppFragment.handleRating.
 */
package rateapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Listener para una vez que se ha mostrado el dialogo
 */
public final class RateDialogShowListener implements DialogInterface.OnShowListener {
    public final Bundle args;
    public final AlertDialog dialog;
    public final RateAppFragment owner;
    public final int rating;

    public RateDialogShowListener(Bundle args, AlertDialog dialog, RateAppFragment owner, int rating) {
        this.args = args;
        this.dialog = dialog;
        this.owner = owner;
        this.rating = rating;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Bundle.getString returns null for a missing key, which leaves the button with no text.
        String positiveText = args.getString("bpo");
        String negativeText = args.getString("bne");
        // getButton returns a usable view only after the dialog has been created, which is why
        // this work happens in onShow.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(positiveText);
        // boton positivo
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new RateButtonClickListener(owner, this.rating, 0));
        this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(negativeText);
        // boton negativo
        this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new RateButtonClickListener(owner, this.rating, 1));
    }
}
