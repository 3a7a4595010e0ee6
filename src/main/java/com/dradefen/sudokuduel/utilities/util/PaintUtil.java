/*
 * Computes where to draw a string so it sits centred in a rectangle, using the text's measured
 * pixel bounds.
 */
package com.dradefen.sudokuduel.utilities.util;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public class PaintUtil
{
    public static Point getCenterTextPoint(Paint paint, String text, RectF bounds)
    {
        Rect bound = new Rect();
        paint.getTextBounds(text, 0, text.length(), bound);

        Point point = new Point();
        point.x = (int) (bounds.left + bounds.width() / 2.0f - bound.width() / 2);
        // Adds half the text height because y is the baseline, which lies below the vertical
        // middle of the glyphs.
        point.y = (int) (bounds.top + bounds.height() / 2.0f + bound.height() / 2);

        if (text.equals("1"))
        {
            point.x -= 5;
        }

        return point;
    }
}
