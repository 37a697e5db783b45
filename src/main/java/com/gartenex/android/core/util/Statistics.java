package com.gartenex.android.core.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects numbers and gives their mean and the standard error of the mean. Both are 0 while
 * there are too few elements (none for the mean, fewer than two for the standard error).
 */
public class Statistics<T extends Number> {

    private final List<T> mElements = new ArrayList<>();

    public void addElement(T element) {
        mElements.add(element);
    }

    public double getMean() {
        if (mElements.isEmpty()) {
            return 0;
        }
        double sum = 0;
        for (T element : mElements) {
            sum += element.doubleValue();
        }
        return sum / mElements.size();
    }

    /**
     * The sample standard deviation divided by the square root of the number of elements.
     */
    public float getStandardError() {
        int count = mElements.size();
        if (count < 2) {
            return 0;
        }
        double mean = getMean();
        double sumOfSquares = 0;
        for (T element : mElements) {
            double difference = element.doubleValue() - mean;
            sumOfSquares += difference * difference;
        }
        double standardDeviation = Math.sqrt(sumOfSquares / (count - 1));
        return (float) (standardDeviation / Math.sqrt(count));
    }
}
