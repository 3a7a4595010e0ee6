/*
 * Mutable holder for one move: a board string, the moving player's id and a score, stored and
 * returned by plain accessors with no checks.
 */
package com.dradefen.sudokuduelmodel.dto;

public class MoveDTO extends DTO {
    private String mBoard;
    private long mPlayerId;
    private int mScore;

    public long getPlayerId() {
        return mPlayerId;
    }

    public void setPlayerId(long playerId) {
        mPlayerId = playerId;
    }

    public String getBoard() {
        return mBoard;
    }

    public void setBoard(String board) {
        mBoard = board;
    }

    public int getScore() {
        return mScore;
    }

    public void setScore(int score) {
        mScore = score;
    }
}
