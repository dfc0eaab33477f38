/*
 * Runs once the update dialog is shown, relabelling its two buttons and giving each an
 * UpdateButtonClickListener: action 0 for the positive button, 1 for the negative.
 */
package rateapp;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Listener para una vez que se ha mostrado el dialogo
 */
public final class UpdateDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final UpdateAppDialog fragment;
    public final long timestamp;

    public UpdateDialogShowListener(AlertDialog dialog, UpdateAppDialog fragment, long timestamp) {
        this.dialog = dialog;
        this.fragment = fragment;
        this.timestamp = timestamp;
    }

    /**
     * Labels and listeners are set here because the buttons exist only once the dialog is shown.
     */
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // A View click listener on the button replaces the handler that would close the dialog, so
        // closing is left to onUpdateChosen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(fragment.getString(R.string.txt_rate_si));
        // al pulsar en aceptar
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new UpdateButtonClickListener(fragment, timestamp, 0));
        // Labels come from string resources, replacing the "si" and "no" set on the builder.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(fragment.getString(R.string.txt_rate_no));
        // al pulsar en rechazar
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setOnClickListener(new UpdateButtonClickListener(fragment, timestamp, 1));
    }
}
