package com.garsario.util;

import android.app.Activity;

/**
 * The game wall web view's script bridge, registered as "jsi".
 */
public class JavaScriptInterface {
	/**
	 * The activity this bridge was made for, fixed for the bridge's whole life.
	 */
	private final Activity mActivity;

	public JavaScriptInterface(Activity activity) {
		mActivity = activity;
	}
}
