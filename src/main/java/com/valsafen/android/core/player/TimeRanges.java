package com.valsafen.android.core.player;

/**
 * The time ranges of the JavaScript core, as its bridge hands them over.
 */
public interface TimeRanges {
    int getLength();

    double getStart(int index);

    double getEnd(int index);
}
