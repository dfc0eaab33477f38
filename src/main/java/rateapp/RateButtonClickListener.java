package rateapp;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Listener generico para boones de puntuación tipo dialogo.
 */
public final class RateButtonClickListener implements View.OnClickListener {
    /**
     * Any value other than 0 is handled as the negative answer.
     */
    public final int action; // 0 = positivo, 1 = negativo
    public final RateAppFragment owner;
    public final int rating;

    public RateButtonClickListener(RateAppFragment rateAppFragment, int i, int action) {
        this.action = action;
        this.owner = rateAppFragment;
        this.rating = i;
    }

    /**
     * Both paths call handleRating with the same rating. Only the accepted flag differs.
     */
    @Override
    public final void onClick(View view) {
        int action = this.action;
        int rating = this.rating;
        RateAppFragment owner = this.owner;
        switch (action) {
            case 0:
                RateAppFragment fragment = owner;
                int i = RateAppFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.handleRating(rating, true);
                return;
            default:
                RateAppFragment fragment2 = owner;
                int i2 = RateAppFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(fragment2, "this$0");
                fragment2.handleRating(rating, false);
                return;
        }
    }
}
