package com.garsario.activity;

import android.view.MotionEvent;
import android.view.View;

final class PlayButtonTouchListener implements View.OnTouchListener {
	final GameWallActivity activity;
	
	PlayButtonTouchListener(GameWallActivity gwa) {
		activity = gwa;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			v.setBackgroundDrawable(com.garsario.util.c.a(activity.playClickStream,
					com.garsario.a.a.a));
		}
			break;
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL: {

			v.setBackgroundDrawable(com.garsario.util.c.a(activity.playStream,
					com.garsario.a.a.a));

		}
			break;
		case MotionEvent.ACTION_UP: {

			GameWallActivity.launch(activity, PopUpActivity.class);

			v.setBackgroundDrawable(com.garsario.util.c.a(activity.playStream,
					com.garsario.a.a.a));
		}
			break;
		default: {

		}
		}
		return false;
	}
};
