/*
 * Carries a single integer count, which reads as 0 until set.
 */
package com.dradefen.sudokuduelmodel.dto;

public class PuzzleCountDTO extends DTO {

    private int mCount;

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }
}
