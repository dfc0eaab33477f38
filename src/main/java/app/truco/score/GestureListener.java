/*
 * Turns gestures into score changes for the GameFragment reached through the TouchListener. A
 * double tap adds a point and a long press removes one. Kind 0 acts on player 0 and any other kind
 * on player 1.
 */
package app.truco.score;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
	
	public final int kind;
	public final TouchListener touchListener;
	
	public GestureListener(TouchListener touchListener, int kind) {
		this.kind = kind;
		this.touchListener = touchListener;
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		switch (this.kind) {
			case 0:
				touchListener.game.incrementScore(0);
				// Returning true marks the double tap as consumed.
				return true;
			default:
				touchListener.game.incrementScore(1);
				return true;
		}
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		switch (this.kind) {
			case 0: {
				touchListener.game.decrementScore(0);
				super.onLongPress(e);
				return;
			}
			default: {
				touchListener.game.decrementScore(1);
				super.onLongPress(e);
				return;
			}
		}
	}
}
