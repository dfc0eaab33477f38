/*
 * Click handler for one update dialog button, forwarding the choice and the dialog's timestamp to
 * UpdateAppDialog.onUpdateChosen.
 */
package rateapp;

import android.view.View;

/**
 * Listener generico para botones de actualización tipo dialogo.
 */
public final class UpdateButtonClickListener implements View.OnClickListener {
    /**
     * Only 0 accepts. Any other value, not just 1, is handled as a rejection.
     */
    public final int action; // 0 = accept, 1 = reject
    public final UpdateAppDialog owner;
    /**
     * Taken from the dialog's argument when the dialog is shown, not re-read on click.
     */
    public final long timestamp;

    public UpdateButtonClickListener(
            UpdateAppDialog owner, long timestamp, int action) {
        this.action = action;
        this.owner = owner;
        this.timestamp = timestamp;
    }

    /**
     * Both paths pass the stored timestamp unchanged to onUpdateChosen. Only the boolean differs.
     */
    @Override
    public final void onClick(View view) {
        // onUpdateChosen dismisses the dialog itself, so a click here always closes it.
        switch (action) {
            case 0:
                owner.onUpdateChosen(true, timestamp);
                return;
            default:
                owner.onUpdateChosen(false, timestamp);
                return;
        }
    }
}
