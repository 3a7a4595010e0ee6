/*
 * Groups a user id, a time, a payload string and a GCMId string. Each value is set and read on its
 * own through plain accessors, with no validation.
 */
package com.dradefen.sudokuduelmodel.dto;

import java.util.Date;

public class RepushInfoDTO extends DTO {
    private long mUserId;
    /**
     * The Date is kept as the object passed in, so later changes to it show through getTime.
     */
    private Date mTime;
    private String mPayload;
    private String mGCMId;

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }

    public Date getTime() {
        return mTime;
    }

    public void setTime(Date time) {
        mTime = time;
    }

    public String getPayload() {
        return mPayload;
    }

    public void setPayload(String payload) {
        mPayload = payload;
    }

    public String getGCMId() {
        return mGCMId;
    }

    public void setGCMId(String GCMId) {
        mGCMId = GCMId;
    }
}
