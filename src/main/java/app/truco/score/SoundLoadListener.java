/*
 * Sets the game's soundLoaded flag when SoundPool reports a load finished, whatever the sample id
 * or status.
 */
package app.truco.score;

import android.media.SoundPool;

public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
	
	public final GameFragment game;
	
	public SoundLoadListener(GameFragment game) {
		this.game = game;
	}
	
	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		game.soundLoaded = true;
	}
}
