/*
 * Sends each touch on a score view to a GestureDetector. Its GestureListener acts on player 1 when
 * kind is 1 and on player 0 otherwise.
 */
package app.truco.score;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class TouchListener implements View.OnTouchListener {
	
	public final GestureDetector detector;
	public final GameFragment game;
	public final int kind;
	
	public TouchListener(GameFragment game, int kind) {
		this.kind = kind;
		switch (kind) {
			case 1:
				this.game = game;
				detector = new GestureDetector(game.getContext(), new GestureListener(this, 1));
				return;
			default:
				this.game = game;
				detector = new GestureDetector(game.getContext(), new GestureListener(this, 0));
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (this.kind) {
			// Returning true claims the gesture, so the view keeps getting the later events the
			// detector needs to find double taps and long presses.
			case 0:
				detector.onTouchEvent(event);
				return true;
			default:
				detector.onTouchEvent(event);
				return true;
		}
	}
}
