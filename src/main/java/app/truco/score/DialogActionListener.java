/*
 * Acts on a GameFragment when a dialog option is clicked. Kind 0 resets both scores, and kind 1
 * applies and saves a chosen target score. Any other kind resets the scores and then shows the
 * interstitial if one is loaded. Every branch redraws both score displays with refreshScore.
 */
package app.truco.score;

import android.content.Context;
import android.content.DialogInterface;

import com.bratafen.asadoytruco.R;

public final class DialogActionListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final GameFragment game;

    public DialogActionListener(GameFragment game, int kind) {
        this.kind = kind;
        this.game = game;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (kind) {
            case 0: {
                game.myScore = 0;
                game.rivalScore = 0;
                game.refreshScore(0);
                game.refreshScore(1);
                return;
            }
            case 1: {
                // which is the chosen list position: 0 gives 30, 1 gives 18, 2 gives 15, and any
                // other index gives 12.
                switch (which) {
                    case 0:
                        game.maxScore = 30;
                        break;

                    case 1:
                        game.maxScore = 18;
                        break;

                    case 2:
                        game.maxScore = 15;
                        break;
                    default:
                        game.maxScore = 12;
                        break;
                }
                // Stored under key "p" in the private "pref" file, so the target survives a
                // restart; apply writes in the background.
                game.getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE)
                        .edit().putInt("p", game.maxScore).apply();
                game.targetText.setText(game.getString(R.string.marcador_act, game.maxScore));
                game.refreshScore(0);
                game.refreshScore(1);
                // A single-choice list does not close when an item is picked, so the dialog is
                // closed here.
                dialog.dismiss();
                return;
            }
            default: {
                game.myScore = 0;
                game.rivalScore = 0;
                game.refreshScore(0);
                game.refreshScore(1);
                if (game.interstitialAd != null) {
                    game.interstitialAd.show(game.getActivity());
                }
            }
        }
    }
}
