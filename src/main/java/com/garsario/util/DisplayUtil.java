/*
 * Reads the display density from a context's resources.
 */
package com.garsario.util;

import android.content.Context;

public final class DisplayUtil {
	/** The display density. */
	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
