/*
 * When an interstitial closes, clears the game's ad reference and starts loading a new one, with
 * an InterstitialLoadCallback of kind 1 that targets the same game.
 */
package app.truco.score;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.bratafen.asadoytruco.R;

public final class AdCallback extends FullScreenContentCallback {
	
	public final InterstitialLoadCallback holder;
	
	public AdCallback(InterstitialLoadCallback holder) {
		this.holder = holder;
	}
	
	@Override
	public void onAdDismissedFullScreenContent() {
		// holder.target must be a GameFragment or this cast throws.
		GameFragment game = (GameFragment) holder.target;
		// Cleared before the reload so the interstitialAd != null checks elsewhere skip showing
		// until a new ad is stored.
		game.interstitialAd = null;
		InterstitialAd.load(game.getContext(), game.getString(R.string.id_interstitial), new AdRequest.Builder().build(),
				new InterstitialLoadCallback(1, game));
	}
}
