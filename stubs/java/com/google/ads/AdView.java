/*
 * Stand-in for the AdMob banner (com.google.ads.AdView): a plain View that a layout can hold.
 * It requests and draws no ads; the layout gives it a solid colour so that it shows.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
