package com.garsario.activity;

/**
 * The Info image's touch listener: like the More button, a release opens the pop-up.
 */
final class InfoTouchListener extends PopUpTouchListener {
	/**
	 * Adds nothing of its own; the Info image behaves exactly like the More button.
	 */
	InfoTouchListener(GameWallActivity gwa) {
		super(gwa);
	}
}
