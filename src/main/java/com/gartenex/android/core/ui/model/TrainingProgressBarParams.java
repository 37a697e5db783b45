/*
 * Holds the numbers a training progress bar needs: previous and current progress, four stage slots
 * each with a value and a share, and an ordered list of progress bounds. getProgressDistribution
 * turns a raw progress count into a fraction by walking those bounds in insertion order.
 */
package com.gartenex.android.core.ui.model;

import java.util.LinkedHashMap;

public class TrainingProgressBarParams {

    private final LinkedHashMap<Integer, Float> mProgressDistributions;
    private final float[] mStageDistributions;
    private final int[] mStageValues;
    private int mPreviousProgress;
    private int mCurrentProgress;

    public TrainingProgressBarParams() {
        mProgressDistributions = new LinkedHashMap<>();
        // Fixed at four stages, so getStageCount always returns 4 and stage numbers must be 0 to
        // 3.
        mStageDistributions = new float[4];
        mStageValues = new int[4];
    }

    public void addProgressDistributionBound(int bound, float value) {
        // Insertion order sets the segment order. Putting an existing bound again updates its
        // value but keeps its first position.
        mProgressDistributions.put(bound, value);
    }

    public void setStageDistribution(int stageNumber, int stageValue, float value) {
        mStageDistributions[stageNumber] = value;
        mStageValues[stageNumber] = stageValue;
    }

    public float getStageDistribution(int stageNumber) {
        return mStageDistributions[stageNumber];
    }

    public int getStageValue(int stageNumber) {
        return mStageValues[stageNumber];
    }

    public int getStageCount() {
        return mStageValues.length;
    }

    public int getPreviousProgress() {
        return mPreviousProgress;
    }

    public void setPreviousProgress(int mPreviousProgress) {
        this.mPreviousProgress = mPreviousProgress;
    }

    public int getCurrentProgress() {
        return mCurrentProgress;
    }

    public void setCurrentProgress(int mCurrentProgress) {
        this.mCurrentProgress = mCurrentProgress;
    }

    public LinkedHashMap<Integer, Float> getProgressDistributions() {
        return new LinkedHashMap<>(mProgressDistributions);
    }

    public float getProgressDistribution(int progress) {
        float amountOfExtraPicturesBound = 0;
        for (Integer bound : mProgressDistributions.keySet()) {
            if (progress < bound) {
                // Example with bounds 10→0.3 then 20→0.5 and progress 15: the first bound is
                // passed, giving 0.3 and a remaining progress of 5. The result is then 0.3 + 0.5 ×
                // 5 / 20 = 0.425.
                return (amountOfExtraPicturesBound + (mProgressDistributions.get(bound) * progress / bound));
            }
            amountOfExtraPicturesBound += mProgressDistributions.get(bound);
            // progress is measured relative to the start of the next bound
            progress -= bound;
        }
        // Reached once progress passes every segment, or when no bounds were added.
        return 0.97f;
    }

}
