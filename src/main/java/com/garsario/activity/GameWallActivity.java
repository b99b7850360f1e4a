/*
 * Builds a game-wall screen in code: a vertical layout with a top bar holding a logo and a more
 * button, a current-game panel with a play button, an info image, and a WebView with JavaScript
 * enabled. Every image is read from assets and scaled by the density stored in Screen.density. The
 * play button's two image streams stay open as fields so PlayButtonTouchListener can decode them
 * on later touches, while the other streams are closed once their drawable is built. A Back key
 * press inside the WebView steps back through its page history.
 */
package com.garsario.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.garsario.util.DisplayUtil;
import com.garsario.util.ImageUtil;
import com.garsario.util.JavaScriptInterface;
import com.garsario.util.Screen;

import java.io.InputStream;

public class GameWallActivity extends Activity implements View.OnKeyListener {

	private WebView webView;

	/**
	 * Opened in createLayout and not closed there; PlayButtonTouchListener builds the normal and
	 * pressed backgrounds from them on each touch.
	 */
	InputStream playStream = null;
	InputStream playClickStream = null;

	/**
	 * Returns null if any asset fails to open or any step throws, and onCreate passes that result
	 * straight to setContentView.
	 */
	private LinearLayout createLayout() {
		LinearLayout layout = null;
		// Must be set before any ImageUtil.createDrawable call below, since each image is scaled
		// by Screen.density.
		Screen.density = DisplayUtil.getDensity(this);
		try {

			// main layout
			layout = new LinearLayout(this);
			LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			layout.setLayoutParams(params);
			layout.setOrientation(LinearLayout.VERTICAL);

			// top bar
			LinearLayout topBar = new LinearLayout(this);
			LayoutParams paramTopBar = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			topBar.setLayoutParams(paramTopBar);
			topBar.setOrientation(LinearLayout.HORIZONTAL);
			// - top logo
			ImageView topLogo = new ImageView(this);
			LayoutParams paramsLogo = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			topLogo.setLayoutParams(paramsLogo);
			InputStream streamTopLogo = this.getAssets().open(
					"gamewall_top_logo.png");
			topLogo.setBackgroundDrawable(ImageUtil.createDrawable(streamTopLogo,
					Screen.density));
			streamTopLogo.close();
			// - top more
			ImageButton topMore = new ImageButton(this);
			LayoutParams paramsTopMore = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			topMore.setLayoutParams(paramsTopMore);
			InputStream streamTopMore = this.getAssets().open(
					"gamewall_top_more.png");
			topMore.setBackgroundDrawable(ImageUtil.createDrawable(streamTopMore,
					Screen.density));
			streamTopMore.close();
			topMore.setOnTouchListener(new PopUpTouchListener(this));
			topBar.addView(topLogo);
			topBar.addView(topMore);

			// current game layout
			RelativeLayout curGameLayout = new RelativeLayout(this);
			// Bottom and right gravity put the play button in the bottom-right corner of the
			// current-game panel.
			curGameLayout.setGravity(android.view.Gravity.BOTTOM
					| android.view.Gravity.RIGHT);
			RelativeLayout.LayoutParams paramGameLayout = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			curGameLayout.setLayoutParams(paramGameLayout);
			InputStream streamCurGame = this.getAssets().open(
					"gamewall_curgame.png");
			curGameLayout.setBackgroundDrawable(ImageUtil.createDrawable(streamCurGame,
					Screen.density));
			streamCurGame.close();
			// - play button
			ImageButton playBtn = new ImageButton(this);
			RelativeLayout.LayoutParams paramPlayBtn = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			playBtn.setLayoutParams(paramPlayBtn);
			// Unlike the other streams, this one and the pressed-state stream are kept open
			// because the touch listener reads them later.
			playStream = this.getAssets().open("gamewall_play.png");
			playBtn.setBackgroundDrawable(ImageUtil.createDrawable(
					playStream, Screen.density));
			playClickStream = this.getAssets()
					.open("gamewall_play_click.png");
			playBtn.setOnTouchListener(new PlayButtonTouchListener(this));
			curGameLayout.addView(playBtn);

			// info image
			ImageButton infoImage = new ImageButton(this);
			// LinearLayout params are used because the info image is a direct child of the
			// vertical main layout.
			LayoutParams paramsInfo = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			infoImage.setLayoutParams(paramsInfo);
			InputStream streamInfo = this.getAssets().open("gamewall_info.png");
			infoImage.setBackgroundDrawable(ImageUtil.createDrawable(streamInfo,
					Screen.density));
			streamInfo.close();
			infoImage.setOnTouchListener(new InfoTouchListener(this));

			// WebView
			webView = new WebView(this);
			final LayoutParams webParams = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			webView.setLayoutParams(webParams);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.setWebViewClient(new WebViewClient());
			webView.setWebChromeClient(new WebChromeClient());
			// Page scripts reach JavaScriptInterface under the name jsi, which works only because
			// JavaScript was enabled above.
			webView.addJavascriptInterface(new JavaScriptInterface(this), "jsi");
			// The activity listens for keys on the WebView so onKey can turn Back into history
			// navigation.
			webView.setOnKeyListener(this);

			// The order of these calls sets the top-to-bottom order, with the WebView added last
			// below the other parts.
			layout.addView(topBar);
			layout.addView(curGameLayout);
			layout.addView(infoImage);
			layout.addView(webView);
		} catch (Exception e) {
			e.printStackTrace();
			layout = null;
		}
		return layout;
	}

	/**
	 * Starts the target activity by explicit class from the given game-wall activity;
	 * package-private so the touch listeners in this package can call it.
	 */
	static void launch(GameWallActivity activity, Class<?> target) {
		Intent intent = new Intent();
		intent.setClass(activity, target);
		activity.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(createLayout());
	}

	/**
	 * Consumes Back only when the WebView has history to return to; for other keys, or Back with
	 * no history, it returns false so normal key handling runs.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		boolean isProcessed = false;
		if (KeyEvent.KEYCODE_BACK == keyCode)
			if (webView.canGoBack()) {
				webView.goBack();
				isProcessed = true;
			}
		return isProcessed;
	}
}
