package rateapp;

import android.view.View;

/**
 * Listener generico para boones de consentimietno tipo dialogo.
 */
public final class ConsentButtonClickListener implements View.OnClickListener {
    /**
     * Only 0 accepts. Any other value, not just 1, is handled as a rejection.
     */
    public final int action; // 0 = accept, 1 = reject
    public final RateAppDialog owner;
    public final long timestamp;

    public ConsentButtonClickListener(
            RateAppDialog owner, long timestamp, int action) {
        this.action = action;
        this.owner = owner;
        this.timestamp = timestamp;
    }

    /**
     * Both paths pass the stored timestamp unchanged to onRateChosen. Only the boolean differs.
     */
    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                owner.onRateChosen(true, timestamp);
                return;
            default:
                owner.onRateChosen(false, timestamp);
                return;
        }
    }
}
