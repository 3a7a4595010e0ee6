/*
 * Maps values linearly between a data interval and a pixel interval: offset + (value - min) *
 * range / (max - min). The numeric constructor builds a flipped map for y axes, so larger values
 * sit higher on screen, where y grows downward. The date constructor builds an unflipped map over
 * epoch milliseconds for the x axis. getFloatValue and getDateValue go the other way, from pixels
 * back to data.
 */
package com.dradefen.sudokuduel.utilities.chart;

import java.util.Date;

public class Transformer {
    private double m_Min;
    private double m_Max;
    private double m_Transformation;
    private int m_Offset;
    private int m_Range;
    private boolean m_reverse;

    public Transformer(double min, double max, int offset, int range) {
        m_Min = min;
        m_Max = max;
        m_Transformation = range / (m_Max - m_Min);
        m_Offset = offset;
        m_Range = range;
        m_reverse = true;
    }

    public Transformer(Date min, Date max, int offset, int range) {
        if (min != null && max != null) {
            m_Min = min.getTime();
            m_Max = max.getTime();
            // One date only: a span of 1 ms keeps the scale finite and puts its points at the offset.
            m_Transformation = range / (m_Max != m_Min ? m_Max - m_Min : 1);
        }
        m_Offset = offset;
        m_Range = range;
        m_reverse = false;
    }

    public double getMin() {
        return m_Min;
    }

    public double getMax() {
        return m_Max;
    }

    public double getTransformation() {
        return m_Transformation;
    }

    public int getRange() {
        return m_Range;
    }

    public int getOffset() {
        return m_Offset;
    }

    public float getValue(double value) {
        float screenValue = (float) ((value - m_Min) * m_Transformation);
        if (m_reverse) {
            // Example: min 0, max 100, offset 27, range 246 gives a scale of 2.46; value 25
            // becomes 61.5, flips to 184.5, and ends at 211.5 after the offset.
            screenValue = m_Range - screenValue;
        }
        return m_Offset + screenValue;
    }

    // converts a time
    public float getValue(Date date) {
        return (float) ((date.getTime() - m_Min) * m_Transformation) + m_Offset;
    }

    // converts a screen position to a float value
    public float getFloatValue(float screenValue) {
        screenValue -= m_Offset;
        if (m_reverse) {
            screenValue = m_Range - screenValue;
        }
        return (float) (m_Min + screenValue / m_Transformation);

    }


    public Date getDateValue(float value) {
        // Takes a pixel distance from the offset rather than an absolute position, since m_Offset
        // is not subtracted; ChartView passes multiples of 100.
        long millis = (long) (m_Min + value / m_Transformation);
        return new Date(millis);
    }
}
