/*
 * Maps a score to one of five legend positions using fixed inclusive bands.
 */
package com.gartenex.android.core.ui.util;

public class LegendUtils {
    private static final int LEGEND_RED_MAX = 20;
    private static final int LEGEND_RED_MIN = 0;

    private static final int LEGEND_ORANGE_MAX = 60;
    private static final int LEGEND_ORANGE_MIN = 21;

    private static final int LEGEND_GREEN_MAX = 82;
    private static final int LEGEND_GREEN_MIN = 61;

    private static final int LEGEND_GREEN1_MAX = 105;
    private static final int LEGEND_GREEN1_MIN = 83;

    private static final int LEGEND_GREEN2_MAX = 120;
    private static final int LEGEND_GREEN2_MIN = 106;

    /**
     * The highest band is tested first. 106–120 gives 4, 83–105 gives 3, 61–82 gives 2 and 21–60
     * gives 1. Everything else, including negatives and scores above 120, gives 0; for example,
     * 105 gives 3 and 121 gives 0.
     */
    public static int getCurrentUserLegendPos(int currentScore) {
        if (currentScore <= LEGEND_GREEN2_MAX && currentScore >= LEGEND_GREEN2_MIN) {
            return 4;
        } else if (currentScore <= LEGEND_GREEN1_MAX && currentScore >= LEGEND_GREEN1_MIN) {
            return 3;
        } else if (currentScore <= LEGEND_GREEN_MAX && currentScore >= LEGEND_GREEN_MIN) {
            return 2;
        } else if (currentScore <= LEGEND_ORANGE_MAX && currentScore >= LEGEND_ORANGE_MIN) {
            return 1;
        } else {
            return 0;
        }
    }

}
