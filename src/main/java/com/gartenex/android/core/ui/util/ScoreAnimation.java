/*
 * Animation that counts a TextView's number up from 0 to a target score as the animation runs.
 */
package com.gartenex.android.core.ui.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

public class ScoreAnimation extends Animation {

    private final TextView mScoreView;
    private final int mScore;

    public ScoreAnimation(TextView scoreView, int score) {
        mScoreView = scoreView;
        mScore = score;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        //animation should be applied for values more than zero
        if (mScore > 0) {
            // The text is the score scaled by progress, grouped in the default locale; for
            // example, score 5000 at 0.5 shows 2,500 in an English locale.
            mScoreView.setText(String.format("%,d", (int) (mScore * interpolatedTime)));
        }
    }
}
