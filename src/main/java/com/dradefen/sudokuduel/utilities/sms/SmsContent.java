/*
 * Plain holder for one text message: number, body, message id and a timestamp, with no validation.
 */
package com.dradefen.sudokuduel.utilities.sms;

import java.util.Date;

public class SmsContent {
    private String m_CellNumber;
    private String m_Body;
    private long m_TimeStamp;
    private long m_MessageId;

    public String getCellNumber() {
        return m_CellNumber;
    }

    public void setCellNumber(String cellNumber) {
        m_CellNumber = cellNumber;
    }

    public String getBody() {
        return m_Body;
    }

    public void setBody(String body) {
        m_Body = body;
    }

    public long getTimeStamp() {
        return m_TimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        m_TimeStamp = timeStamp;
    }

    /**
     * The timestamp is read as milliseconds since the epoch, so 60000 means one minute after it; a
     * fresh Date is built on each call.
     */
    public Date getTimeAsDate() {
        return new Date(m_TimeStamp);
    }

    public long getMessageId() {
        return m_MessageId;
    }

    public void setMessageId(long messageId) {
        m_MessageId = messageId;
    }
}
