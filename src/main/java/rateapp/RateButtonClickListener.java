/*
 * View click listener that forwards a rating-dialog button press to RateAppFragment.handleRating,
 * passing the step and whether the press was the positive answer.
 */
package rateapp;

import android.view.View;

/**
 * Listener generico para boones de puntuación tipo dialogo.
 */
public final class RateButtonClickListener implements View.OnClickListener {
    public final int action; // 0 = positivo, 1 = negativo
    public final RateAppFragment owner;
    public final int rating;

    public RateButtonClickListener(RateAppFragment owner, int rating, int action) {
        this.action = action;
        this.owner = owner;
        this.rating = rating;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                owner.handleRating(rating, true);
                return;
            // Any action other than 0 counts as a negative answer, not only 1.
            default:
                owner.handleRating(rating, false);
                return;
        }
    }
}
