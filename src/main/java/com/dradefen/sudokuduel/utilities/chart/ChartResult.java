/*
 * Pairs a date with a numeric value behind IChartResult, the form Serie.addResultAsDouble turns
 * into one chart point.
 */
package com.dradefen.sudokuduel.utilities.chart;

import java.util.Date;

public class ChartResult implements IChartResult {
    Date mDate;
    double mValue;

    public ChartResult(Date date, double value) {
        mDate = date;
        mValue = value;
    }

    @Override
    public Date getDate() {
        return mDate;
    }

    @Override
    public double getValueAsDouble() {
        return mValue;
    }
}
