/*
 * One plotted line: a title, a fixed value range and grid step, styling, and points kept in
 * insertion order. ChartView gives it the shared date x axis through setxAxis and a y axis sized
 * to the chart area through setScreenSize; draw needs both to be set. getMinDate and getMaxDate
 * read only the first and last point, so points are expected in ascending date order.
 */
package com.dradefen.sudokuduel.utilities.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class Serie {

    public enum eLineType {
        Line,
        NoLine,
        Dashed
    }

    private String m_title;
    private double m_minValue;
    private double m_maxValue;
    private double m_valueStep;
    private Symbol.eSymbolType m_symbolType;
    private eLineType m_lineType;
    private int m_lineColor;
    private ArrayList<DatePoint> m_points;
    private Transformer m_xAxis;
    private Transformer m_yAxis;
    private boolean m_rightSideAdjustment;

    public Serie(String title, double min_value, double max_value, double value_step) {
        m_points = new ArrayList<>();
        m_title = title;
        m_minValue = min_value;
        m_maxValue = max_value;
        m_valueStep = value_step;
        m_rightSideAdjustment = false;
    }

    public boolean getRightSideAdjustment() {
        return m_rightSideAdjustment;
    }

    public void setRightSideAdjustment(boolean rightSideAdjustment) {
        m_rightSideAdjustment = rightSideAdjustment;
    }

    public Transformer getyAxis() {
        return m_yAxis;
    }

    public double getMinValue() {
        return m_minValue;
    }

    public void setMinValue(double m_minValue) {
        this.m_minValue = m_minValue;
    }

    public double getMaxValue() {
        return m_maxValue;
    }

    public void setMaxValue(double m_maxValue) {
        this.m_maxValue = m_maxValue;
    }

    /**
     * The span between the fixed bounds, not between the added points; ChartView divides it by the
     * step to count grid lines and labels.
     */
    public double getValueRange() {
        return m_maxValue - m_minValue;
    }
    public String getTitle() {
        return m_title;
    }

    public void setTitle(String m_title) {
        this.m_title = m_title;
    }

    public void setxAxis(Transformer xAxis) {
        m_xAxis = xAxis;
    }

    public void setSymbols(int line_color, Symbol.eSymbolType symbol_type, eLineType line_type) {
        m_lineColor = line_color;
        m_symbolType = symbol_type;
        m_lineType = line_type;
    }

    public int getLineColor() {
        return m_lineColor;
    }

    public eLineType getLineType() {
        return m_lineType;
    }

    public Symbol.eSymbolType getSymbolType() {
        return m_symbolType;
    }

    public double getValueStep() { return m_valueStep;}

    public void addResultAsDouble(ArrayList<IChartResult> results) {
        for (IChartResult result :
                results) {
            add(result.getDate(), result.getValueAsDouble());
        }
    }

    public void add(Date x_value, double y_value) {
        m_points.add(new DatePoint(x_value, y_value));
    }

    public Date getMinDate() {
        if (m_points.size() > 0) {
            return m_points.get(0).getXValue();
        }
        return null;

    }
    public Date getMaxDate() {
        if (m_points.size() > 0) {
            return m_points.get(m_points.size() - 1).getXValue();
        }
        return null;
    }

    /**
     * ChartView calls this on every draw, so the min and max at that moment fix the flipped y map,
     * and later bound changes apply at the next draw.
     */
    public void setScreenSize(int top, int height) {
        m_yAxis = new Transformer(m_minValue, m_maxValue, top, height);
    }

    public void setScreenSize(float top, float height) {
        // Fractions are truncated, so a chart top of 27.9 maps from pixel 27.
        setScreenSize((int)top, (int)height);
    }
    /**
     * Turns a screen y back into a data value through the y axis, or returns -1 before
     * setScreenSize has run.
     */
    public float getSerieValue(float x) {
        if (m_yAxis != null) {
            return m_yAxis.getFloatValue(x);
        }
        return -1;
    }



    public void draw(Canvas canvas, Paint paint) {
        paint.setColor(m_lineColor);
        Iterator<DatePoint> iterator = m_points.iterator();
        if (iterator.hasNext()) {
            Symbol s = new Symbol(canvas, paint, m_symbolType, m_lineColor);
            paint.setStrokeWidth(2);
            DatePoint datePoint = iterator.next();
            Point point1 = new Point(m_xAxis.getValue(datePoint.getXValue()),
                    m_yAxis.getValue(datePoint.getYValue()));
            while (iterator.hasNext()) {
                datePoint = iterator.next();
                Point point2 = new Point(m_xAxis.getValue(datePoint.getXValue()),
                        m_yAxis.getValue(datePoint.getYValue()));
                // Segments are drawn only for Line; for any other line type the loop draws markers
                // alone.
                if (m_lineType == eLineType.Line) {
                    canvas.drawLine(point1.getXValue(),
                            point1.getYValue(),
                            point2.getXValue(),
                            point2.getYValue(), paint);
                }
                // Each marker is drawn after the segment leaving its point, so it sits on top of
                // the line. The last point gets its marker after the loop, so three points give
                // two segments and three markers.
                s.draw(point1.getXValue(), point1.getYValue());
                point1 = point2;

            }
            s.draw(point1.getXValue(), point1.getYValue());

        }
    }

}
