/*
 * Holds a user's picture as a string, with the user id and a last-updated date, through plain
 * accessors that do no validation.
 */
package com.dradefen.sudokuduelmodel.dto;

import java.util.Date;

public class PictureDTO extends DTO {
    private long mUserId;
    /**
     * The Date is stored and returned as the same object, so a caller that changes it changes this
     * holder too.
     */
    private Date mLastUpdated;
    private String mBitmap;

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long userId) {
        this.mUserId = userId;
    }

    public Date getLastUpdated() {
        return mLastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.mLastUpdated = lastUpdated;
    }

    public String getBitmap() {
        return mBitmap;
    }

    public void setBitmap(String bitmap) {
        this.mBitmap = bitmap;
    }

}
