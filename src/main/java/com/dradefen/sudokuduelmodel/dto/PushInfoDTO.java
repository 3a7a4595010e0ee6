/*
 * Pairs a user id and username with a GCMId string, through plain getters and setters.
 */
package com.dradefen.sudokuduelmodel.dto;

public class PushInfoDTO extends DTO {
    /**
     * This is a primitive long, so an unset id reads as 0 rather than null.
     */
    private long mUserId;
    private String mUsername;
    private String mGCMId;

    public String getUsername() {
        return mUsername;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long userId) {
        this.mUserId = userId;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getGCMId() {
        return mGCMId;
    }

    public void setGCMId(String GCMId) {
        mGCMId = GCMId;
    }


}
