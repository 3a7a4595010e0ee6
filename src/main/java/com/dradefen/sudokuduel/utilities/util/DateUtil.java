/*
 * Computes whole-unit differences between two dates as date1 minus date2, returning 0 when either
 * is null.
 */
package com.dradefen.sudokuduel.utilities.util;

import java.util.Date;

public class DateUtil {

    public static long getMinuttesDifference(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return 0;
        } else {
            long diff = date1.getTime() - date2.getTime();

            // Integer division truncates toward zero: 119,999 ms gives 1 minute and -90,000 ms
            // gives -1.
            long minutes = diff / (1000 * 60);
            return minutes;
        }
    }

    public static long getSecondsDifference(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return 0;
        } else {
            long diff = date1.getTime() - date2.getTime();

            long seconds = diff / (1000);
            return seconds;
        }
    }
}
