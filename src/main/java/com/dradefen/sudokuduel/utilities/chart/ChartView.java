/*
 * A custom view that draws several Serie objects against one shared date axis, and lets the user
 * pan by dragging, zoom by pinching and reset with a long press. Every onDraw first rebuilds the
 * layout from the current view size. It then builds an x axis spanning the dates of all series and
 * hands it to each one. Last, it paints the background, grid, series, y labels and legend under a
 * translate-and-scale transform. Touch handling only updates m_PosX, m_PosY and m_ScaleFactor and
 * calls invalidate, so the next onDraw applies them.
 */
package com.dradefen.sudokuduel.utilities.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.dradefen.sudokuduel.utilities.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;

public class ChartView extends View implements ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnGestureListener{
    private Canvas m_canvas;
    private int m_axisColor = Color.argb(255, 0, 0, 0);
    private int m_canvasColor = Color.argb(255, 220, 220, 220);
    private int m_chartColor = Color.argb(255, 255, 255, 219);
    private int m_legendColorFrame = Color.argb(255, 200, 200, 200);
    private int m_legendColor = Color.argb(255, 220, 220, 220);
    /**
     * Gap in pixels between the view edge and the rounded background; the chart area sits a
     * further 25 px inside.
     */
    private int m_outerBorder = 2;
    private RectF m_chartRect;
    private RectF m_canvasRect;
    private RectF m_legendRect;

    private Paint m_paint;
    private Transformer m_xAxis;
    private ArrayList<Serie> m_Series;
    /**
     * Pan offset in screen pixels, applied before scaling in onDraw; dragging adds to it, and each
     * scale step overwrites it.
     */
    private float m_PosX = 0.0f;
    private float m_PosY = 0.0f;
    private float m_ScaleFactor = 1.0f;
    private ScaleGestureDetector m_scaleGestureDetector;
    private float mLastTouchX;
    private float mLastTouchY;
    private GestureDetector m_gestureDetector;
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Only this pointer drives dragging, so a second finger does not move the chart;
     * INVALID_POINTER_ID when no finger is tracked.
     */
    private int mActivePointerId = INVALID_POINTER_ID;


    public ChartView(Context context) {
        super(context);
        m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_Series = new ArrayList<>();
        m_scaleGestureDetector = new ScaleGestureDetector(context, this);
        m_gestureDetector = new GestureDetector(context, this);
    }

    private void setupChartAreas(Canvas canvas) {
        m_canvasRect = new RectF();
        m_canvasRect.left = m_outerBorder;
        m_canvasRect.top = m_outerBorder;
        m_canvasRect.right = this.getWidth() - m_outerBorder;
        m_canvasRect.bottom = this.getHeight() - m_outerBorder;
        // Example: a 400 x 300 view gives a background rect of (2, 2, 398, 298) and a chart rect
        // of (27, 27, 373, 273), 246 px tall.
        m_chartRect = new RectF(m_canvasRect);
        m_chartRect.left += 25.0f;
        m_chartRect.top += 25.0f;
        m_chartRect.right -= 25.0f;
        m_chartRect.bottom -= 25.0f;

        m_legendRect = new RectF();

        // The legend hangs near the top right: its right edge is 20 px inside the chart, its
        // height is 20 px per series plus 10, and its width is the widest title plus 30; two
        // series make it 50 px tall.
        m_legendRect.top = 5.0f;
        m_legendRect.right = m_chartRect.right - 20f;
        m_legendRect.bottom = m_legendRect.top + m_Series.size()*20 + 10.0f;
        m_legendRect.left = m_legendRect.right - getLegendLength() - 30f;

        // Each y axis is rebuilt from the current chart area, so after a resize the mapping is
        // right on the next draw.
        for (Serie serie :
                m_Series) {
            int height = (int) (m_chartRect.bottom - m_chartRect.top);
            serie.setScreenSize(m_chartRect.top, height);
        }
    }

    private int getLegendLength() {
        int maxLength = 0;
        Rect bounds = new Rect();
        for (Serie serie :
                m_Series) {
            m_paint.getTextBounds(serie.getTitle(), 0, serie.getTitle().length(), bounds);
            maxLength = Math.max(maxLength, bounds.width());
        }
        return maxLength;
    }

