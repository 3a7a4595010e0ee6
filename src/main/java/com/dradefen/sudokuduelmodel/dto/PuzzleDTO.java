/*
 * Holds one puzzle with its level and solution as strings; the accessors only store and return
 * values, so nothing checks that the solution fits the puzzle.
 */
package com.dradefen.sudokuduelmodel.dto;

public class PuzzleDTO extends DTO {

    private int mLevel;
    private String mPuzzle;
    private String mSolution;

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public String getPuzzle() {
        return mPuzzle;
    }

    public void setPuzzle(String puzzle) {
        mPuzzle = puzzle;
    }

    public String getSolution() {
        return mSolution;
    }

    public void setSolution(String solution) {
        mSolution = solution;
    }
}
