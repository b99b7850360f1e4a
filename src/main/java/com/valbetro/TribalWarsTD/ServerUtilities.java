/*
 * Posts this device's push registration id to the server's register path as a URL-encoded form,
 * together with the platform and game name, and reports whether the server answered 200. Any I/O
 * failure while reaching or talking to the server is logged and returned as false rather than
 * thrown.
 */
package com.valbetro.TribalWarsTD;

import static com.valbetro.TribalWarsTD.CommonUtilities.GAME_NAME;
import static com.valbetro.TribalWarsTD.CommonUtilities.PARAMETER_GAME_NAME;
import static com.valbetro.TribalWarsTD.CommonUtilities.PARAMETER_PLATFORM;
import static com.valbetro.TribalWarsTD.CommonUtilities.PARAMETER_REG_ID;
import static com.valbetro.TribalWarsTD.CommonUtilities.PLATFORM;
import static com.valbetro.TribalWarsTD.CommonUtilities.SERVER_URL;
import static com.valbetro.TribalWarsTD.CommonUtilities.TAG;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the push registration server.
 */
public final class ServerUtilities {

	/**
	 * Registers this device's push registration id with the server; true when the server
	 * answers 200.
	 */
	public static boolean register(Context context, String regId) {
		String serverUrl = SERVER_URL + "/register";
		HttpURLConnection conn = null;
		try {
			// Each value is URL-encoded as UTF-8, so an & or = inside the id cannot split the form
			// into extra fields.
			String body = PARAMETER_PLATFORM + "=" + URLEncoder.encode(PLATFORM, "UTF-8")
					+ "&" + PARAMETER_GAME_NAME + "=" + URLEncoder.encode(GAME_NAME, "UTF-8")
					+ "&" + PARAMETER_REG_ID + "=" + URLEncoder.encode(regId, "UTF-8");
			byte[] bytes = body.getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(serverUrl).openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// The length comes from the encoded bytes rather than the string, so the declared
			// length matches what is written and the body is streamed without buffering.
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			// getResponseCode sends the request and waits for the answer, and every status other
			// than 200 gives false, other 2xx codes included.
			int status = conn.getResponseCode();
			Log.i(TAG, "register " + regId + " answered " + status);
			return status == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			Log.e(TAG, "register " + regId + " failed", e);
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