    public void addSerie(Serie serie) {
        m_Series.add(serie);
    }
    /**
     * Reads m_chartRect, so setupChartAreas must have run first, as onDraw ensures. One axis
     * object is shared by every series, so a given date lands at the same x in all of them.
     */
    public void createDateTimeXAxis() {
        Date start_date = getStartDate();
        Date end_date = getEndDate();
        m_xAxis = new Transformer(start_date, end_date, (int)m_chartRect.left, (int)m_chartRect.width());
        for (Serie serie :
                m_Series) {
            serie.setxAxis(m_xAxis);
        }

    }
    @Override
    public void onDraw(Canvas canvas) {
        m_canvas = canvas;
        // save the canvas for recovery
        m_canvas.save();
        // Translating and then scaling means a chart point p is drawn at m_PosX + m_ScaleFactor *
        // p on screen.
        m_canvas.translate(m_PosX, m_PosY);
        m_canvas.scale(m_ScaleFactor, m_ScaleFactor);
        // Layout and axes are rebuilt each frame before painting, since the view size and the
        // series data can change between frames.
        setupChartAreas(canvas);
        createDateTimeXAxis();
        drawBackground();
        drawChart();
        drawLegend();
        m_canvas.restore();
    }

    private void drawBackground() {
        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setColor(m_canvasColor);
        m_canvas.drawRoundRect(m_canvasRect, 15.0f, 15.0f, m_paint);

    }

    private void drawChart() {
        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setColor(m_chartColor);
        m_canvas.drawRect(m_chartRect, m_paint);
        // Grid and baseline are painted first, so series lines and markers sit over them.
        drawAxis();
        int count = 0;
        for (Serie serie :
                m_Series) {
            serie.draw(m_canvas, m_paint);
            // The series index moves each left-side label column 25 px further right, so their y
            // labels do not overlap.
            drawYAxis(serie, count);
            count++;
        }
    }

    private void drawLegend() {
        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setColor(m_legendColorFrame);
        m_canvas.drawRoundRect(m_legendRect, 15.0f, 15.0f, m_paint);
        RectF inner = new RectF(m_legendRect);

        inner.left += 2;
        inner.top += 2;
        inner.right -= 2;
        inner.bottom -= 2;

        m_paint.setColor(m_legendColor);
        m_canvas.drawRoundRect(inner, 15.0f, 15.0f, m_paint);

        // Each legend row is 20 px tall. The marker sits 10 px in, and the title starts 10 px to
        // its right with its baseline 5 px lower, level with the marker.
        float x = inner.left + 10.0f;
        float y = inner.top + 15.0f;

        for (Serie serie :
                m_Series) {
            Symbol s = new Symbol(m_canvas, m_paint, serie.getSymbolType(), serie.getLineColor());
            m_paint.setStrokeWidth(2);
            s.draw(x,y);
            m_paint.setStrokeWidth(0.0f);
            m_canvas.drawText(serie.getTitle(), x + 10f, y + 5f, m_paint);
            y +=20f;

        }
    }

    private void drawAxis() {
        m_paint.setColor(m_axisColor);
        m_paint.setStrokeWidth(0.5F);
        drawXAxis();
        drawHorizontalLines();

    }

    private void drawXAxis() {
        m_canvas.drawLine(m_chartRect.left, m_chartRect.bottom, m_chartRect.right, m_chartRect.bottom, m_paint);
        float length = m_chartRect.width();
        float step = 100f;
        // One date label every 100 px: a 346 px wide chart gives stepCount 3 and labels for
        // offsets 0, 100, 200 and 300 from the chart's left. Each label starts 20 px left of its
        // position.
        int stepCount = (int)(length / step);
        float xCount = m_chartRect.left - 20f;
        for (int i = 0; i <= stepCount; i++) {
            Date xDate = m_xAxis.getDateValue(i*(int)step);
            m_canvas.drawText(StringUtil.formatDate(xDate), xCount, m_chartRect.bottom + 16, m_paint);
            xCount += step;
        }
    }

    /**
     * Grid lines follow the first series only. The loop breaks after it, and it returns with no
     * lines if that series' step truncates to 0 or less.
     */
    private void drawHorizontalLines() {
        for (Serie serie :
                m_Series) {
            int step = (int) serie.getValueStep();
            if (step > 0) {
                // Example: min 0, max 100, step 25 gives stepCount 4 and lines at 0, 25, 50, 75
                // and 100. The step is cast to int, so a step of 0.5 becomes 0.
                int stepCount = (int) serie.getValueRange() / step;
                for (int i = 0; i <= stepCount; i++) {
                    float y1 = serie.getyAxis().getValue(i * step + serie.getMinValue());
                    m_canvas.drawLine(m_chartRect.left, y1, m_chartRect.right, y1, m_paint);
                }
            } else {
                return;
            }
            break;
        }
    }

