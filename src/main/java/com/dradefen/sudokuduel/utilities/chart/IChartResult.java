/*
 * Supplies the date and value that Serie.addResultAsDouble plots as one point.
 */
package com.dradefen.sudokuduel.utilities.chart;

import java.util.Date;

public interface IChartResult {
        Date getDate();
        double getValueAsDouble();
}
