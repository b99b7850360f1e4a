package com.garsario.util;

/**
 * Values that the game wall's screens share.
 */
public final class Screen {
	/** The screen density, stored by GameWallActivity. */
	public static float density = 1.0f;
}
