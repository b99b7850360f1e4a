package com.garsario.activity;

/**
 * The Info image's touch listener: like the More button, a release opens the pop-up.
 */
final class c extends a {
	c(GameWallActivity gwa) {
		super(gwa);
	}
}
