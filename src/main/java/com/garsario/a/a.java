package com.garsario.a;

/**
 * Values that the game wall's screens share.
 */
public final class a {
	/** The screen density, stored by GameWallActivity. */
	public static float a = 1.0f;
}
