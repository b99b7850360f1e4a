/*
 * Swaps the play button's background between pressed and normal images as it is touched and, on
 * release, opens PopUpActivity through GameWallActivity.launch.
 */
package com.garsario.activity;

import android.view.MotionEvent;
import android.view.View;

import com.garsario.util.ImageUtil;
import com.garsario.util.Screen;

final class PlayButtonTouchListener implements View.OnTouchListener {
	final GameWallActivity activity;
	
	PlayButtonTouchListener(GameWallActivity gwa) {
		activity = gwa;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			v.setBackgroundDrawable(ImageUtil.createDrawable(activity.playClickStream,
					Screen.density));
		}
			break;
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL: {

			v.setBackgroundDrawable(ImageUtil.createDrawable(activity.playStream,
					Screen.density));

		}
			break;
		case MotionEvent.ACTION_UP: {

			GameWallActivity.launch(activity, PopUpActivity.class);

			v.setBackgroundDrawable(ImageUtil.createDrawable(activity.playStream,
					Screen.density));
		}
			break;
		default: {

		}
		}
		// Returning false leaves the event unconsumed, so the button's own touch handling still
		// receives it.
		return false;
	}
}
