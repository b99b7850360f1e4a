package com.garsario.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * The top More button's touch listener: a release opens the pop-up.
 */
class PopUpTouchListener implements View.OnTouchListener {
	final GameWallActivity activity;

	PopUpTouchListener(GameWallActivity gwa) {
		activity = gwa;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Only the release launches the pop-up; presses and moves do nothing here.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GameWallActivity.launch(activity, PopUpActivity.class);
		}
		// Returning false lets the view's own touch handling run as well.
		return false;
	}
}
