/*
 * Stand-in for the account service client: each call writes a log line and sends nothing.
 */
package com.valbetro.userclient;

import android.content.Context;
import android.util.Log;

public final class IUserClient {
	private static final String TAG = "IUserClient";

	public static void Connect(Context context) {
		Log.i(TAG, "Connect");
	}

	public static void DisConnect() {
		Log.i(TAG, "DisConnect");
	}
}
