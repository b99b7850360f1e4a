package com.garsario.util;

import android.content.Context;

public final class e {
	/** The display density. */
	public static float b(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
