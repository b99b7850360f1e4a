/*
 * Stand-in for the ChartBoost interstitial SDK. It keeps at most one cached interstitial and asks
 * and tells its delegate as the SDK does; nothing is fetched from a server or drawn.
 */
package com.chartboost.sdk;

import android.content.Context;
import android.util.Log;

public final class ChartBoost {
	private static final String TAG = "ChartBoost";
	private static ChartBoost sShared = null;

	private ChartBoostDelegate mDelegate = null;
	private boolean mHasInterstitial = false;

	private ChartBoost() {
	}

	public static synchronized ChartBoost getSharedChartBoost(Context context) {
		if (sShared == null)
			sShared = new ChartBoost();
		return sShared;
	}

	public void setDelegate(ChartBoostDelegate delegate) {
		mDelegate = delegate;
	}

	public void setAppId(String appId) {
		Log.i(TAG, "setAppId " + appId);
	}

	public void setAppSignature(String appSignature) {
		Log.i(TAG, "setAppSignature " + appSignature);
	}

	public void install() {
		Log.i(TAG, "install");
	}

	/** Keeps one interstitial when the delegate agrees to the request. */
	public void cacheInterstitial() {
		if (mDelegate == null || mDelegate.shouldRequestInterstitial())
			mHasInterstitial = true;
	}

	public boolean hasCachedInterstitial() {
		return mHasInterstitial;
	}

	/** Uses the cached interstitial up when the delegate agrees, then reports a user's close. */
	public void showInterstitial() {
		if (!mHasInterstitial)
			return;
		// The close is reported at once with a null view; the SDK waits for the user.
		if (mDelegate != null && !mDelegate.shouldDisplayInterstitial(null))
			return;
		mHasInterstitial = false;
		Log.i(TAG, "interstitial shown");
		if (mDelegate != null)
			mDelegate.didCloseInterstitial(null);
	}
}
