/*
 * Shared static pair of anim ids; setLayout stores both at once and clear sets both back to 0.
 */
package com.demkids.utils;

/**
 * The transition that the next screen change should use, as a pair of anim ids; 0 means none.
 */
public class AnimationUtil {
	public static int ANIM_IN = 0;
	public static int ANIM_OUT = 0;

	public static void setLayout(int in, int out) {
		ANIM_IN = in;
		ANIM_OUT = out;
	}

	public static void clear() {
		ANIM_IN = 0;
		ANIM_OUT = 0;
	}
}
