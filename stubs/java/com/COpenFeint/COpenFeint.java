/*
 * Stand-in for the OpenFeint social service bridge: each call writes a log line and sends nothing.
 */
package com.COpenFeint;

import android.app.Activity;
import android.util.Log;

public final class COpenFeint {
	private static final String TAG = "COpenFeint";

	public static void Init(Activity activity) {
		Log.i(TAG, "Init");
	}

	public static void UnInit(Activity activity) {
		Log.i(TAG, "UnInit");
	}

	public static void Pause(Activity activity) {
		Log.i(TAG, "Pause");
	}

	public static void Resume(Activity activity) {
		Log.i(TAG, "Resume");
	}
}
