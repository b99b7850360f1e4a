/*
 * Stand-in for the ChartBoost SDK's delegate: the callbacks that the ChartBoost stand-in calls.
 */
package com.chartboost.sdk;

import android.view.View;

public abstract class ChartBoostDelegate {
	public abstract boolean shouldRequestInterstitial();

	public abstract boolean shouldDisplayInterstitial(View interstitialView);

	public abstract void didCloseInterstitial(View interstitialView);
}
