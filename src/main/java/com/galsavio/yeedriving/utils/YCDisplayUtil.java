package com.galsavio.yeedriving.utils;

// screen metrics, set by SplashActivity at the start
public class YCDisplayUtil {

	/**
	 * The density stays 1 until it is set, so before then px returns the dp value rounded.
	 */
	public static float density = 1;
	public static int screenWidthPixel;
	public static int screenHeightPixel;

	// dp to pixels
	public static int px(float dp) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which becomes 5.
		return (int) (dp * density + 0.5f);
	}
}
