package com.game.core.math;

/**
 * Math helpers. Callers divide by sqrt() to normalise vectors.
 */
public final class MathUtil {

	/** Square root of v; 0 for v <= 0. */
	public static float sqrt(int v) {
		// Gives 0 instead of NaN for negative input.
		if (v <= 0) {
			return 0.0F;
		}
		return (float) Math.sqrt(v);
	}
}
