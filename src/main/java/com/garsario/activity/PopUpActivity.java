package com.garsario.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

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
		try {
			InputStream stream = getAssets().open("gamewall_curgame.png");
			picture.setImageDrawable(com.garsario.util.c.a(stream, com.garsario.a.a.a));
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		setContentView(picture);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