    private void drawYAxis(Serie serie, int serieIndex) {
        float x_offset = m_chartRect.left;
        if (serie.getRightSideAdjustment()) {
            x_offset = m_chartRect.right;
        }
        m_paint.setStrokeWidth(0.0f);
        int step = (int) serie.getValueStep();
        if (step > 0) {
            int stepCount = (int) serie.getValueRange() / step;
            // Left-side labels start 20 px left of the chart and move 25 px right per series
            // index; right-side labels start just past the right edge.
            float xCount = m_chartRect.left - 20f + serieIndex*25;
            if (serie.getRightSideAdjustment()) {
                xCount = m_chartRect.right + 1;
            }
            for (int i = 0; i <= stepCount; i++) {
                double value = step * i + serie.getMinValue();
                // Half the text size is added so the text baseline falls below the grid line,
                // centering the label roughly on it.
                float y1 = serie.getyAxis().getValue(value) + m_paint.getTextSize()/2f;
                m_canvas.drawText(StringUtil.format(value, 0, -1), xCount, y1, m_paint);
            }
        }

    }
    /**
     * The earliest first-point date across all series; a series with no points is skipped once a
     * date is found, and the result is null if no series has points.
     */
    public Date getStartDate() {
        Date start_date = null;
        for(Serie serie : m_Series){
            Date min = serie.getMinDate();
            if(start_date == null || (min != null && min.before(start_date))){
                start_date = min;
            }
        }
        return start_date;
    }
    public Date getEndDate() {
        Date end_date = null;
        for (Serie serie :
                m_Series) {
            Date max = serie.getMaxDate();
            if (end_date == null || (max != null && max.after(end_date))) {
                end_date = max;
            }
        }
        return end_date;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before the drag handling, so pinches and long presses are
        // recognized alongside panning.
        m_scaleGestureDetector.onTouchEvent(event);
        m_gestureDetector.onTouchEvent(event);
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = event.getX();
                final float y = event.getY();

                mLastTouchX = x;
                mLastTouchY = y;
                mActivePointerId = event.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = event.findPointerIndex(mActivePointerId);
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);

                // Only move if the ScaleGestureDetector isn't processing a gesture.
                if (!m_scaleGestureDetector.isInProgress()) {
                    final float dx = x - mLastTouchX;
                    final float dy = y - mLastTouchY;

                    m_PosX += dx;
                    m_PosY += dy;

                    invalidate();
                }

                // The last position is updated even during a pinch, so dragging later resumes from
                // the finger's current spot instead of jumping.
                mLastTouchX = x;
                mLastTouchY = y;

                break;
            }

            case MotionEvent.ACTION_UP: {
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // Only indexes 0 and 1 are considered: with three fingers down, the new active
                    // pointer is whichever of the first two did not lift.
                    mLastTouchX = event.getX(newPointerIndex);
                    mLastTouchY = event.getY(newPointerIndex);
                    mActivePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }
        }
        return true;
    }

    private boolean doScale(ScaleGestureDetector detector) {
        // Each event multiplies the running factor, so zoom accumulates over the gesture.
        m_ScaleFactor *= detector.getScaleFactor();

        // Don't let the object get too small or too large.
        m_ScaleFactor = Math.max(0.1f, Math.min(m_ScaleFactor, 5.0f));
        // The pan is set so the chart point with the focus's own coordinates stays under the
        // focus: with factor 2 and focus x 100, m_PosX becomes -100, and x 100 draws at -100 + 2 *
        // 100 = 100. This replaces any earlier drag offset.
        float PosX = m_ScaleFactor * detector.getFocusX() - detector.getFocusX();
        float PosY = m_ScaleFactor * detector.getFocusY() - detector.getFocusY();
        m_PosX = -PosX;
        m_PosY = -PosY;
        invalidate();
        return true;
    }
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return doScale(detector);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // The scale is applied here as well; returning true accepts the gesture so that onScale
        // events follow.
        return doScale(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        // resets chart to original position
        m_PosX = 0.0f;
        m_PosY = 0.0f;
        m_ScaleFactor = 1.0f;
        invalidate();

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
