/*
 * Holds a position in screen pixels, built by Serie.draw from a DatePoint through its two
 * Transformers to place line ends and markers.
 */
package com.dradefen.sudokuduel.utilities.chart;

public class Point {
    private float m_xValue;
    private float m_yValue;

    public Point(float x_value, float y_value) {
        m_xValue = x_value;
        m_yValue = y_value;
    }

    public float getXValue() {
        return m_xValue;
    }

    public void setXValue(float value) {
        m_xValue = value;
    }
    public float getYValue() {
        return m_yValue;
    }

    public void setYValue(float value) {
        m_yValue = value;
    }
}
