/*
 * Keeps an incremental mean of the samples added.
 */
package com.valsafen.android.internal.stats;

public final class RunningAverage {
    private double average;
    private int amountOfSamples;

    public final double getAverage() {
        return average;
    }

    public final void setAverage(double value) {
        average = value;
    }

    public final void addSample(double value) {
        // Updates the mean without storing samples: average 2 after one sample, then sample 4,
        // gives 2 + (4 - 2) / 2 = 3.
        average += ((value - average) / (amountOfSamples + 1));
        amountOfSamples += 1;
    }
}
