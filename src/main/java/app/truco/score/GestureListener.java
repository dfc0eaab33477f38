package app.truco.score;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
	
	public final int kind;
	public final View.OnTouchListener touchListener;
	
	public GestureListener(View.OnTouchListener touchListener, int kind) {
		this.kind = kind;
		this.touchListener = touchListener;
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Kind 0 scores side 0 and any other kind scores side 1. A double tap adds a point.
		switch (this.kind) {
			case 0:
				GameFragment game = ((TouchListener) touchListener).game;
				game.incrementScore(0);
				return true;
			default:
				GameFragment game2 = ((TouchListener) touchListener).game;
				game2.incrementScore(1);
				return true;
		}
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		// A long press takes a point from the same side as the double tap.
		switch (this.kind) {
			case 0: {
				GameFragment game = ((TouchListener) touchListener).game;
				game.decrementScore(0);
				super.onLongPress(e);
				return;
			}
			default: {
				GameFragment game2 = ((TouchListener) touchListener).game;
				game2.decrementScore(1);
				super.onLongPress(e);
				return;
			}
		}
	}
}
