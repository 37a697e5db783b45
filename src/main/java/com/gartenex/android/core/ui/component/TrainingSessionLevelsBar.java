/*
 * Shows the levels of a training session as a row of fixed-size numbered circles. updateView
 * clears the row and adds one circle for each visible level, in list order. Each circle's colour
 * comes from the level's state: the active level first, then any level with progress above zero,
 * then all others.
 */
package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.core.service.model.SessionLevel;

import java.util.List;

/**
 * A row of numbered circles, one per visible level of the session: blue for a completed level,
 * green for the current one and grey for those still to come.
 */
public class TrainingSessionLevelsBar extends LinearLayout {

    private static final int CIRCLE_SIZE_DP = 32;
    private static final int CIRCLE_MARGIN_DP = 4;
    private static final int TEXT_SIZE_SP = 14;
    /**
     * Circle colour for levels with no progress that are not active; their number uses the grey
     * resource colour for contrast.
     */
    private static final int UPCOMING_COLOR = 0xFFE0E0E0;

    public TrainingSessionLevelsBar(Context context) {
        super(context);
    }

    public TrainingSessionLevelsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebuilds the row from the levels; levels that are not visible are left out.
     */
    public void updateView(List<SessionLevel> levels) {
        // Cleared before the null check, so a null list leaves an empty row rather than stale
        // circles.
        removeAllViews();
        if (levels == null) {
            return;
        }
        // Converted once per update; every circle shares the same size and margin.
        int size = dpToPx(CIRCLE_SIZE_DP);
        int margin = dpToPx(CIRCLE_MARGIN_DP);
        for (SessionLevel level : levels) {
            if (!level.isVisible()) {
                continue;
            }
            int backgroundColor;
            int textColor = Color.WHITE;
            // Active is tested first, so an active level that already has progress is still shown
            // in the current-level colour.
            if (level.isActive()) {
                backgroundColor = getResources().getColor(R.color.test_vision_positive_color);
            } else if (level.getProgress() > 0) {
                backgroundColor = getResources().getColor(R.color.main_blue_color);
            } else {
                backgroundColor = UPCOMING_COLOR;
                textColor = getResources().getColor(R.color.main_gray_color);
            }

            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(backgroundColor);

            TextView levelView = new TextView(getContext());
            levelView.setText(String.valueOf(level.getLevelNumber()));
            levelView.setGravity(Gravity.CENTER);
            levelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
            levelView.setTextColor(textColor);
            levelView.setBackgroundDrawable(circle);

            LayoutParams params = new LayoutParams(size, size);
            // A margin on every side puts two margins, 8 dp, between neighbouring circles.
            params.setMargins(margin, margin, margin, margin);
            addView(levelView, params);
        }
    }

    private int dpToPx(int dp) {
        // The cast truncates. At a density of 1.33, for example, 32 dp is 42.56 px and becomes 42.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
