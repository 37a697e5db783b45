package com.gartenex.android.core.engine.utils;

public class PsyEngineUtils {

	/**
	 * The comparisons are strict: exactly 1.5 gives 2 stars, exactly -0.5 gives 1 star, and NaN
	 * gives 1 star.
	 */
	private static final float STARS_THREE_THRESHOLD = 1.5f;
	private static final float STARS_TWO_THRESHOLD = -0.5f;
	
	/**
	 * Converts an average difficulty level into a number of stars from range 1 to 3.
	 * Above STARS_THREE_THRESHOLD gives 3 stars, above STARS_TWO_THRESHOLD gives 2 stars,
	 * anything else gives 1 star.
	 * 
	 * @param avgDiffLevel - the average difficulty level
	 * @return range 1-3
	 */
	public int convertDifficultiesAverageToStars(float avgDiffLevel) {
		if (avgDiffLevel > STARS_THREE_THRESHOLD) {
			return 3;
		}

		if (avgDiffLevel > STARS_TWO_THRESHOLD) {
			return 2;
		}

		return 1;
	}
	
}
