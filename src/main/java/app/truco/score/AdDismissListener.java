/*
 * When a dialog closes, shows the game's interstitial over its activity if one is loaded; with no
 * ad, nothing more happens.
 */
package app.truco.score;

import android.content.DialogInterface;

public final class AdDismissListener implements DialogInterface.OnDismissListener {
	
	public final GameFragment game;
	
	public AdDismissListener(GameFragment game) {
		this.game = game;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (game.interstitialAd != null) {
			game.interstitialAd.show(game.getActivity());
		}
	}
}
