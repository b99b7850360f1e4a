/*
 * Shows the current game's picture in a bare ImageView, loaded from a bundled asset and scaled by
 * the shared Screen.density; the first touch of any kind closes the screen.
 */
package com.garsario.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.garsario.util.ImageUtil;
import com.garsario.util.Screen;

import java.io.IOException;
import java.io.InputStream;

/**
 * A dialog-styled screen with the current game's picture; a touch closes it.
 */
public class PopUpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView picture = new ImageView(this);
		// If the asset cannot be opened or read, the error is printed and the empty view is still
		// shown.
		try {
			InputStream stream = getAssets().open("gamewall_curgame.png");
			picture.setImageDrawable(ImageUtil.createDrawable(stream, Screen.density));
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		setContentView(picture);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any action finishes at once, a press included, and returning true consumes the event.
		finish();
		return true;
	}
}
