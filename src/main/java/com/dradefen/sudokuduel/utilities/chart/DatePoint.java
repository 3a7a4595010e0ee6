/*
 * Holds one series point in data units, a date for the x axis and a double for the y axis; Serie
 * stores these, and Transformer maps them to pixels.
 */
package com.dradefen.sudokuduel.utilities.chart;

import java.util.Date;

public class DatePoint {
    private Date m_xValue;
    private double m_yValue;

    public DatePoint(Date x_value, double y_value) {
        m_xValue = x_value;
        m_yValue = y_value;
    }

    public Date getXValue() {
        return m_xValue;
    }

    public void setXValue(Date value) {
        m_xValue = value;
    }
    public double getYValue() {
        return m_yValue;
    }

    public void setYValue(double value) {
        m_yValue = value;
    }
}
